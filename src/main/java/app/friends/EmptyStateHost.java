package app.friends;

/**
 * Host of the follow lists; shows the empty-state message and image of the list on screen.
 */
public interface EmptyStateHost {

    void setEmptyMessageRes(int messageRes);

    void setEmptyImageRes(int imageRes);

    void setFollowersEmptyImageRes(int imageRes);
}
