// Stand-in for io.agora.rtm.RtmMessage of the Agora RTM SDK 1.x. Not the real SDK: a text message,
// made by RtmClient.createMessage.
package io.agora.rtm;

public class RtmMessage {

	private final String text;

	RtmMessage(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
