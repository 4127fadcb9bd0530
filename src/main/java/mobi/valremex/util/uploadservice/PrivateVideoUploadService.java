/*
 * Finishes a private video upload. When the reply's success is true, it clears the recovered
 * private story, broadcasts a local success intent and stores a flag in the user authentication
 * data. Otherwise it toasts the server's flash text or a fixed string. Transport errors toast the
 * same string and broadcast a local error intent; a reply whose success is false broadcasts
 * nothing. The preview bitmap is a small video thumbnail of the local file.
 */
package mobi.valremex.util.uploadservice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.story.PrivateStoryManager;

import imageupload.ImageUploadService;

import mobi.valremex.app.CoreApplication;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PrivateVideoUploadService extends ImageUploadService {

    @Override
    public void onUploadCompleted(String serverResponseCode, String serverResponseMessage, Bundle uploadInfo) {
        super.onUploadCompleted(serverResponseCode, serverResponseMessage, uploadInfo);
        try {
            JSONObject jsonObject = new JSONObject(serverResponseMessage);
            if (jsonObject.optBoolean("success")) {
                // The recovered story is cleared only after the server confirms success, so a
                // failed upload leaves it in place.
                PrivateStoryManager.getInstance(this).clearRecoveredStory();
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("mobi.valremex.story.UPLOAD_SUCCESS"));
                CoreApplication.getInstance().getUserAuthenticationData().putBoolean("private_video_upload_success", true);
            } else {
                // optString returns an empty string for a missing key, so an absent flash takes
                // the fixed-string branch.
                if (!TextUtils.isEmpty(jsonObject.optString("flash"))) {
                    showToastOnUiThread(jsonObject.optString("flash"));
                } else {
                    showToastOnUiThread(getString(2132017176));
                }

            }
        } catch (JSONException e) {
            showToastOnUiThread(getString(2132017176));
        }
    }

    @Override
    public void showFailureMessage() {

    }

    @Override
    public void onUploadError(String serverResponseCode, Exception exception, Bundle uploadInfo) {
        super.onUploadError(serverResponseCode, exception, uploadInfo);
        showToastOnUiThread(getString(2132017176));
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("mobi.valremex.story.UPLOAD_ERROR"));
    }

    @Override
    public Bitmap loadBitmap(Uri fileUri) {
        // The file is read by its Uri path, so this depends on a file Uri. createVideoThumbnail
        // returns null when no frame can be decoded.
        return ThumbnailUtils.createVideoThumbnail(
                fileUri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
    }
}
