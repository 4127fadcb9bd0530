package ff;

/**
 * Host of the follow lists: toolbar state and the counters shown with it.
 */
public interface FollowCallbacks {

    void setFriendsButtonVisible(boolean visible);

    void onNotificationCountCleared(int clearNotificationCount);

    void onCallCountChanged(int callCount);
}
