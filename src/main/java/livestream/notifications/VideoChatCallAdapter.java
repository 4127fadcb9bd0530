package livestream.notifications;

import app.data.Followable;
import app.data.MessageTarget;

import tr.com.pelmelin.videochat.pojos.VideoChatCallInfo;

/**
 * Only the liked state and user id are backed by callInfo; setKind ignores its argument, getCount
 * gives 0 and getTitle gives null.
 */
public class VideoChatCallAdapter implements MessageTarget, Followable {

    public final VideoChatCallInfo callInfo;

    public VideoChatCallAdapter(VideoChatCallInfo notification) {
        this.callInfo = notification;
    }

    @Override
    public void setKind(int type) {

    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void setLiked(boolean flag) {
        callInfo.setLiked(flag);
    }

    @Override
    public boolean isLiked() {
        return callInfo.isLiked();
    }

    @Override
    public String getUserId() {
        return callInfo.getUserId();
    }
}
