/*
 * Subclasses supply the resources, the receiver class and one open method per type, and this base
 * class drives them. onNotificationReceived stores the JSON and text as pending state and posts a
 * tray notification at once. handleIntent later parses the JSON carried back by a tap and
 * dispatches on its type. clearNotifications cancels the posted ids and resets the count and the
 * pending data. notificationCount and pendingData are the state these methods share.
 */
package mobi.valremex.core.notification;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

import te.ConversationEventReceiver;

/**
 * Shows the app's push notifications and opens the screen a tapped one points to. The push data is
 * a JSON object whose "type" picks the icon and the open* action (chat, profile, edit_profile,
 * friend_request, navigation, photo, settings, panel, video_chat, video_chat_history,
 * coin_purchase; anything else opens the default screen). A tap comes back through handleIntent
 * with that JSON in EXTRA_PARAMS. Each notification gets its own id and tap, counted up from
 * NOTIFICATION_ID until cleared.
 */
public abstract class NotificationHelper {
    /**
     * Extra key under which the tap intent carries the push JSON as a string; handleIntent acts
     * only on intents that have it.
     */
    public static final String EXTRA_PARAMS = "mobi.valremex.core.notification.PARAMS";
    /**
     * Channel every notification is posted on; on Android 8 and later a notification posted to a
     * channel that doesn't exist is not shown.
     */
    public static final String CHANNEL_ID = "1";
    public static final int NOTIFICATION_ID = 0;

    public static NotificationHelper instance;

    public final Context context;
    /**
     * Notifications posted since the last clear; it keeps ids unique and drives the sub text,
     * number and summary.
     */
    public int notificationCount;
    /**
     * When this is null, broadcastMessageRefresh posts nothing.
     */
    public JSONObject pendingData;
    public String pendingMessage;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public abstract int getNotificationColor();

    public abstract String getPackageName();

    public abstract String getMoreNotificationsText(int notificationCount);

    public abstract String getSummaryText(int notificationCount);

    /**
     * The activity or broadcast receiver a tap is delivered to.
     */
    public abstract Class getReceiverClass();

    public abstract int getSmallIcon();

    public abstract boolean isSoundEnabled();

    public abstract int getActivityIcon();

    public abstract int getChatIcon();

    public abstract int getEditProfileIcon();

    public abstract int getFriendRequestIcon();

    public abstract int getNavigationIcon();

    public abstract int getPhotoIcon();

    public abstract int getProfileIcon();

    public abstract int getSettingsIcon();

    public abstract int getPanelIcon();

    public abstract int getAppName();

    public abstract void launchIntent(Intent intent);

    public abstract void openDefault(NotificationAction notification);

    public abstract void openChat(NotificationAction notification) throws JSONException;

    public abstract void openProfile(NotificationAction notification) throws JSONException;

    public abstract void openEditProfile(NotificationAction notification);

    public abstract void openFriendRequest(NotificationAction notification);

    public abstract void openNavigation(NotificationAction notification) throws JSONException;

    public abstract void openPhoto(NotificationAction notification) throws JSONException;

    public abstract void openSettings(NotificationAction notification) throws JSONException;

    public abstract void openPanel(NotificationAction notification);

    public abstract void openVideoChat(NotificationAction notification);

    public abstract void openVideoChatHistory(NotificationAction notification);

    public abstract void openCoinPurchase(NotificationAction notification);

    /**
     * A push message for this user: data is its JSON, message the text to show.
     */
    public void onNotificationReceived(JSONObject data, String category, String message) {
        pendingData = data;
        pendingMessage = message;
        // The NotificationItem is built from the same JSON, and its type picks both the refresh
        // broadcast and the large icon.
        broadcastMessageRefresh(new NotificationItem(data));
    }

