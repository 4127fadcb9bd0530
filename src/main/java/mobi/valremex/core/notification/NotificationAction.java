/*
 * Wraps the JSON params of one notification. The constructor reads dialog_json_url with optString,
 * so a missing key gives no exception and no null. Each getter uses the strict JSONObject
 * accessors and throws JSONException when its key is missing or the value can't be converted.
 * NotificationHelper.handleIntent catches that exception and falls back to openDefault.
 */
package mobi.valremex.core.notification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a notification opens: the navigation key and the target's params. The getters read the
 * params and throw when a key is missing.
 */
public class NotificationAction {

	public final JSONObject params;

	public final String dialogJsonUrl;

	public NotificationAction(JSONObject params) {
		this.params = params;
		dialogJsonUrl = params.optString("dialog_json_url");
	}

	public String getKey() throws JSONException {
		return params.getString("key");
	}

	public String getEmail() throws JSONException {
		return params.getString("email");
	}

	public String getMemberId() throws JSONException {
		return params.getString("member_id");
	}

	public long getConversationId() throws JSONException {
		return params.getLong("conversation_id");
	}

	public String getPhoto() throws JSONException {
		return params.getString("photo");
	}

	public String getSubject() throws JSONException {
		return params.getString("subject");
	}

	public String getUsername() throws JSONException {
		return params.getString("username");
	}

	public String getAge() throws JSONException {
		return params.getString("age");
	}

	public int getPosition() throws JSONException {
		return params.getInt("position");
	}
}
