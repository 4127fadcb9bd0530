/*
 * Reads a candidate verification's progress text and verified flag from JSON; missing keys give an
 * empty string and false.
 */
package app.user;

import org.json.JSONObject;

public class Verification {

	public String progress;

	public boolean verified;

	public Verification(JSONObject object) {
		progress = object.optString("progress");
		verified = object.optBoolean("verified");
	}

	public String getProgress() {
		return progress;
	}

	public boolean isVerified() {
		return verified;
	}
}
