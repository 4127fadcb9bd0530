package mobi.valremex.core.notification;

import org.json.JSONObject;

/**
 * A received notification: its type and the dialog URL to fall back to when an action carries
 * none.
 */
public class NotificationItem {

	public final String type;

	public final String defaultCallbackUrl;

	public NotificationItem(JSONObject data) {
		type = data.optString("type");
		defaultCallbackUrl = data.optString("default_callback_url");
	}
}
