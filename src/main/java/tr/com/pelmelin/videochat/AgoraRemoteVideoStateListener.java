package tr.com.pelmelin.videochat;

/**
 * Told when the remote video stops arriving for longer than the timeout and when it comes back.
 */
public interface AgoraRemoteVideoStateListener {

    void onRemoteVideoFrozen();

    void onRemoteVideoContinuing();
}
