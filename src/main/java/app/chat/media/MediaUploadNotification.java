/*
 * Adapts the upload library's notification manager for media uploads. It supplies a notification
 * channel and, when an upload's extras carry a preview image URI, shows that image as the
 * notification's large icon.
 */
package app.chat.media;

import mobi.valremex.R;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import tr.com.pelmelin.support.uploadmanager.FileUploadNotificationManager;

public class MediaUploadNotification extends FileUploadNotificationManager {

    public MediaUploadNotification(Context context) {
        super(context);
    }

    @Override
    public NotificationChannel getNotificationChannel() {
        // Channels exist only from Android O. The channel is built once and cached in the
        // inherited field, so later calls return the same object, and below O the field is
        // returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && mNotificationChannel == null) {
            // Uses channel id "1", with the app name as both its name and its description, at
            // default importance.
            mNotificationChannel = new NotificationChannel("1",
                    getContext().getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);

            mNotificationChannel.setDescription(getContext().getString(R.string.app_name));

            NotificationManager notificationManager = (NotificationManager) getContext().
                    getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel must be registered with the system before notifications can be posted on
            // it.
            notificationManager.createNotificationChannel(mNotificationChannel);
        }

        return mNotificationChannel;
    }

    @Override
    public void initializeNotification(androidx.core.app.NotificationCompat.Builder builder,
                                       String action, Bundle bundle) {
        // The base setup runs first, so the small icon set below replaces any the base chose.
        super.initializeNotification(builder, action, bundle);

        builder.setSmallIcon(R.drawable.ic_file_upload_white_24dp);

        // Without extras there is no preview to load, so only the small icon is set.
        if (bundle == null) {
            return;
        }
        Uri preview = bundle.getParcelable("mobi.valremex.uploadservice.MediaUploadService.EXTRA_PREVIEW");
        if (preview != null) {
            // The full image is decoded from the URI, and try-with-resources closes the stream. A
            // read failure is reported, and no preview icon is set from here.
            try (InputStream stream = getContext().getContentResolver().openInputStream(preview)) {
                builder.setLargeIcon(BitmapFactory.decodeStream(stream));
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
}
