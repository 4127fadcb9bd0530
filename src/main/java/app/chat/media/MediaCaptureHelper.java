/*
 * Starts camera capture and system media picking, and prepares the target the camera writes into.
 * The static fields imageUri and currentPhotoPath hold that pending target across the launch, so
 * the result can be matched to it later through getImageUri. launchCamera clears them, builds the
 * intent and creates the output URI before the launcher runs. On API 29 and later the target is a
 * new MediaStore row; earlier it is a file in getStorageDir exposed through a FileProvider.
 */
package app.chat.media;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequestKt;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import java.io.File;

public final class MediaCaptureHelper {

    /**
     * Static, so one value is shared by every caller and lasts until the next reset or capture.
     */
    public static Uri imageUri;
    public static String currentPhotoPath;
    public static final MediaCaptureHelper INSTANCE = new MediaCaptureHelper();

    public static Uri getImageUri() {
        return imageUri;
    }

    /**
     * Clears the pending target so nothing from an earlier launch is left in place when a new one
     * starts.
     */
    public final void resetPendingUris() {
        imageUri = null;
        currentPhotoPath = null;
    }

    public final void launchCamera(
            Activity activity,
            ActivityResultLauncher<Intent> takePhotoLauncher
    ) {
        resetPendingUris();
        Intent cameraIntent = createCameraIntent(activity);
        // createImageUri both returns the URI handed to the camera as its output target and stores
        // it in imageUri.
        cameraIntent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                createImageUri(activity)
        );
        if (takePhotoLauncher != null) {
            takePhotoLauncher.launch(cameraIntent);
        }
    }

    @SuppressWarnings("unchecked")
    public final void launchPhotoPicker(
            ActivityResultLauncher pickMediaLauncherPhoto
    ) {
        resetPendingUris();
        // Asks the system picker for images only; imageUri stays null after the reset, and the
        // picked item is delivered to the launcher's result callback.
        pickMediaLauncherPhoto.launch(PickVisualMediaRequestKt.PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE));
    }

    @SuppressWarnings("unchecked")
    public final void launchVideoPicker(
            ActivityResultLauncher pickMediaLauncherVideo
    ) {
        // Same picker request, limited to videos.
        pickMediaLauncherVideo.launch(PickVisualMediaRequestKt.PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE));
    }

    public final Intent createCameraIntent(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera-facing extra is added only when some activity can handle the capture intent;
        // the intent is returned either way.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        }

        return intent;
    }

    /**
     * Uses a subfolder of the external storage root when that storage is mounted, otherwise the
     * app's cache directory. A missing folder is created, and if creation fails the method returns
     * null, which createImageUri treats as having no capture target.
     */
    public final File getStorageDir(Context context) {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(Environment.getExternalStorageDirectory(), "Brightcam");
        } else {
            dir = context.getApplicationContext().getCacheDir();
        }

        if (dir != null) {
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return null;
                }
            }
        }

        return dir;
    }

    /**
     * A name is the current time in milliseconds plus the suffix, so "12345" with ".jpg" gives
     * "12345.jpg". Two calls in the same millisecond produce the same name.
     */
    public final String createUniqueFileName(String type) {
        return new StringBuilder()
                .append(System.currentTimeMillis())
                .append(type)
                .toString();
    }

    public final Uri createImageUri(Context context) {
        // On API 29 and later a MediaStore row is inserted under Pictures with a JPEG MIME type.
        // Its display name has no extension, and currentPhotoPath is left as it was.
        if (Build.VERSION.SDK_INT >= 29) {
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, createUniqueFileName(""));
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Brightcam");
            imageUri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
            );
        } else {
            // Before API 29 the photo goes into a file whose absolute path is kept in
            // currentPhotoPath, and the camera gets a content URI for that file from the
            // FileProvider.
            File dir = getStorageDir(context);
            if (dir == null) {
                imageUri = null;
                return null;
            }
            File file = new File(
                    dir,
                    createUniqueFileName(".jpg")
            );
            currentPhotoPath = file.getAbsolutePath();
            imageUri = FileProvider.getUriForFile(
                    context,
                    "mobi.valremex.provider",
                    file
            );
        }
        // Returns the same value just stored in imageUri.
        return imageUri;
    }
}
