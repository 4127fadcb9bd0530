/*
 * Carries the editable personal profile. parse fills it from a response's redeem, user and
 * personalinfo_array keys, and toParams turns it back into string form parameters under matching
 * names. Values are written only when their objects are present, so missing parts keep earlier
 * values. clone gives a field-by-field copy that shares object fields such as birthday with the
 * original.
 */
package app.user;

import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import contract.ProfileSettings;

public class ProfileDetails implements ProfileSettings, Cloneable {

	public String redeemUrl;

	public String fullName;

	public int gender;
	public boolean genderChangeable;

	public int interestedIn;

	/**
	 * Null until a birth string parses or setBirthday runs; toParams omits the date keys while it
	 * is null.
	 */
	public Calendar birthday;

	public int lookingFor;

	public int relationship;

	public String info;

	public int education;

	public int height;

	public int eyeColor;

	public int hairColor;

	public String music, books, movies, tvShows;

	public String status;

	public ProfileDetails() {}

	@Override
	public ProfileDetails clone() {
		ProfileDetails details;
		try {
			// Object.clone copies fields shallowly, so the copy shares the same birthday Calendar,
			// and mutating it changes the original's date too.
			details = (ProfileDetails) super.clone();
		} catch (CloneNotSupportedException cnse) {
			// On failure the result is a blank instance, not a copy.
			details = new ProfileDetails();
		}
		return details;
	}

	@Override
	public void parse(JSONObject object) {
		JSONObject userObject = object.optJSONObject("user");
		// A non-object redeem value makes getJSONObject throw; the exception is reported and the
		// old URL stays.
		if (object.has("redeem") && !object.isNull("redeem")) {
			try {
				redeemUrl = object.getJSONObject("redeem").optString("url");
			} catch (JSONException jsone) {
				FirebaseCrashlytics.getInstance().recordException(jsone);
			}
		} else {
			redeemUrl = null;
		}
		if (userObject != null) {
			String username = userObject.optString("username");
			fullName = userObject.optString("namesurname");
			// An empty namesurname falls back to the username, which is itself empty when missing.
			if (fullName.isEmpty()) {
				fullName = username;
			}
			gender = userObject.optInt("gender");
			genderChangeable = userObject.optBoolean("can_change_gender");
			String birthString = userObject.optString("birth");
			// An empty or missing birth leaves birthday unchanged. The pattern is fixed to
			// yyyy-MM-dd with Locale.US, so "03/15/1990" fails, is reported, and birthday becomes
			// the current date through a new GregorianCalendar.
			if (!TextUtils.isEmpty(birthString)) {
				try {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
					Date date = dateFormat.parse(birthString);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					birthday = calendar;
				} catch (Exception exc) {
					FirebaseCrashlytics.getInstance().recordException(exc);
					birthday = new GregorianCalendar();
				}
			}

		}
		JSONObject profileObject = object.optJSONObject("personalinfo_array");
		// Without personalinfo_array all of these keep their earlier values; status is read here
		// but toParams never sends it.
		if (profileObject != null) {
			interestedIn = profileObject.optInt("interested_in");
			lookingFor = profileObject.optInt("looking_for");
			eyeColor = profileObject.optInt("eye_color");
			hairColor = profileObject.optInt("hair_color");
			relationship = profileObject.optInt("relationship");
			education = profileObject.optInt("education");
			height = profileObject.optInt("height");
			music = profileObject.optString("music");
			tvShows = profileObject.optString("tv_shows");
			movies = profileObject.optString("movies");
			books = profileObject.optString("books");
			this.info = profileObject.optString("info");
			status = profileObject.optString("status");
		}
	}

	@Override
	public Map toParams() {
		Map<String, String> map = new HashMap<>();

		map.put("namesurname", fullName);
		map.put("gender", String.valueOf(gender));

		if (birthday != null) {
			map.put("birth", String.valueOf(birthday.get(Calendar.YEAR)));
			// Calendar.MONTH counts from 0, hence the +1: a birthday of 1990-03-15 yields birth
			// "1990", month "3", day "15".
			map.put("month", String.valueOf(birthday.get(Calendar.MONTH) + 1));
			map.put("day", String.valueOf(birthday.get(Calendar.DAY_OF_MONTH)));
		}
		map.put("looking_for", String.valueOf(lookingFor));
		map.put("interested_in", String.valueOf(interestedIn));
		map.put("relationship", String.valueOf(relationship));
		map.put("education", String.valueOf(education));
		map.put("height", String.valueOf(height));
		map.put("eye_color", String.valueOf(eyeColor));
		map.put("hair_color", String.valueOf(hairColor));
		// String fields go in as they are, so one that was never parsed adds a null value to the
		// map.
		map.put("music", music);
		map.put("tv_shows", tvShows);
		map.put("movies", movies);
		map.put("books", books);
		map.put("info", info);

		return map;
	}

	public ProfileDetails(JSONObject object) {
		// Fills the new instance through the same parse used for later reparsing.
		parse(object);
	}

	public boolean isGenderChangeable() {
		return genderChangeable;
	}

	public Calendar getBirthday() {
		return birthday;
	}

	public int getGender() {
		return gender;
	}

	public String getInfo() {
		return info;
	}

	public String getFullName() {
		return fullName;
	}

	public String getRedeemUrl() {
		return redeemUrl;
	}

	public void setBirthday(Calendar birthday) {
		this.birthday = birthday;
	}

	public void setGenderChangeable(boolean genderChangeable) {
		this.genderChangeable = genderChangeable;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
}
