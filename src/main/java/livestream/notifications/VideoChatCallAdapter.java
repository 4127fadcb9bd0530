package livestream.notifications;

import contract.Followable;
import contract.MessageTarget;

import tr.com.pelmelin.videochat.pojos.VideoChatCallInfo;

/**
 * Only the following state and user id are backed by callInfo; setFollowersCount ignores its argument, getFollowersCount
 * gives 0 and getUsername gives null.
 */
public class VideoChatCallAdapter implements MessageTarget, Followable {

    public final VideoChatCallInfo callInfo;

    public VideoChatCallAdapter(VideoChatCallInfo notification) {
        this.callInfo = notification;
    }

    @Override
    public void setFollowersCount(int type) {

    }

    @Override
    public int getFollowersCount() {
        return 0;
    }

    @Override
    public String getUsername() {
        return null;
    }

    @Override
    public void setFollowing(boolean flag) {
        callInfo.setLiked(flag);
    }

    @Override
    public boolean isFollowing() {
        return callInfo.isLiked();
    }

    @Override
    public String getUserId() {
        return callInfo.getUserId();
    }
}
