package listeners;

import tr.com.pelmelin.videochat.pojos.VideoChatDirectCalleeInfo;
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCallerInfo;

/**
 * Direct call requests made during a live stream: received, started, dismissed.
 */
public interface DirectCallListener {

    void onReceived(VideoChatDirectCalleeInfo calleeInfo);

    void onStarted(VideoChatDirectCallerInfo callerInfo);

    void onDismiss();
}
