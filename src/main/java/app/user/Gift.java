/*
 * Holds one gift's image and count read from JSON; the caller sets accepted according to which
 * array held the entry.
 */
package app.user;

import org.json.JSONObject;

public class Gift {

	public String imageUrl;

	public int count;

	public boolean accepted;

	public Gift(JSONObject object, boolean accepted) {
		imageUrl = object.optString("image");
		count = object.optInt("count");
		this.accepted = accepted;
	}

	public int getCount() {return count;}

	public String getImageUrl() {return imageUrl;}
}
