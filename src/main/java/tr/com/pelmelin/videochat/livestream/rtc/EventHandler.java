/*
 * Listener contract that AgoraEventHandler forwards RTC engine callbacks to. An implementing class
 * must provide all twelve methods, and the stats parameters use the engine's own nested stats
 * types.
 */
package tr.com.pelmelin.videochat.livestream.rtc;

import io.agora.rtc2.IRtcEngineEventHandler;

public interface EventHandler {

    void onConnectionStateChanged(int state, int reason);
    void onError(int err);
    /**
     * Takes no arguments, because the forwarding handler discards the frame details.
     */
    void onFirstLocalVideoFrame();
    void onJoinChannelSuccess(String channel, int uid, int elapsed);
    void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats);
    void onNetworkQuality(int uid, int txQuality, int rxQuality);
    void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed);
    void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats);
    void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed);
    void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats);
    void onUserJoined(int uid, int elapsed);
    void onUserOffline(int uid, int reason);

}
