package profile;

/**
 * The signed-in user's account profile as the settings hold it.
 */
public class UserProfile {

	public final String phoneNumber;

	public UserProfile(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String phoneNumber() {
		return phoneNumber;
	}
}
