/*
 * Handles the upload-token reply for an audio message. The upload starts only when the reply has a
 * non-empty token, hash and URL and the AudioTokenCallback holds a non-empty userId. It is a
 * multipart upload of the recorded Uri through FileUploadService, with AudioUploadService as the
 * service class. Otherwise the reply is handed unchanged to the RecordingResultCallback kept by
 * AudioTokenCallback.
 */
package app.chat.media;

import android.os.Bundle;
import android.text.TextUtils;

import mobi.valremex.util.uploadservice.AudioUploadService;

import org.json.JSONObject;

import tr.com.pelmelin.support.uploadmanager.FileUploadService;

import app.core2.AppUtils;
import network.ApiRequests;

public class AudioUploadCallback implements ApiRequests.ResponseListener2 {
    public final AudioTokenCallback audioTokenCallback;

    public AudioUploadCallback(AudioTokenCallback AudioTokenCallback) {
        this.audioTokenCallback = AudioTokenCallback;
    }

    @Override
    public void onResponse(Object obj, boolean z, boolean z2) {
        JSONObject json = (JSONObject) obj;
        // optString yields an empty string for a missing key, so an absent field fails the isEmpty
        // checks below instead of throwing.
        String token = json.optString("upload_token");
        String hash = json.optString("upload_hash");
        String url = json.optString("upload_url");

        if (!TextUtils.isEmpty(this.audioTokenCallback.userId) && !TextUtils.isEmpty(hash) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(url)) {
            Bundle args = new Bundle();
            args.putString("upload_token", token);
            args.putString("userId", this.audioTokenCallback.userId);
            args.putString("upload_hash", hash);
            args.putString("targetId", this.audioTokenCallback.targetId);
            // Always appends with "?". For version V this gives
            // <url>?app_type=android&version=V&app_name=valremex.
            String uploadUrl = url + "?app_type=android&version=" + AppUtils.getVersion() + "&app_name=valremex";
            AudioTokenCallback tokenCallback = this.audioTokenCallback;
            FileUploadService.uploadFile(tokenCallback.context, tokenCallback.uri, "multipart/form-data", uploadUrl, "audio", args, null, null, 300000L, AudioUploadService.class);
            return;
        }
        // Reached when any of the four values is empty; the callback gets the token reply itself,
        // not a built failure object.
        this.audioTokenCallback.callback.onResult(json);
    }
}
