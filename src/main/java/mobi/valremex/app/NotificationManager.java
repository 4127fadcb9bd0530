/*
 * Turns notification taps into screen launches and supplies the icons, color, texts and receiver
 * class that the NotificationHelper base class asks for. Most open handlers build an Intent,
 * either through createIntent or through a screen's own factory. They mark it with
 * "from_notification" and a dialog URL from getDialogUrl, then pass it to launchIntent.
 * launchIntent reroutes to Main while the app has not launched yet. broadcastMessageRefresh stores
 * the last notification's default callback URL in fallbackDialogUrl. getDialogUrl falls back to
 * that value for any action without its own URL, so the order of refreshes and taps affects which
 * URL is attached.
 */
package mobi.valremex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import mobi.valremex.R;

import java.util.Locale;

import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.activities.nd.NdFollowActivity;
import mobi.valremex.core.notification.NotificationAction;
import mobi.valremex.core.notification.NotificationItem;
import mobi.valremex.core.notification.NotificationHelper;
import mobi.valremex.main.Main;
import mobi.valremex.messages.NdMessageView;
import mobi.valremex.preferences.activity.NdActivityMainPreferences;
import mobi.valremex.profile.NdUserProfileActivity;
import mobi.valremex.profile.edit.nd.NdEditMyProfileActivity;
import mobi.valremex.user.NdPhotoView;

import org.json.JSONException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.chat.media.MessageViewIntentParams;
import app.chat.media.StringHelper;

public class NotificationManager extends NotificationHelper {

	/**
	 * Written by broadcastMessageRefresh and read by getDialogUrl. It starts empty, so actions
	 * handled before any refresh get "" unless they carry their own URL.
	 */
	public String fallbackDialogUrl = "";

	public NotificationManager(Context context) {
		super(context);
	}

