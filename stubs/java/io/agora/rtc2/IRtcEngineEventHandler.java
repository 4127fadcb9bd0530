// Stand-in for io.agora.rtc2.IRtcEngineEventHandler of the Agora RTC SDK 4.x. Not the real SDK: the
// callbacks the app overrides and the stand-in engine reports, each empty like the SDK's.
package io.agora.rtc2;

public abstract class IRtcEngineEventHandler {

	public void onConnectionStateChanged(int state, int reason) {
	}

	public void onError(int err) {
	}

	public void onFirstLocalVideoFrame(Constants.VideoSourceType source, int width, int height, int elapsed) {
	}

	public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
	}

	public void onLeaveChannel(RtcStats stats) {
	}

	public void onLocalVideoStateChanged(Constants.VideoSourceType source, int state, int error) {
	}

	public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
	}

	public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
	}

	public void onRemoteAudioStats(RemoteAudioStats stats) {
	}

	public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
	}

	public void onRemoteVideoStats(RemoteVideoStats stats) {
	}

	public void onUserJoined(int uid, int elapsed) {
	}

	public void onUserOffline(int uid, int reason) {
	}

	/**
	 * These stats classes keep only the fields named here; the SDK's carry many more, such as CPU
	 * and memory use and per-stream quality figures.
	 */
	public static class RtcStats {
		public int totalDuration;
		public int txBytes;
		public int rxBytes;
		public int txAudioBytes;
		public int txVideoBytes;
		public int rxAudioBytes;
		public int rxVideoBytes;
		public int txKBitRate;
		public int rxKBitRate;
		public int txAudioKBitRate;
		public int rxAudioKBitRate;
		public int txVideoKBitRate;
		public int rxVideoKBitRate;
		public int users;
		public int lastmileDelay;
		public int txPacketLossRate;
		public int rxPacketLossRate;
	}

	public static class RemoteAudioStats {
		public int uid;
		public int receivedBitrate;
	}

	public static class RemoteVideoStats {
		public int uid;
	}
}
