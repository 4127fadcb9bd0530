/*
 * Holds one user's profile in public fields that also have getters and setters. The overridden
 * accessors for the user id, username, follow flag and followers count are the ones the
 * MessageTarget and Followable interfaces call, so code that holds the object through either
 * interface reads and changes those four values in place.
 */
package model;

import contract.Followable;
import contract.MessageTarget;

/**
 * A user's short profile as the message profile sheet shows it, with its follow state.
 */
public class UserProfile implements MessageTarget, Followable {

	public String userId;

	public String username;

	public String displayName;

	public String avatarUrl;

	/**
	 * Java's default of 0 stays when the age was never set.
	 */
	public int age;

	public String country;

	public String gender;

	/**
	 * Changed through setFollowing, which code holding the object as a Followable can call, so a
	 * follow toggle updates this same object.
	 */
	public boolean following;

	public int fanCount;

	public int followersCount;

	@Override
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	@Override
	public boolean isFollowing() {
		return following;
	}

	@Override
	public void setFollowing(boolean following) {
		this.following = following;
	}

	public int getFanCount() {
		return fanCount;
	}

	public void setFanCount(int fanCount) {
		this.fanCount = fanCount;
	}

	@Override
	public int getFollowersCount() {
		return followersCount;
	}

	@Override
	public void setFollowersCount(int followersCount) {
		this.followersCount = followersCount;
	}
}