    /**
     * Puts the last received message in the notification tray (channel "1", made at start-up).
     * A chat message also tells an open conversation with its sender (member_id) to refresh.
     */
    public void broadcastMessageRefresh(NotificationItem lastNotification) {
        // Before any message arrives, or after clearNotifications, there is nothing to post.
        if (pendingData == null) {
            return;
        }
        if ("chat".equals(lastNotification.type)) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ConversationEventReceiver.ACTION)
                    .putExtra(ConversationEventReceiver.EXTRA_USER_ID, pendingData.optString("member_id")));
        }
        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The count is raised before use, so with NOTIFICATION_ID 0 the ids run 1, 2, 3 and so on.
        // The id is also the PendingIntent request code, so each tap keeps its own extras and
        // FLAG_UPDATE_CURRENT does not overwrite an older notification's data.
        notificationCount++;
        int id = NOTIFICATION_ID + notificationCount;
        Intent tap = new Intent(context, getReceiverClass()).putExtra(EXTRA_PARAMS, pendingData.toString());
        // An Activity receiver needs getActivity with FLAG_ACTIVITY_NEW_TASK because it is started
        // from outside an activity; any other class is sent as a broadcast. Recent Android
        // versions require a mutability flag, and here it is FLAG_IMMUTABLE.
        PendingIntent pendingIntent = Activity.class.isAssignableFrom(getReceiverClass())
                ? PendingIntent.getActivity(context, id, tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getBroadcast(context, id, tap, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(getSmallIcon())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getIcon(lastNotification.type)))
                .setColor(getNotificationColor())
                .setContentTitle(context.getString(getAppName()))
                .setContentText(pendingMessage)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Applies from the second notification on: at a count of 3, the sub text is built from 2
        // (the others) and the number and summary from 3.
        if (notificationCount > 1) {
            builder.setSubText(getMoreNotificationsText(notificationCount - 1))
                    .setNumber(notificationCount)
                    .setContentInfo(getSummaryText(notificationCount));
        }
        if (isSoundEnabled()) {
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        }
        // Each post uses a new id, so earlier notifications stay in the tray until they are tapped
        // (auto-cancel) or cleared.
        manager.notify(id, builder.build());
    }

    /**
     * The large icon of a notification type.
     */
    public int getIcon(String type) {
        // Types not listed here, including video_chat and coin_purchase, get the activity icon.
        switch (type) {
            case "chat":
                return getChatIcon();
            case "profile":
                return getProfileIcon();
            case "edit_profile":
                return getEditProfileIcon();
            case "friend_request":
                return getFriendRequestIcon();
            case "navigation":
                return getNavigationIcon();
            case "photo":
                return getPhotoIcon();
            case "settings":
                return getSettingsIcon();
            case "panel":
                return getPanelIcon();
            default:
                return getActivityIcon();
        }
    }

    /**
     * Opens what a tapped notification points to. An intent without notification data is left
     * alone; the data is taken off the intent so it is handled once.
     */
    public void handleIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_PARAMS)) {
            return;
        }
        String params = intent.getStringExtra(EXTRA_PARAMS);
        // The extra is removed before dispatch, so a re-read intent is ignored even when handling
        // it then fails.
        intent.removeExtra(EXTRA_PARAMS);
        NotificationAction action = null;
        try {
            JSONObject data = new JSONObject(params);
            action = new NotificationAction(data);
            // A missing type gives an empty string, which falls through to openDefault.
            switch (data.optString("type")) {
                case "chat":
                    openChat(action);
                    break;
                case "profile":
                    openProfile(action);
                    break;
                case "edit_profile":
                    openEditProfile(action);
                    break;
                case "friend_request":
                    openFriendRequest(action);
                    break;
                case "navigation":
                    openNavigation(action);
                    break;
                case "photo":
                    openPhoto(action);
                    break;
                case "settings":
                    openSettings(action);
                    break;
                case "panel":
                    openPanel(action);
                    break;
                case "video_chat":
                    openVideoChat(action);
                    break;
                case "video_chat_history":
                    openVideoChatHistory(action);
                    break;
                case "coin_purchase":
                    openCoinPurchase(action);
                    break;
                default:
                    openDefault(action);
                    break;
            }
        } catch (JSONException e) {
            // A JSONException thrown by a getter inside an open method is recorded, and the
            // default screen opens instead. If the extra itself is not valid JSON, action is still
            // null and nothing opens.
            FirebaseCrashlytics.getInstance().recordException(e);
            if (action != null) {
                openDefault(action);
            }
        }
    }

    /**
     * Removes the notification with this id and those counted after it, and restarts the count.
     */
    public void clearNotifications(int id) {
        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every id from id through id plus the count: with id 0 and a count of 3 that is 0
        // to 3, which covers ids 1 to 3.
        for (int i = id; i <= id + notificationCount; i++) {
            manager.cancel(i);
        }
        // Resetting the count restarts ids at 1, and clearing pendingData stops
        // broadcastMessageRefresh from posting until the next message arrives.
        notificationCount = 0;
        pendingData = null;
    }

    public boolean isAppInForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // Only IMPORTANCE_FOREGROUND counts; any lower importance returns false.
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
