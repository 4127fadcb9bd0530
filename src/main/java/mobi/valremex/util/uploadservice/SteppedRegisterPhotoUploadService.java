/*
 * Finishes a scaled photo upload and only reports the result. As in the profile photo service, a
 * reply with a flash value counts as success, but here the flash text is not shown and no state
 * changes: the success is only logged. A missing flash, an unparseable reply and a transport error
 * each show one fixed string and log a failure with a cause.
 */
package mobi.valremex.util.uploadservice;

import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.support.AnalyticsLogger;

import imageupload.ScaledImageUploadService;

import org.json.JSONException;
import org.json.JSONObject;

public class SteppedRegisterPhotoUploadService extends ScaledImageUploadService {
    @Override
    public void onUploadCompleted(String serverResponseCode, String serverResponseMessage, Bundle uploadInfo) {
        super.onUploadCompleted(serverResponseCode, serverResponseMessage, uploadInfo);
        try {
            JSONObject jsonObject = new JSONObject(serverResponseMessage);
            // A null or missing flash means failure, even when the reply holds other fields.
            if (!jsonObject.isNull("flash")) {
                AnalyticsLogger.logPhotoSendSuccess("Phone");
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
        // The failure cause is the exception's class name, so analytics groups transport errors by
        // exception type.
        AnalyticsLogger.logPhotoSendFail("Phone", exception.getClass().getName());
    }
}
