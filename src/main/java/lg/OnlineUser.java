package lg;

import app.user.CurrentUser;

/**
 * One entry of the online users list, filled by OnlineUserParser. The story, when present, is the
 * parsed story model.
 */
public class OnlineUser {

	public CurrentUser story;

	public String userId;

	public String displayName;

	public String username;

	public String photoUrl;

	public String photoSquareUrl;

	public String infoText;

	public boolean available;

	public int fanPoints;

	public void setStory(CurrentUser story) {
		this.story = story;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setPhotoSquareUrl(String photoSquareUrl) {
		this.photoSquareUrl = photoSquareUrl;
	}

	public void setInfoText(String infoText) {
		this.infoText = infoText;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public void setFanPoints(int fanPoints) {
		this.fanPoints = fanPoints;
	}

	public CurrentUser getStory() {
		return story;
	}

	public String getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getName() {
		return displayName;
	}

	public String getSubtitle() {
		return infoText;
	}

	/**
	 * The grid shows the square photo.
	 */
	public String getAvatarUrl() {
		return photoSquareUrl;
	}

	/**
	 * The badge shows the fan points.
	 */
	public int getBadgeCount() {
		return fanPoints;
	}
}
