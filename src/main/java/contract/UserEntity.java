package contract;

/**
 * The user a profile page shows: its identity, whether it is the signed-in user, and its settings.
 */
public interface UserEntity extends MessageTarget, Followable {

	boolean isOwner();

	void setOwner(boolean owner);

	void setUserId(String id);

	void setUsername(String name);

	void setProfileSettings(ProfileSettings settings);
}
