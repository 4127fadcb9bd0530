// Stand-in for io.agora.rtm.RtmChannelListener of the Agora RTM SDK 1.x. Not the real SDK: the
// callbacks the app implements.
package io.agora.rtm;

import java.util.List;

public interface RtmChannelListener {

	void onMemberCountUpdated(int memberCount);

	void onAttributesUpdated(List<RtmChannelAttribute> attributeList);

	void onMessageReceived(RtmMessage message, RtmChannelMember fromMember);

	void onMemberJoined(RtmChannelMember member);

	void onMemberLeft(RtmChannelMember member);
}
