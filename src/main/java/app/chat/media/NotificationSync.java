package app.chat.media;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Notification state of the signed-in session: the notifications on screen and the small store of
 * notification data kept for it.
 */
public class NotificationSync {

    public static NotificationSync instance;
    public final Context context;

    public NotificationSync(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NotificationSync getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationSync(context);
        }
        return instance;
    }

    /**
     * Removes the app's notifications from the status bar.
     */
    public static void reset(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }

    /**
     * Removes the notification posted under this id (a chat's is its conversation id).
     */
    public void cancel(long id) {
        NotificationManagerCompat.from(context).cancel((int) id);
    }

    public void clear() {
        context.getSharedPreferences("NotificationSync", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
