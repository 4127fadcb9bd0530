package lg;

/**
 * One row of the recent calls list, filled by FeedItemParser. A row with a title is the promo row
 * (title, description, photoUrl); the others are calls with the other user's fields.
 */
public class FeedItem {

	public String title;

	public String description;

	public String photoUrl;

	public int userId;

	public String photo350;

	public String displayName;

	public String username;

	public boolean subscribed;

	public boolean verified;

	public int age;

	public int timestamp;

	public boolean onlineStatus;

	public String duration;

	public int onlineIconFilled;

	public String onlineIconColor;

	public String state;

	public int fanPoints;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setPhoto350(String photo350) {
		this.photo350 = photo350;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public void setOnlineStatus(boolean onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setOnlineIconFilled(int onlineIconFilled) {
		this.onlineIconFilled = onlineIconFilled;
	}

	public void setOnlineIconColor(String onlineIconColor) {
		this.onlineIconColor = onlineIconColor;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setFanPoints(int fanPoints) {
		this.fanPoints = fanPoints;
	}

	/**
	 * The id as text, the form the server events and profile screens take.
	 */
	public String getUserId() {
		return String.valueOf(userId);
	}

	public String getUsername() {
		return username;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getAge() {
		return age;
	}

	public String getImageUrl() {
		return photo350;
	}

	public String getDuration() {
		return duration;
	}

	public int getFanPoints() {
		return fanPoints;
	}

	/**
	 * The call state, e.g. "Outgoing_Call_Missed".
	 */
	public String getCallStatus() {
		return state;
	}

	public int getOnlineState() {
		return onlineIconFilled;
	}

	/**
	 * The online icon colour, still unparsed.
	 */
	public String getStatus() {
		return onlineIconColor;
	}

	/**
	 * The promo row's title; null on call rows.
	 */
	public String getInformation() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getAvatarUrl() {
		return photoUrl;
	}
}
