/*
 * Builds one chat-list entry from a server JSON object in the constructor. The first participant's
 * fields come from flat con_user0_ keys, and the user id comes from the users array. Status fields
 * such as age, onlineIcon and assistant are final once parsed, while read and pending change later
 * through the ChatItem setters. Missing keys fall back to org.json defaults: empty strings, zero
 * or false.
 */
package app.user;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import app.chat.media.ImageViewStyler;
import contract.ChatItem;

public class Conversation implements ChatItem {

	public long conversationId;

	public String userId;

	public String username;

	public String photoLink;

	public String lastMessage;

	public String passedTime;

	public boolean read;

	public boolean pending;

	public String displayName;

	public boolean systemUser;

	public final int age;

	public final String lastMessageType;

	public final int onlineIcon;

	public final int onlineColor;

	public int fanPoints;

	public final boolean assistant;

	public final boolean active;

	public final boolean supportRequest;

	public final String supportUrl;

	public Conversation(JSONObject object) {
		conversationId = object.optLong("id");
		// userId stays null when the users array is absent, and becomes "0" when the array exists
		// but is empty.
		JSONArray userIds = object.optJSONArray("users");
		if (userIds != null) {
			userId = userIds.optString(0, "0");
		}

		username = object.optString("con_user0_username");
		photoLink = object.optString("con_user0_photo_link");
		lastMessage = object.optString("last_message");
		passedTime = object.optString("passed_time");
		read = object.optBoolean("read");
		displayName = object.optString("con_user0_display_name");
		systemUser = object.optBoolean("con_user0_system_user");
		age = object.optInt("con_user0_age");
		lastMessageType = object.optString("last_message_type");
		// Online state comes from the first source present: online_icon_filled with its parsed
		// color, then is_online, then con_user0_online. The last two give 1 or 0 with onlineColor
		// -1, because no color arrives with them.
		if (object.has("online_icon_filled")) {
			onlineIcon = object.optInt("online_icon_filled");
			onlineColor = ImageViewStyler.parseStatus(object.optString("online_icon_color"));
		} else if (object.has("is_online")) {
			onlineIcon = object.optBoolean("is_online") ? 1 : 0;
			onlineColor = -1;
		} else {
			onlineIcon = object.optBoolean("con_user0_online") ? 1 : 0;
			onlineColor = -1;
		}
		// A freshly parsed conversation is never pending; only setPending or a direct write
		// changes that.
		pending = false;
		fanPoints = object.optInt("fan_points");
		assistant = object.optBoolean("con_user0_is_assistant_user", false);
		active = object.optBoolean("active");
		supportRequest = object.optBoolean("is_support_request", false);
		supportUrl = object.optString("support_request_url");
	}

	@Override
	public void setPending(boolean pending) {
		this.pending = pending;
	}

	@Override
	public boolean isPending() {
		return pending;
	}

	@Override
	public void setRead(boolean read) {
		this.read = read;
	}

	@Override
	public long getConversationId() {
		return conversationId;
	}

	public String getDisplayNameOrUsername() {
		// Falls back to username when displayName is null or empty; displayName "" with username
		// "user42" yields "user42".
		return TextUtils.isEmpty(displayName) ? username : displayName;
	}

	public int getFanPoints() {
		return fanPoints;
	}

	public String getLastMessage() {return lastMessage;}

	public String getLastMessageType() {return lastMessageType;}

	public int getOnlineIcon() {
		return onlineIcon;
	}

	public int getOnlineColor() {
		return onlineColor;
	}

	public String getPassedTime() {
		return passedTime;
	}

	public String getPhotoLink() {return photoLink;}

	public String getSupportUrl() {
		return supportUrl;
	}

	public int getAge() {
		return age;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isAssistant() {
		return assistant;
	}

	public boolean isRead() {
		return read;
	}

	public boolean isSupportRequest() {
		return supportRequest;
	}

	public boolean isSystemUser() {
		return systemUser;
	}
}
