/*
 * Handles the reply to a scaled image upload. It toasts any server flash text and logs an
 * analytics success or failure event. Unparseable replies and transport errors are both recorded
 * to Crashlytics, shown with one fixed string resource and logged as failures. showFailureMessage
 * is overridden with an empty body.
 */
package mobi.valremex.util.uploadservice;

import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.support.AnalyticsLogger;

import imageupload.ScaledImageUploadService;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePhotoUploadService extends ScaledImageUploadService {

    @Override
    public void onUploadCompleted(String serverResponseCode, String serverResponseMessage, Bundle uploadInfo) {
        super.onUploadCompleted(serverResponseCode, serverResponseMessage, uploadInfo);
        try {
            JSONObject jsonObject = new JSONObject(serverResponseMessage);
            // isNull is true for a missing key or a JSON null, so the flash toast appears on
            // success and failure alike whenever the server sends a value.
            if (!jsonObject.isNull("flash")) {
                showToastOnUiThread(jsonObject.optString("flash"));
            }

            boolean showMessage = jsonObject.optBoolean("success");
            // Success accepts a boolean true or the number 1. optBoolean parses only booleans and
            // the strings "true"/"false", so {"success":1} gives false there and is caught by the
            // optInt check.
            if (showMessage || jsonObject.optInt("success") == 1) {
                AnalyticsLogger.logMessageSendSuccess();
            } else {
                AnalyticsLogger.logMessageSendFailNull();
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            showToastOnUiThread(getString(2132017176));
            AnalyticsLogger.logMessageSendFailNull();
        }
    }

    @Override
    public void showFailureMessage() {

    }

    @Override
    public void onUploadError(String serverResponseCode, Exception exception, Bundle uploadInfo) {
        super.onUploadError(serverResponseCode, exception, uploadInfo);
        FirebaseCrashlytics.getInstance().recordException(exception);
        showToastOnUiThread(getString(2132017176));
        AnalyticsLogger.logMessageSendFailNull();
    }
}
