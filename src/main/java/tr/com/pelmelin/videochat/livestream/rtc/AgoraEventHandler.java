/*
 * Passes RTC engine callbacks on to any number of registered EventHandler objects. The engine
 * calls one of the overrides, and that override loops over the handler list in registration order,
 * forwarding the same arguments. onFirstLocalVideoFrame drops its source, size and elapsed values,
 * because the listener method takes none. Handlers are managed through addHandler, removeHandler
 * and clearAllHandlers.
 */
package tr.com.pelmelin.videochat.livestream.rtc;

import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;

import java.util.ArrayList;

public class AgoraEventHandler extends IRtcEngineEventHandler {

    /**
     * This is a list, not a set: a handler added twice receives each event twice, and
     * removeHandler removes only its first occurrence.
     */
    private final ArrayList<EventHandler> mHandler = new ArrayList<>();

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        // Handlers must not be added or removed from inside one of these callbacks. A change to
        // the list in the middle of the loop makes the for-each iterator throw
        // ConcurrentModificationException.
        for (EventHandler handler : mHandler)
            handler.onConnectionStateChanged(state, reason);

    }

    @Override
    public void onError(int err) {
        for (EventHandler handler : mHandler)
            handler.onError(err);
    }

    @Override
    public void onFirstLocalVideoFrame(Constants.VideoSourceType source, int width, int height, int elapsed) {
        for (EventHandler handler : mHandler)
            handler.onFirstLocalVideoFrame();
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        for (EventHandler handler : mHandler)
            handler.onJoinChannelSuccess(channel, uid, elapsed);
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        for (EventHandler handler : mHandler)
            handler.onLeaveChannel(stats);
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        // This is the only override that also calls the superclass method before forwarding.
        super.onNetworkQuality(uid, txQuality, rxQuality);
        for (EventHandler handler : mHandler)
            handler.onNetworkQuality(uid, txQuality, rxQuality);
    }

    @Override
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
        for (EventHandler handler : mHandler)
            handler.onRemoteAudioStateChanged(uid, state, reason, elapsed);
    }

    @Override
    public void onRemoteAudioStats(RemoteAudioStats stats) {
        for (EventHandler handler : mHandler)
            handler.onRemoteAudioStats(stats);
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        for (EventHandler handler : mHandler)
            handler.onRemoteVideoStateChanged(uid, state, reason, elapsed);
    }

    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {
        for (EventHandler handler : mHandler)
            handler.onRemoteVideoStats(stats);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        for (EventHandler handler : mHandler)
            handler.onUserJoined(uid, elapsed);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        for (EventHandler handler : mHandler)
            handler.onUserOffline(uid, reason);
    }

    public void addHandler(EventHandler handler) {
        mHandler.add(handler);
    }

    /**
     * After this, engine callbacks still arrive but reach no handler.
     */
    public void clearAllHandlers() {
        mHandler.clear();
    }

    public void removeHandler(EventHandler handler) {
        mHandler.remove(handler);
    }
}
