/*
 * Finishes a story upload. When the reply's success is true, it clears the recovered story Uri,
 * broadcasts a local success intent and stores a flag read as showing a success dialog. A false
 * success toasts the server's flash text, or a fixed string when flash is empty. Unparseable
 * replies log the raw body and the exception to Crashlytics. Transport errors toast, record the
 * exception and broadcast a local error intent. The preview bitmap is a small video thumbnail of
 * the local file.
 */
package mobi.valremex.util.uploadservice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.story.StoryManager;

import imageupload.ImageUploadService;

import mobi.valremex.app.CoreApplication;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class StoryUploadService extends ImageUploadService {

    @Override
    public void onUploadCompleted(String serverResponseCode, String serverResponseMessage, Bundle uploadInfo) {
        super.onUploadCompleted(serverResponseCode, serverResponseMessage, uploadInfo);
        try {
            JSONObject jsonObject = new JSONObject(serverResponseMessage);
            if (jsonObject.optBoolean("success")) {
                StoryManager.getInstance(this).clearRecoveredUri();
                // This is the same action string the private video service broadcasts, so a
                // receiver for it cannot tell which upload succeeded.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("mobi.valremex.story.UPLOAD_SUCCESS"));
                CoreApplication.getInstance().getUserAuthenticationData().putBoolean("show_story_upload_success_dialog", true);
            } else {
                if (!TextUtils.isEmpty(jsonObject.optString("flash"))) {
                    showToastOnUiThread(jsonObject.optString("flash"));
                } else {
                    showToastOnUiThread(getString(2132017176));
                }
            }
        } catch (JSONException e) {
            // The raw body is logged before the exception is recorded, so the Crashlytics report
            // carries the reply that failed to parse.
            FirebaseCrashlytics.getInstance().log(serverResponseMessage);
            FirebaseCrashlytics.getInstance().recordException(e);
            showToastOnUiThread(getString(2132017176));
        }
    }

    @Override
    public void onUploadError(String serverResponseCode, Exception exception, Bundle uploadInfo) {
        super.onUploadError(serverResponseCode, exception, uploadInfo);
        showToastOnUiThread(getString(2132017176));
        FirebaseCrashlytics.getInstance().recordException(exception);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("mobi.valremex.story.UPLOAD_ERROR"));
    }

    @Override
    public Bitmap loadBitmap(Uri fileUri) {
        // Uses the Uri path as a file path, and returns null when no frame can be decoded.
        return ThumbnailUtils.createVideoThumbnail(
                fileUri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
    }
}
