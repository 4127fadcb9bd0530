/*
 * Parses a user row from JSON in its constructor and exposes it as a MessageTarget keyed by id and
 * username. Display, photo and online fields are read once, and only the public fields can change
 * afterward.
 */
package app.user;

import android.text.TextUtils;

import org.json.JSONObject;

import app.chat.media.ImageViewStyler;
import contract.MessageTarget;

public class UserProfile implements MessageTarget {

	public String userId;

	public String username;

	public String fullName;

	public int gender;

	public int age;

	public boolean online;

	public int onlineIcon;

	public int onlineColor;

	public String photoSquare;

	public String country;

	public String city;

	public String displayName;

	public UserProfile(JSONObject object) {
		userId = object.optString("id");
		username = object.optString("username");
		fullName = object.optString("namesurname");
		gender = object.optInt("gender");
		age = object.optInt("age");
		country = object.optString("country");
		city = object.optString("city");
		photoSquare = object.optString("photo_src_350_square");
		// photo_src_350_square is preferred; an empty or missing value falls back to photo_src.
		if (TextUtils.isEmpty(photoSquare)) {
			photoSquare = object.optString("photo_src");
		}

		// online_icon_filled with its parsed color wins. Otherwise is_online gives 1 or 0, with
		// onlineColor -1 because no color arrives.
		if (object.has("online_icon_filled")) {
			onlineIcon = object.optInt("online_icon_filled");
			onlineColor = ImageViewStyler.parseStatus(object.optString("online_icon_color"));
		} else {
			onlineIcon = object.optBoolean("is_online") ? 1 : 0;
			onlineColor = -1;
		}
		// online is set true for every parsed profile; the JSON online state reaches only
		// onlineIcon.
		online = true;
		displayName = object.optString("display_name");
	}

	@Override
	public String getUsername() {
		return username;
	} // username

	public String getCountry() {
		return country;
	}

	public String getDisplayNameOrUsername() {
		return TextUtils.isEmpty(displayName) ? username : displayName;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	public int getOnlineIcon() {
		return onlineIcon;
	}

	public int getOnlineColor() {
		return onlineColor;
	}

	public String getPhotoSquare() {
		return photoSquare;
	}
}
