// Stand-in for io.agora.rtm.RtmClientListener of the Agora RTM SDK 1.x. Not the real SDK: the
// callbacks the app implements.
package io.agora.rtm;

import java.util.Map;

public interface RtmClientListener {

	void onConnectionStateChanged(int state, int reason);

	void onMessageReceived(RtmMessage message, String peerId);

	void onTokenExpired();

	void onTokenPrivilegeWillExpire();

	void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus);
}
