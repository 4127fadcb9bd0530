/*
 * Finishes a profile photo upload. A reply that carries a flash value counts as success: the flash
 * text is shown, the profile provider is cleared, the signed-in user's registry entry is reloaded,
 * success is logged, a flag is stored and a local success intent is broadcast. A reply without
 * flash, a reply that is not JSON and a transport error all show one fixed string and log a
 * failure with a short cause. Only the last two record the exception to Crashlytics, and only the
 * transport error broadcasts the local error intent.
 */
package mobi.valremex.util.uploadservice;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.support.AnalyticsLogger;

import imageupload.ScaledImageUploadService;

import mobi.valremex.app.CoreApplication;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ProfilePhotoUploadService extends ScaledImageUploadService {
    @Override
    public void onUploadCompleted(String serverResponseCode, String serverResponseMessage, Bundle uploadInfo) {
        super.onUploadCompleted(serverResponseCode, serverResponseMessage, uploadInfo);
        try {
            JSONObject jsonObject = new JSONObject(serverResponseMessage);
            // The success test is whether flash is present, not a success field. A reply of
            // {"flash":null} takes the failure branch.
            if (!jsonObject.isNull("flash")) {
                showToastOnUiThread(jsonObject.optString("flash"));
                CoreApplication.getInstance().getProfileProvider().clear();
                String userId = CoreApplication.getInstance().getUserAuthenticationData().getUserId();
                CoreApplication.getInstance().getProfileRegistry().getEntry(userId, null).reload();
                AnalyticsLogger.logPhotoSendSuccess("Phone");
                CoreApplication.getInstance().getUserAuthenticationData().putBoolean("photo_upload_success", true);
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("mobi.valremex.photo.UPLOAD_SUCCESS"));
            } else {
                showToastOnUiThread(getString(2132017176));
                AnalyticsLogger.logPhotoSendFail("Phone", "No Flash");
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            showToastOnUiThread(getString(2132017176));
            AnalyticsLogger.logPhotoSendFail("Phone", "Invalid JSON response");
        }
    }

    @Override
    public void onUploadError(String serverResponseCode, Exception exception, Bundle uploadInfo) {
        super.onUploadError(serverResponseCode, exception, uploadInfo);
        FirebaseCrashlytics.getInstance().recordException(exception);
        showToastOnUiThread(getString(2132017176));
        // The cause logged is the exception's full class name, for example
        // java.net.SocketTimeoutException.
        AnalyticsLogger.logPhotoSendFail("Phone", exception.getClass().getName());
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("mobi.valremex.photo.UPLOAD_ERROR"));
    }
}
