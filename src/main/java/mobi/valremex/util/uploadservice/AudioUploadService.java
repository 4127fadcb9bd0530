/*
 * Upload service that reports the result of an upload through toasts, leaving the transfer to
 * ImageUploadService. A completed upload is checked for a JSON success flag. A failure shows
 * either the server's flash text with its reason or a fixed string resource, and transport errors
 * show the same fixed string. No preview bitmap is supplied for the file.
 */
package mobi.valremex.util.uploadservice;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import imageupload.ImageUploadService;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioUploadService extends ImageUploadService {

    @Override
    public void onUploadCompleted(String serverResponseCode, String serverResponseMessage, Bundle uploadInfo) {
        super.onUploadCompleted(serverResponseCode, serverResponseMessage, uploadInfo);
        try {
            JSONObject jsonObject = new JSONObject(serverResponseMessage);
            // optBoolean gives false when the key is missing or not a boolean, so a reply without
            // "success" counts as a failure. For example, {"success":false,"flash":"Too
            // long","reason":"size"} shows "Too long reason: size".
            if (!jsonObject.optBoolean("success")) {
                if (!TextUtils.isEmpty(jsonObject.optString("flash"))) {
                    showToastOnUiThread(jsonObject.optString("flash") + " reason: " + jsonObject.optString("reason"));
                } else {
                    showToastOnUiThread(getString(2132017271));
                }
            }
        } catch (JSONException e) {
            showToastOnUiThread(getString(2132017271));
        }
    }

    @Override
    public void onUploadError(String serverResponseCode, Exception exception, Bundle uploadInfo) {
        super.onUploadError(serverResponseCode, exception, uploadInfo);
        showToastOnUiThread(getString(2132017271));
    }

    @Override
    public Bitmap loadBitmap(Uri fileUri) {
        return null;
    }

}
