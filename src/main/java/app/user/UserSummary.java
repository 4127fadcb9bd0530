/*
 * Parses a compact user entry from JSON and implements MessageTarget and Followable. Follow state
 * can be changed in place with setFollowing, while follower counts are not stored: the setter
 * discards its value and the getter returns 0. Display name falls back to username when empty.
 */
package app.user;

import android.text.TextUtils;

import org.json.JSONObject;

import app.chat.media.ImageViewStyler;
import contract.Followable;
import contract.MessageTarget;

public class UserSummary implements MessageTarget, Followable {

	public String userId;

	public String username;

	public String fullName;

	public int gender;

	public int age;

	public boolean online;

	public String photo;

	public int onlineIcon;

	public int onlineColor;

	public String country;

	public String displayName;

	public boolean following;

	public int fanPoints;

	public UserSummary(JSONObject object) {
		userId = object.optString("id");
		username = object.optString("username");
		fullName = object.optString("namesurname");
		gender = object.optInt("gender");
		age = object.optInt("age");
		country = object.optString("country");
		// Reads photo_src_95 only, with no fallback key, so a missing value leaves an empty
		// string.
		photo = object.optString("photo_src_95");
		if (object.has("online_icon_filled")) {
			onlineIcon = object.optInt("online_icon_filled");
			onlineColor = ImageViewStyler.parseStatus(object.optString("online_icon_color"));
		} else {
			onlineIcon = object.optBoolean("is_online") ? 1 : 0;
			onlineColor = -1;
		}
		// online always reads is_online, even when the icon came from online_icon_filled, so the
		// two can disagree.
		online = object.optBoolean("is_online");
		displayName = object.optString("display_name");
		// is_following takes precedence. Only when that key is missing does is_liked decide, so
		// is_liked true alone marks the user as followed.
		if (object.has("is_following")) {
			following = object.optBoolean("is_following");
		} else {
			following = object.optBoolean("is_liked");
		}
		fanPoints = object.optInt("fan_points");
	}

	@Override
	public String getUsername() {
		return username;
	} // username

	@Override
	public void setFollowing(boolean following) {
		this.following = following;
	}

	@Override
	public boolean isFollowing() {
		return following;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	public int getAge() {
		return age;
	}

	public String getCountry() {
		return country;
	}

	@Override
	public void setFollowersCount(int followers) {
	}

	@Override
	public int getFollowersCount() {
		return 0;
	}

	public String getDisplayNameOrUsername() {
		return TextUtils.isEmpty(displayName) ? username : displayName;
	}

	public int getFanPoints() {
		return fanPoints;
	}

	public int getOnlineIcon() {
		return onlineIcon;
	}

	public int getOnlineColor() {
		return onlineColor;
	}

	public String getPhoto() {
		return photo;
	}

	public boolean isOnline() {
		return online;
	}
}
