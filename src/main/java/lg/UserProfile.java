package lg;

import contract.MessageTarget;

/**
 * One entry of the fans list, filled by UserParser.
 */
public class UserProfile implements MessageTarget {

	public String userId;

	public String username;

	public String photoUrl;

	public String displayName;

	public int age;

	public boolean online;

	public int points;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public String getUsername() {
		return username;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getAvatarUrl() {
		return photoUrl;
	}

	/**
	 * The fan's points, shown as coins.
	 */
	public int getCoins() {
		return points;
	}

	/**
	 * The number the list sends under "age", shown as the fan's count.
	 */
	public int getCount() {
		return age;
	}

	/**
	 * Only online fans can be called.
	 */
	public boolean isCallable() {
		return online;
	}
}
