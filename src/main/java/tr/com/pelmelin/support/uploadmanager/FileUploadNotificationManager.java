/*
 * Mirrors upload status broadcasts as system notifications. start registers an instance with the
 * LocalBroadcastManager for five upload actions. onReceive turns each broadcast into a call that
 * fetches or creates a builder for that upload, then shows pending (an indeterminate bar) or
 * progress, or cancels the notification on completion or error. Each upload identifier maps to a
 * small int id under one fixed tag, and builders are cached by that id. The public overloads that
 * take a builder, and initializeNotification, are the points where notification content is set.
 */
package tr.com.pelmelin.support.uploadmanager;

import mobi.valremex.R;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;


import java.util.HashMap;
import java.util.Map;

import androidx.core.app.NotificationCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FileUploadNotificationManager extends BroadcastReceiver {

    private static final String TAG = "FileUpload";
    /**
     * A single throttle shared by all uploads: at most one progress notification per 500 ms in
     * total, not per upload.
     */
    private static final long NOTIFICATION_INTERVAL_MS = 500;
    private static final String DEFAULT_NOTIFICATION_CHANNEL_NAME = "DefaultChannel";
    private static final String DEFAULT_NOTIFICATION_CHANNEL_ID = "DefaultChannel";
    private static final String DEFAULT_NOTIFICATION_CHANNEL_DESCRIPTION = "DefaultChannel";
    private final Context mContext;
    /**
     * Keyed by the int notification id, not by the upload identifier.
     */
    private final SparseArray<NotificationCompat.Builder> mBuilders;
    /**
     * Entries are never removed, so ids keep growing for the life of the instance.
     */
    private final Map<String, Integer> mNotificationIdentifiers;
    private int latestIdentifier;
    /**
     * Time of the last shown start or progress notification for any upload. onUploadProgress
     * compares against it.
     */
    private long latestNotification;
    /**
     * Created lazily by getNotificationChannel. It stays null below API 26.
     */
    protected NotificationChannel mNotificationChannel;

    public FileUploadNotificationManager(Context context) {
        mContext = context;
        mBuilders = new SparseArray<>();
        mNotificationIdentifiers = new HashMap<>();
        NotificationManager manager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Ids restart at 0 in every new instance. Cancelling ids 0 to 49 under the shared tag
        // clears notifications left by an earlier instance; ids of 50 or more are not cleared.
        for (int i = 0; i < 50; i++) {
            manager.cancel("tr.com.pelmelin.support.uploadmanager.FileUploadNotificationManager", i);
        }
    }

    /**
     * A cached builder is returned as is, so initializeNotification runs once per id. The title
     * and progress from the previous state remain until a caller overwrites them.
     */
    private NotificationCompat.Builder getNotificationBuilder(String identifier, Bundle echoBundle) {
        int notificationIdentifier = getNotificationIdentifier(identifier);

        NotificationCompat.Builder builder = mBuilders.get(notificationIdentifier);
        if (builder != null) {
            return builder;
        }

        // From API 26 a notification needs a channel id. The first call here creates the channel.
        if (Build.VERSION.SDK_INT >= 26) {
            builder = new NotificationCompat.Builder(mContext, getNotificationChannel().getId());
        } else {
            builder = new NotificationCompat.Builder(mContext);
        }

        initializeNotification(builder, identifier, echoBundle);
        mBuilders.put(notificationIdentifier, builder);

        return builder;
    }

    /**
     * Assigns ids in order of first appearance. For example, "a" gets 0, "b" gets 1, and "a" again
     * gets 0. HashMap accepts a null key, so every null identifier shares one id.
     */
    private int getNotificationIdentifier(String identifier) {
        int notificationIdentifier;
        if (mNotificationIdentifiers.containsKey(identifier)) {
            notificationIdentifier = mNotificationIdentifiers.get(identifier);
        } else {
            notificationIdentifier = latestIdentifier++;
            mNotificationIdentifiers.put(identifier, notificationIdentifier);
        }
        return notificationIdentifier;
    }

    /**
     * Each call builds and registers a new instance, and every registered instance posts under the
     * same tag and ids.
     */
    public static void start(Context context) {
        start(context, new FileUploadNotificationManager(context));
    }

    public NotificationChannel getNotificationChannel() {
        // Creating a channel whose id already exists does not add a second channel, so a new
        // instance can safely repeat this.
        if (Build.VERSION.SDK_INT >= 26 && mNotificationChannel == null) {
            mNotificationChannel = new NotificationChannel(
                DEFAULT_NOTIFICATION_CHANNEL_ID,
                DEFAULT_NOTIFICATION_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationChannel.setDescription(DEFAULT_NOTIFICATION_CHANNEL_DESCRIPTION);
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mNotificationChannel);
        }
        return mNotificationChannel;
    }

    public void initializeNotification(NotificationCompat.Builder builder, String identifier, Bundle echoBundle) {
        // An ongoing notification cannot be swiped away. It disappears only through the cancel in
        // onUploadCompleted or onUploadError.
        builder.setOngoing(true);
        builder.setSmallIcon(android.R.drawable.sym_def_app_icon);
    }

    /**
     * notify with the same tag and id replaces the shown notification, so each upload keeps a
     * single entry that is updated in place.
     */
    public void notifyManager(String identifier, Notification build) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify("tr.com.pelmelin.support.uploadmanager.FileUploadNotificationManager", getNotificationIdentifier(identifier), build);
    }

    /**
     * Resolves the cached or new builder, then delegates to the public overload.
     */
    private void onUploadError(String identifier, Exception exception, Bundle echoBundle) {
        NotificationCompat.Builder builder = getNotificationBuilder(identifier, echoBundle);
        onUploadError(builder, identifier, exception, echoBundle);
    }

    private void onUploadPending(String identifier, Bundle echoBundle) {
        NotificationCompat.Builder builder = getNotificationBuilder(identifier, echoBundle);
        onUploadPending(builder, identifier, echoBundle);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Handles the same five action strings that start registers. A string added in one place
        // must be added in both.
        switch (intent.getAction()) {
            case "tr.com.pelmelin.support.uploadmanager.FileUploadService#ACTION_UPLOAD_PENDING": {
                String identifier = intent.getStringExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_UPLOAD_IDENTIFIER");
                Bundle echoBundle = intent.getBundleExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_BROADCAST_ECHO");
                onUploadPending(identifier, echoBundle);
                break;
            }
            case "tr.com.pelmelin.support.uploadmanager.FileUploadService#EXTRA_UPLOAD_STARTED": {
                String identifier = intent.getStringExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_UPLOAD_IDENTIFIER");
                Bundle echoBundle = intent.getBundleExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_BROADCAST_ECHO");
                onUploadStarted(identifier, echoBundle);
                break;
            }
            case "tr.com.pelmelin.support.uploadmanager.FileUploadService.ACTION_UPLOAD_PROGRESS": {
                String identifier = intent.getStringExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_UPLOAD_IDENTIFIER");
                int progress = intent.getIntExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_UPLOAD_PROGRESS", 0);
                Bundle echoBundle = intent.getBundleExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_BROADCAST_ECHO");
                onUploadProgress(identifier, progress, echoBundle);
                break;
            }
            case "tr.com.pelmelin.support.uploadmanager.FileUploadService.ACTION_UPLOAD_COMPLETED": {
                String identifier = intent.getStringExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_UPLOAD_IDENTIFIER");
                String uploadResult = intent.getStringExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_UPLOAD_COMPLETED");
                Bundle echoBundle = intent.getBundleExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_BROADCAST_ECHO");
                onUploadCompleted(identifier, uploadResult, echoBundle);
                break;
            }
            case "tr.com.pelmelin.support.uploadmanager.FileUploadService.ACTION_UPLOAD_ERROR": {
                String identifier = intent.getStringExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_UPLOAD_IDENTIFIER");
                Exception exception = (Exception) intent.getSerializableExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_UPLOAD_ERROR");
                Bundle echoBundle = intent.getBundleExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_BROADCAST_ECHO");
                onUploadError(identifier, exception, echoBundle);
                break;
            }
        }
    }

    public void onUploadCompleted(String identifier, String uploadResult, Bundle echoBundle) {
        NotificationCompat.Builder builder = getNotificationBuilder(identifier, echoBundle);
        onUploadCompleted(builder, identifier, uploadResult, echoBundle);
    }

    public void onUploadProgress(String identifier, int progress, Bundle echoBundle) {
        // Updates are dropped, not postponed. With latestNotification at 1000, an update at 1400
        // (1400 - 500 = 900) is skipped and one at 1501 (1001 > 1000) is shown. The last
        // percentage of an upload may therefore never appear.
        if (System.currentTimeMillis() - NOTIFICATION_INTERVAL_MS > latestNotification) {
            latestNotification = System.currentTimeMillis();
            NotificationCompat.Builder builder = getNotificationBuilder(identifier, echoBundle);
            onUploadProgress(builder, identifier, progress, echoBundle);
        }
    }

    public void onUploadStarted(String identifier, Bundle echoBundle) {
        NotificationCompat.Builder builder = getNotificationBuilder(identifier, echoBundle);
        // Shows 0 percent and restarts the throttle window, so progress broadcasts in the next 500
        // ms are skipped.
        onUploadProgress(builder, identifier, 0, echoBundle);
        latestNotification = System.currentTimeMillis();
    }

    /**
     * Registers the manager with the per-application LocalBroadcastManager.
     */
    public static void start(Context context, FileUploadNotificationManager manager) {
        LocalBroadcastManager helper = LocalBroadcastManager.getInstance(context);
        helper.registerReceiver(manager, new IntentFilter("tr.com.pelmelin.support.uploadmanager.FileUploadService#ACTION_UPLOAD_PENDING"));
        helper.registerReceiver(manager, new IntentFilter("tr.com.pelmelin.support.uploadmanager.FileUploadService#EXTRA_UPLOAD_STARTED"));
        helper.registerReceiver(manager, new IntentFilter("tr.com.pelmelin.support.uploadmanager.FileUploadService.ACTION_UPLOAD_PROGRESS"));
        helper.registerReceiver(manager, new IntentFilter("tr.com.pelmelin.support.uploadmanager.FileUploadService.ACTION_UPLOAD_COMPLETED"));
        helper.registerReceiver(manager, new IntentFilter("tr.com.pelmelin.support.uploadmanager.FileUploadService.ACTION_UPLOAD_ERROR"));
    }

    /**
     * Only cancels the notification. The builder and the id mapping stay cached, so a later
     * broadcast with the same identifier reuses them.
     */
    public void onUploadCompleted(NotificationCompat.Builder builder, String identifier, String uploadResult, Bundle echoBundle) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel("tr.com.pelmelin.support.uploadmanager.FileUploadNotificationManager", getNotificationIdentifier(identifier));
    }

    public void onUploadError(NotificationCompat.Builder builder, String identifier, Exception exception, Bundle echoBundle) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel("tr.com.pelmelin.support.uploadmanager.FileUploadNotificationManager", getNotificationIdentifier(identifier));
    }

    public void onUploadPending(NotificationCompat.Builder builder, String identifier, Bundle echoBundle) {
        builder.setContentTitle(getContext().getString(R.string.sum__pending));
        // An indeterminate bar ignores the max and current values.
        builder.setProgress(100, 0, true);
        notifyManager(identifier, builder.build());
    }

    public void onUploadProgress(NotificationCompat.Builder builder, String identifier, int progress, Bundle echoBundle) {
        // The uploading string is formatted with the percentage as its argument.
        builder.setContentTitle(getContext().getString(R.string.sum__uploading, progress));
        // A max of 100 lets the incoming value be shown directly as a percent.
        builder.setProgress(100, progress, false);
        notifyManager(identifier, builder.build());
    }

    public Context getContext() {
        return mContext;
    }

}