	/**
	 * Synchronized so concurrent first calls create only one object. The context of the first call
	 * is the one kept, and later contexts are ignored; the instance field is inherited from the
	 * base class.
	 */
	public static synchronized NotificationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationManager(context);
		}
		return instance;
	}

	public static class NotificationInteractionListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Gets the singleton with the application instance rather than the receiver's context,
			// then reapplies the saved language to the receiver's context after handling.
			getInstance(CoreApplication.getInstance()).handleIntent(intent);
			refreshLanguage(context);
		}
	}

	/**
	 * Compares the first two letters of the saved "language" preference with the device default
	 * language. When they differ, it replaces the default locale and the context's resource
	 * configuration with the saved language. A non-empty saved value must have at least two
	 * characters.
	 */
	public static void applyLanguage(Context context) {
		String currentLanguage = CoreApplication.getInstance().getPreferences().getString("language", "");

		String appLang = Locale.getDefault().getLanguage();
		// Java can report the legacy codes "in" and "iw" for Indonesian and Hebrew, so they are
		// mapped first. For example, saved "he_IL" with default "iw" becomes "he" versus "he", and
		// nothing changes.
		if (appLang.equals("in")) {
			appLang = "id";
		} else if (appLang.equals("iw")) {
			appLang = "he";
		}

		if (!currentLanguage.equals("") && !currentLanguage.substring(0, 2).equals(appLang)) {

			Locale myLocale = new Locale(currentLanguage.substring(0, 2));
			Locale.setDefault(myLocale);
			Configuration configuration = new Configuration();
			configuration.locale = myLocale;
			// The new Configuration carries only the locale and is applied to this context's
			// resources.
			context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());

		}
	}

	@Override
	public int getNotificationColor() {
		return context.getResources().getColor(R.color.ic_launcher_background);
	}

	@Override
	public String getPackageName() {
		return StringHelper.getPackageName(context);
	}


	@Override
	public String getMoreNotificationsText(int notificationCount) {
		return context.getString(R.string.str_core_notification_more_count, notificationCount);
	}

	@Override
	public String getSummaryText(int notificationCount) {
		return String.valueOf(notificationCount);
	}

	@Override
	public Class getReceiverClass() {
		// Returns the activity on versions newer than R (API 30), and the broadcast receiver on R
		// and older.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
			return MainContainerActivity.class;
		} else {
			return NotificationInteractionListener.class;
		}
	}

	@Override
	public int getSmallIcon() {
		return R.drawable.ic_stat_social_notifications;
	}

	@Override
	public boolean isSoundEnabled() {
		return false;
	}

	@Override
	public int getActivityIcon() {
		return R.drawable.ic_social_person_new;
	}

	@Override
	public int getChatIcon() {
		return R.drawable.ic_social_chat_new;
	}

	@Override
	public int getEditProfileIcon() {
		return R.drawable.ic_home_edit;
	}

	@Override
	public int getFriendRequestIcon() {
		return R.drawable.ic_social_person_new;
	}

	@Override
	public int getNavigationIcon() {
		return R.drawable.ic_social_person_new;
	}

	@Override
	public int getPhotoIcon() {
		return R.drawable.ic_social_photo_library;
	}

	@Override
	public int getProfileIcon() {
		return R.drawable.ic_social_person;
	}

	@Override
	public int getSettingsIcon() {
		return R.drawable.ic_action_settings_grey;
	}

	@Override
	public int getPanelIcon() {
		return R.drawable.ic_social_person_new;
	}

	@Override
	public int getAppName() {
		return R.string.app_name;
	}

	/**
	 * Open video chat history
	 */
	@Override
	public void openVideoChatHistory(NotificationAction notification) {
		launchIntent(createIntent("video_chat_history", notification));
	}

	@Override
	public void broadcastMessageRefresh(NotificationItem lastNotification) {
		// Skips the base refresh only for a "direct_video_call" while the app is in the
		// foreground; every other case runs it.
		if (!isAppInForeground() || !lastNotification.type.equals("direct_video_call"))
			super.broadcastMessageRefresh(lastNotification);
		// Video call notifications also send the local CHECK_VIDEO_CALL broadcast, whether or not
		// the app is in the foreground.
		if (lastNotification.type.equals("direct_video_call"))
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("mobi.valremex.CHECK_VIDEO_CALL"));
		// Updated after the branching, so every refreshed notification, video calls included, sets
		// the fallback for later actions.
		fallbackDialogUrl = lastNotification.defaultCallbackUrl;
	}

	/**
	 * Open a module by default in notifications view
	 */
	@Override
	public void openDefault(NotificationAction notification) {
		//open notification view
		Intent intent = createIntent("notifications", notification);
		intent.putExtra("dialog_json_url", getDialogUrl(notification));
		intent.putExtra("from_notification", true);
		launchIntent(intent);
	}

	/**
	 * Open coin purchase screen
	 */
	@Override
	public void openCoinPurchase(NotificationAction notification) {
	}

	/**
	 * Launch intent. If the app is not running, starts Main and passes the original target class
	 */
	@Override
	public void launchIntent(Intent intent) {
		// If Main has not launched yet, the intent is redirected to Main with the intended
		// target's class name in "originalClass", and the task is cleared. The intent must name an
		// explicit component, or getComponent returns null; createIntent always sets one.
		if (!Main.launched) {
			intent.putExtra("originalClass", intent.getComponent().getClassName());
			intent.setClass(context, Main.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		context.startActivity(intent);
	}

	//Chat conversation from notification
	@Override
	public void openChat(NotificationAction notification) throws JSONException {
		String email = notification.getEmail();
		// A conversation id of 0 is passed on as null rather than as the string "0".
		String conversationId = Long.valueOf(notification.getConversationId()).toString();
		if (conversationId.equals("0"))
			conversationId = null;
		String photo = notification.getPhoto();
		String subject = notification.getSubject();
		String username = notification.getUsername();
		String age = notification.getAge();

		MessageViewIntentParams params = new MessageViewIntentParams(email, conversationId, null, false, false, null, false);
		Intent intent = NdMessageView.createIntent(context, params);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("from_notification", true);
		intent.putExtra("dialog_json_url", getDialogUrl(notification));
		launchIntent(intent);
	}

	/**
	 * Reads email and member id from the action, resolves the dialog URL and delegates to the
	 * explicit overload.
	 */
	public final void openUserProfile(NotificationAction notification, String key) throws JSONException {
		String email = notification.getEmail();
		String memberId = notification.getMemberId();

		openUserProfile(email, memberId, key, getDialogUrl(notification));
	}

	/**
	 * Puts the same extras as the other handlers, so the profile screen can tell it came from a
	 * notification.
	 */
	public final void openUserProfile(String email, String memberId, String key, String dialog_json_url) {
		Intent intent = NdUserProfileActivity.createIntent(context, email, memberId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("from_notification", true);
		intent.putExtra("dialog_json_url", dialog_json_url);
		launchIntent(intent);
	}


	@Override
	public void openEditProfile(NotificationAction notification) {

		// Uses the signed-in user's id and name from the authentication data, not from the
		// notification, and attaches no dialog URL.
		String id = CoreApplication.getInstance().getUserAuthenticationData().getUserId();
		String name = CoreApplication.getInstance().getUserAuthenticationData().getUsername();
		Intent intent = NdEditMyProfileActivity.createIntent(context, id, name, null);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("from_notification", true);
		launchIntent(intent);
	}

	/**
	 * Open a user profile from notification
	 */
	@Override
	public void openProfile(NotificationAction notification) throws JSONException {
		openUserProfile(notification, null);
	}


	/**
	 * Returns the action's own dialogJsonUrl when it is non-empty, otherwise fallbackDialogUrl,
	 * otherwise "". It never returns null. For example, an action with a null URL and a fallback
	 * of "x" yields "x".
	 */
	public final String getDialogUrl(NotificationAction notification) {
		String dialog_json_url = "";

		// Reading the field throws only when the action itself is null. The exception is caught
		// and the value stays "", so a null action still gets the fallback.
		try {
			dialog_json_url = notification.dialogJsonUrl;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (TextUtils.isEmpty(dialog_json_url)) {
			if (TextUtils.isEmpty(fallbackDialogUrl))
				dialog_json_url = "";
			else
				dialog_json_url = fallbackDialogUrl;
		}

		return dialog_json_url;

	}

	@Override
	public void openFriendRequest(NotificationAction notification) {

		// "friend_request" falls into createIntent's default branch, which opens the main
		// container with no "navigation" extra.
		Intent intent = createIntent("friend_request", notification);
		intent.putExtra("dialog_json_url", getDialogUrl(notification));
		launchIntent(intent);
	}

	/**
	 * Maps a navigation key to a screen. Unknown keys fall to the main container without a
	 * "navigation" extra. Follow and settings screens get only the new-task flag, so they open
	 * without clearing the current task. The navigation key must be non-null for the switch.
	 */
	public final Intent createIntent(String navigation, NotificationAction notification) {
		Intent intent;
		// Cases that share a target screen are grouped; only the extras and flags differ.
		switch (navigation) {
			// All three message filters collapse to the same "messages" navigation, so the chosen
			// filter is not passed on.
			case "messages_all":
			case "messages_active":
			case "messages_unread":
				intent = new Intent(context, MainContainerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("navigation", "messages");
				break;
			case "video_chat":
				intent = new Intent(context, MainContainerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("navigation", "video_chat");
				break;
			case "video_chat_history":
				intent = new Intent(context, MainContainerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("navigation", "video_chat_history");
				break;
			case "following":
				intent = new Intent(context, NdFollowActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The follow screen reads "type": 0 for following, 1 for followers.
				intent.putExtra("type", 0);
				break;
			case "followers":
				intent = new Intent(context, NdFollowActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("type", 1);
				break;
			case "settings":
				intent = new Intent(context, NdActivityMainPreferences.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			case "notifications":
			// These keys open the container with no navigation extra, the same result as the
			// default branch.
			case "panel":
				intent = new Intent(context, MainContainerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				break;
			// The listed keys are spelled out but share the default branch, so they behave exactly
			// like unknown keys.
			case "friend_request":
			case "suggestions":
			case "visitors":
			case "friends":
			case "meet_new_friends":
			case "stories_i_like":
			case "photos_i_like":
			case "news_feed":
			default:
				intent = new Intent(context, MainContainerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				break;
		}
		// Added for every branch, so callers that put "dialog_json_url" again only overwrite it
		// with the same value.
		intent.putExtra("from_notification", true);
		intent.putExtra("dialog_json_url", getDialogUrl(notification));
		return intent;
	}

	/**
	 * open MainContainerActivity to specified navigation
	 */
	@Override
	public void openNavigation(NotificationAction notification) throws JSONException {

		// The notification's own key is used as the navigation key, so any key not matched in
		// createIntent opens the plain main container.
		Intent intent = createIntent(notification.getKey(), notification);
		intent.putExtra("dialog_json_url", getDialogUrl(notification));
		launchIntent(intent);
	}

	/**
	 * Open Photo view in notification
	 */
	@Override
	public void openPhoto(NotificationAction notification) throws JSONException {
		String memberId = notification.getMemberId();
		String email = notification.getEmail();
		int position = notification.getPosition();
		// The position is passed both as text and as a number.
		Intent intent = NdPhotoView.createIntent(context, memberId, email, String.valueOf(position), position);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("from_notification", true);
		intent.putExtra("dialog_json_url", getDialogUrl(notification));
		launchIntent(intent);

	}

	@Override
	public void openSettings(NotificationAction notification) throws JSONException {
		Intent intent = createIntent("settings", notification);
		intent.putExtra("dialog_json_url", getDialogUrl(notification));
		// The raw notification key is forwarded under "key" next to the settings screen intent.
		intent.putExtra("key", notification.getKey());
		launchIntent(intent);
	}

	/**
	 * Open a videochat from video chat notification
	 */
	@Override
	public void openVideoChat(NotificationAction notification) {
		launchIntent(createIntent("video_chat", notification));
	}

	/**
	 * Open the panel from notification
	 */
	@Override
	public void openPanel(NotificationAction notification) {
		launchIntent(createIntent("panel", notification));
	}



    /**
     * Only delegates to applyLanguage; the broadcast receiver calls it after handling each intent.
     */
    public static void refreshLanguage(Context context) {
        NotificationManager.applyLanguage(context);
    }


}
