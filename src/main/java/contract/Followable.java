package contract;

/**
 * A user whose follow state and follower count can be toggled.
 */
public interface Followable {

	boolean isFollowing();

	void setFollowing(boolean following);

	int getFollowersCount();

	void setFollowersCount(int followers);
}
