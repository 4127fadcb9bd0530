/*
 * Holds the signed-in account's profile, counters and preference flags as mutable public fields
 * with plain setters and getters. Nothing here parses or persists them, so callers fill the object
 * field by field. Two getters forward to others: getDisplayLocation, required by SettingsSource,
 * returns location, and getWebsiteUrl returns website. The verified2 flag is kept apart from
 * verified and is set by refreshState rather than setVerified.
 */
package app.user;

import contract.SettingsSource;

public class CurrentUser implements SettingsSource {

	public String sessionToken;

	public String phoneNumber;

	public String firstName;

	public String lastName;

	/**
	 * score, points and coins are independent counters; no method here derives one from another.
	 */
	public int score;

	public boolean hidden;

	public boolean premium;

	public boolean verified;

	public boolean muted;

	public int unreadCount;

	public int rank;

	public int points;

	public boolean banned;

	public boolean notified;

	public String nickname;

	public String description;

	public String website;

	public int pendingCount;

	public String email;

	public String location;

	public String deviceToken;

	public int streak;

	public boolean notificationsEnabled;

	public int coins;

	public boolean searchable;

	public int level;

	public boolean isVerified() {
		return verified;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setNotified(boolean notified) {
		this.notified = notified;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void resetDefaults(boolean overwrite) {}

	public void setWebsite(String urlStr) {
		this.website = urlStr;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public void setStreak(int streak) {
		this.streak = streak;
	}

	public void setNotificationsEnabled(boolean notificationsEnabled) {
		this.notificationsEnabled = notificationsEnabled;
	}

	public void setSearchable(boolean searchable) {
		this.searchable = searchable;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setBanned(boolean banned) {
		this.banned = banned;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * Keeps the story owner's "verified" flag, which the story pager shows as a badge.
	 */
	public void refreshState(boolean chatEnabled) {
		// Stores the chatEnabled argument in verified2 and leaves verified untouched, so
		// isVerified and isVerified2 can disagree.
		this.verified2 = chatEnabled;
	}

	/**
	 * Starts false and changes only through refreshState or a direct write.
	 */
	public boolean verified2;

	public boolean isVerified2() {
		return verified2;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public int getRank() {return rank;}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public String getDescription() {return description;}

	public String getNickname() {return nickname;}

	public int getStreak() {
		return streak;
	}

	@Override
	public String getDisplayLocation() {return getLocation();}

	public int getPoints() {
		return points;
	}

	public void setPremium(boolean premium) {
		this.premium = premium;
	}

	public void setPendingCount(int pendingCount) {
		this.pendingCount = pendingCount;
	}

	public int getScore() {
		return score;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public String getEmail() {return email;}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getWebsite() {return website;}

	/**
	 * Alias of getWebsite: both read the same field, which setWebsite stores as given, with no URL
	 * checking.
	 */
	public String getWebsiteUrl() {return getWebsite();}

	public String getLocation() {return location;}

	public String getDeviceToken() {return deviceToken;}

	public String getFirstName() {return firstName;}

	public String getLastName() {
		return lastName;
	}

	public int getUnreadCount() {return unreadCount;}

	public boolean isHidden() { return hidden; }

	public boolean isNotified() {return notified;}

	public boolean isNotificationsEnabled() {return notificationsEnabled;}

	public boolean isMuted() {return muted;}

	public boolean isBanned() {
		return banned;
	}

	public boolean isRestricted() {
		return false;
	}
}
