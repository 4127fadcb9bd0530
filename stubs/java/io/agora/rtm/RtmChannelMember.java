// Stand-in for io.agora.rtm.RtmChannelMember of the Agora RTM SDK 1.x. Not the real SDK.
package io.agora.rtm;

public class RtmChannelMember {

	private final String userId;

	RtmChannelMember(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
