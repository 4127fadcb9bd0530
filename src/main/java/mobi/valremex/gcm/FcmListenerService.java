/*
 * Receives Firebase Cloud Messaging token refreshes and pushes, and turns pushes into in-app or
 * system notifications. A new token first drops the device's current registration and then
 * registers that token. Each incoming message goes through handleData. It checks that the message
 * targets the signed-in user and that the app version falls in the message's range. It then either
 * passes the parsed "data" JSON to the app's NotificationManager or falls back to
 * showNotification, which posts a system notification itself.
 */
package mobi.valremex.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import mobi.valremex.R;

import java.util.Map;

import mobi.valremex.app.CoreApplication;
import mobi.valremex.app.NotificationManager;
import mobi.valremex.main.Main;

import app.support.DeviceTokenManager;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.NotificationCompat;

import app.core2.AppUtils;

public class FcmListenerService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The previous registration is removed before the new token is registered, both through
        // the same singleton.
        DeviceTokenManager.getInstance().unregisterDevice();
        DeviceTokenManager.getInstance().registerToken(token);
    }

    public final void handleData(RemoteMessage message) {
        Map<String, String> data = message.getData();
        if (data != null) {
            String username = CoreApplication.getInstance().getUserAuthenticationData().getUsername();
            String receiver = data.get("username");
            String params = data.get("data");
            String category = "";
            if (data.containsKey("category"))
                category = data.get("category");
            String msg = data.get("message");
            boolean useBackUpSystem = false;
            if (data.containsKey("useBackUpSystem")) {
                useBackUpSystem = Boolean.valueOf((data.get("useBackUpSystem")));
            }
            // Version bounds default to the widest range, so a missing or unparsable bound never
            // filters anything; parse failures are only logged. Example: min "120", no max, app
            // version 118 gives 118 < 120, so the message is dropped.
            boolean isForThisUser = false;
            int minVersion = 0;
            int maxVersion = Integer.MAX_VALUE;
            try {
                String minVersion_str = data.get("app_min_version");
                if (!TextUtils.isEmpty(minVersion_str))
                    minVersion = Integer.parseInt(minVersion_str);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            try {
                String max_version_str = data.get("app_max_version");
                if (!TextUtils.isEmpty(max_version_str))
                    maxVersion = Integer.parseInt(max_version_str);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            int appVersion = AppUtils.getVersionCode();

            // A message with a notification payload is accepted whatever its receiver or version,
            // and its body replaces the data "message". A data-only message needs an exact
            // username match and a version within both inclusive bounds.
            if (message.getNotification() != null) {
                isForThisUser = true;
                msg = message.getNotification().getBody();
            } else {
                if (username.equals(receiver) && appVersion >= minVersion && appVersion <= maxVersion)
                    isForThisUser = true;
            }

            if (!isForThisUser)
                return;

            // The fallback is used when the backup flag is "true", when "data" is empty, or when
            // parsing or handling that JSON throws.
            if (useBackUpSystem || TextUtils.isEmpty(params)) {
                showNotification(message);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    NotificationManager.getInstance(this).onNotificationReceived(jsonObject, category, msg);
                } catch (Exception e) {
                    showNotification(message);
                }
            }
        }
    }

    /**
     * Reads the "params" key here, while handleData reads "data"; posting depends only on the
     * receiver check below.
     */
    public final void showNotification(RemoteMessage message) {
        Map<String, String> data = message.getData();
        if (data != null) {
            String receiver = data.get("username");
            String paramsJson = data.get("params");
            if (paramsJson != null && !paramsJson.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(paramsJson);
                    // The parsed value is not used; only the JSON is validated
                    jsonObject.optString("username", receiver);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The stored username defaults to "", so a push with no "username" key (null receiver)
            // never matches and nothing is posted.
            String username = CoreApplication.getInstance().getUserAuthenticationData().getString("username", "");
            if (username.equals(receiver)) {
                String category = data.get("category");
                String text = data.get("message");
                android.app.NotificationManager notificationManager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Posts on channel id "1"; the builder's when value is replaced with the current
                // time below.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "1")
                        .setSmallIcon(R.drawable.icon_app)
                        .setTicker(text)
                        .setWhen(0L);
                Intent i = Main.createIntent(this);
                i.putExtra("from_notifications", true);
                if (!TextUtils.isEmpty(category))
                    i.putExtra("from_notifications_category", category);
                // Fixed request code -1 with FLAG_UPDATE_CURRENT means every notification reuses
                // one PendingIntent, whose extras are overwritten by the latest push.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, -1, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                builder.setWhen(System.currentTimeMillis());
                builder.setAutoCancel(true);
                builder.setShowWhen(true);
                if (NotificationManager.getInstance(this).isSoundEnabled()) {
                    // Default 1 is the default sound, and -1 is an opaque white light colour,
                    // blinking 500 ms on and 3000 ms off.
                    builder.setDefaults(1);
                    builder.setLights(-1, 500, 3000);
                }
                builder.setContentTitle(getText(R.string.app_name))
                        .setContentText(text)
                        .setContentIntent(pendingIntent);
                // The fixed id 0 makes each new notification replace the one already shown.
                notificationManager.notify(0, builder.build());
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Every message goes through handleData, whatever its payload.
        handleData(message);
    }

}
