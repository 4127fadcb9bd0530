/*
 * Decides, from the server's reply to the can-send-audio check, whether an audio upload goes
 * ahead. A reply without a true "success" goes straight to the RecordingResultCallback. Otherwise
 * an upload token is requested for targetId, with this object wrapped in an AudioUploadCallback;
 * that callback later reads the context, URI and ids held here to start the upload.
 */
package app.chat.media;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import media.RecordingResultCallback;

import org.json.JSONObject;

import network.ApiClient2;
import network.ApiRequests;

public class AudioTokenCallback implements ApiRequests.ResponseListener2 {
    public final Context context;
    public final RecordingResultCallback callback;
    public final String targetId;
    public final String userId;
    public final Uri uri;

    public AudioTokenCallback(RecordingResultCallback callback, String targetId, String userId, Context context, Uri uri) {
        this.callback = callback;
        this.targetId = targetId;
        this.userId = userId;
        this.context = context;
        this.uri = uri;
    }

    @Override
    public void onResponse(Object obj, boolean z, boolean z2) {
        JSONObject json = (JSONObject) obj;
        // isNull is also true when the key is absent, so a reply lacking "success" is passed on
        // just like {"success":false}.
        if (json.isNull("success") || !json.optBoolean("success")) {
            this.callback.onResult(json);
            return;
        }
        Map<String, Object> params = new HashMap<>(1);
        params.put("targetId", this.targetId);
        // If the token request fails, callback receives a response with "success" set to false.
        ApiClient2.getClient().request(0, "android/get_audio_upload_token", params, new AudioUploadCallback(this), new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                }
                MediaUploadHelper.onAudioRequestFailed(AudioTokenCallback.this.callback);
            }
        });
    }
}
