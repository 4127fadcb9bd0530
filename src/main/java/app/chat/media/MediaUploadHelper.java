/*
 * Requests upload tokens from the server and turns each valid reply into a background upload
 * through FileUploadService, with one upload service class per kind of media. Each request is a
 * GET (Volley method 0). Audio replies go to AudioTokenCallback; the other replies go to a handle
 * method here. Each handle method reads upload_token, upload_hash and upload_url, adds app and
 * version query parameters, and shows a toast instead when "flash" is set or a field is empty.
 * Photo and story replies may carry a verify_email_dialog or candidate_dialog object; that dialog
 * is then shown on the main thread and no upload starts.
 */
package app.chat.media;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

import media.RecordingResultCallback;

import mobi.valremex.activities.nd.VerificationStatusActivity;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.nd.CandidateVerificationDialog;
import mobi.valremex.nd.NdOneButtonDialog;
import mobi.valremex.nd.NdStoryCaptureActivity;
import mobi.valremex.nd.VerifyEmailDialog;
import mobi.valremex.profile.edit.nd.NdEditMyProfileActivity;
import mobi.valremex.util.uploadservice.MessagePhotoUploadService;
import mobi.valremex.util.uploadservice.PrivateVideoUploadService;
import mobi.valremex.util.uploadservice.ProfilePhotoUploadService;
import mobi.valremex.util.uploadservice.SteppedRegisterPhotoUploadService;
import mobi.valremex.util.uploadservice.StoryUploadService;
import mobi.valremex.viewmodel.WhitelistedVerificationPhotoViewModel;

import app.support.AnalyticsLogger;
import prefs.UserPrefs;
import app.core2.AppUtils;
import network.ApiClient2;

import org.json.JSONObject;

import tr.com.pelmelin.support.uploadmanager.FileUploadService;

public abstract class MediaUploadHelper {
    /**
     * Called from the dismiss listener of a dialog built by createCandidateDialog or
     * createOneButtonDialog.
     */
    public interface DialogCallback {
        void onAction();
    }

    /**
     * With a non-null callback, handlePhotoToken calls exactly one of onEmailDialogShown,
     * onCandidateDialogShown or onSuccess per reply; onEmailVerified and onCandidateVerified come
     * later from the shown dialog's dismiss listener. onSuccess fires before the token fields are
     * checked, so it is also called when the upload then fails with a toast.
     */
    public interface PhotoUploadCallback {
        void onSuccess();
        void onEmailDialogShown();
        void onEmailVerified();
        void onCandidateDialogShown();
        void onCandidateVerified();
    }

    /**
     * handleStoryToken calls these in the same order as handlePhotoToken calls
     * PhotoUploadCallback.
     */
    public interface StoryUploadCallback {
        void onSuccess();
        void onEmailDialogShown();
        void onEmailVerified();
        void onCandidateDialogShown();
        void onCandidateVerified();
    }

    /**
     * Only records the error with Crashlytics; requestStoryToken's error lambda shows the toast,
     * and the StoryUploadCallback is not called.
     */
    public static void onStoryTokenError(VolleyError error) {
        FirebaseCrashlytics.getInstance().recordException(error);
    }

    /**
     * Appends the HTTP status when Volley has a network response, so a 404 logs "Network Error
     * 404"; an error without a response logs plain "Network Error".
     */
    public static void logPhotoTokenError(VolleyError error) {
        String errorMessage = "";
        if (error.networkResponse != null) {
            errorMessage = " " + error.networkResponse.statusCode;
        }
        AnalyticsLogger.logPhotoSendFail("Phone", "Network Error" + errorMessage);
    }

    /**
     * Asks whether audio may be sent to targetId. AudioTokenCallback and AudioUploadCallback
     * either start the upload or pass the server response to callback. An error on this first
     * request reaches callback as a response with "success" set to false.
     */
    public static void checkCanSendAudio(Context context, Uri uri, String userId, String targetId, RecordingResultCallback callback) {
        // targetId travels in the path here, but as a "targetId" parameter in the token request
        // that AudioTokenCallback sends next.
        ApiClient2.getClient().request(0, "android/can_send_audio/" + targetId, null, new AudioTokenCallback(callback, targetId, userId, context, uri), new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                String.valueOf(error);
                onAudioRequestFailed(callback);
            }
        });
    }

    /**
     * Hands callback the result of an audio request that failed: a response with "success" set
     * to false.
     */
    static void onAudioRequestFailed(RecordingResultCallback callback) {
        // The callback receives the JSON {"success":false}, the same shape AudioTokenCallback's
        // success check treats as a refusal.
        Map<String, Object> result = new HashMap<>(1);
        result.put("success", false);
        callback.onResult(new JSONObject(result));
    }

    /**
     * The token request sends no parameters; photoUri and the flags ride along in the lambda. On a
     * network error the failure is logged and a toast shown, but callback is not called.
     */
    public static void requestPhotoToken(FragmentManager fragmentManager, Context context, Uri photoUri, boolean setAsProfile, boolean isRegistration, PhotoUploadCallback callback) {
        ApiClient2.getClient().request(0, "android/get_photo_upload_token", null,
                (response, isError, result) -> handlePhotoToken(callback, fragmentManager, context, setAsProfile, photoUri, isRegistration, (JSONObject) response, isError, result),
                error -> {
                    logPhotoTokenError(error);
                    AppUtils.showToast(context, 2132017176, true);
                });
    }

    /**
     * The token request sends no parameters; description, flags, source and the Uri only ride
     * along in the lambda. A network error is recorded and toasted without calling callback.
     */
    public static void requestStoryToken(FragmentManager fragmentManager, Context context, Uri videoUri, String description, boolean isPrivate, int mediaType, String source, StoryUploadCallback callback) {
        ApiClient2.getClient().request(0, "android/get_story_upload_token", null,
                (response, isError, result) -> handleStoryToken(callback, fragmentManager, context, description, isPrivate, mediaType, source, videoUri, (JSONObject) response, isError, result),
                error -> {
                    onStoryTokenError(error);
                    AppUtils.showToast(context, 2132017176, true);
                });
    }

    /**
     * The "message" flag and target_id ask for a chat-photo token; params travel untouched to
     * handleMessagePhotoToken, which copies its ids into the upload.
     */
    public static void requestMessagePhotoToken(Context context, MessageUploadParams params) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("message", "1");
        requestParams.put("target_id", params.getTargetId());
        
        ApiClient2.getClient().request(0, "android/get_photo_upload_token", requestParams,
                (response, isError, result) -> handleMessagePhotoToken(context, params, (JSONObject) response, isError, result),
                error -> {
                    logMessagePhotoError(error);
                    AppUtils.showToast(context, 2132017176, true);
                });
    }

    /**
     * Unlike the chat-photo request, the receiver goes under the key "targetId". A network error
     * only shows the generic toast, with no analytics or Crashlytics call.
     */
    public static void requestPrivateVideoToken(Context context, PrivateStoryUploadParams params) {
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("targetId", params.getTargetId());
        
        ApiClient2.getClient().request(0, "android/get_private_video_upload_token", requestParams,
                (response, isError, result) -> handlePrivateVideoToken(context, params, (JSONObject) response, isError, result),
                new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                }
                AppUtils.showToast(context, 2132017176, true);
            }
        });
    }

    /**
     * Only a dialogType of exactly "gesture_verification_dialog" gives the candidate dialog; any
     * other value, or a missing key (read as ""), gives the one-button dialog. The dialog is built
     * on the calling thread, but its show is posted to the main looper, so it runs on the main
     * thread in a later message.
     */
    public static void showVerificationDialog(JSONObject data, FragmentManager fragmentManager, Context context, DialogCallback callback) {
        DialogFragment dialog;
        if (data.optString("dialogType").equals("gesture_verification_dialog")) {
            dialog = createCandidateDialog(data, callback);
        } else {
            dialog = createOneButtonDialog(data, context, callback);
        }
        
        new Handler(Looper.getMainLooper()).post(() -> showDialog(dialog, fragmentManager));
    }

    /**
     * Each text comes from one key of data, and a missing key gives an empty string rather than
     * null. The show is posted to the main looper, as in showVerificationDialog.
     */
    public static void showVerifyEmailDialog(FragmentManager fragmentManager, JSONObject data, VerifyEmailDialog.DismissCallback callback) {
        DialogFragment dialog = VerifyEmailDialog.Builder.create()
                .setImageUrl(data.optString("imageUrl"))
                .setTitle(data.optString("title"))
                .setDescription(data.optString("description"))
                .setEmailAddressTitle(data.optString("emailAddressTitle"))
                .setEmailAddress(data.optString("email"))
                .setEmailButtonText(data.optString("changeEmailButtonText"))
                .setResendButtonText(data.optString("resendButtonText"))
                .setFooterText(data.optString("footer"))
                .setDismissListener(callback)
                .build();

        new Handler(Looper.getMainLooper()).post(() -> showDialogAlt(dialog, fragmentManager));
    }

    public static DialogFragment createCandidateDialog(JSONObject data, DialogCallback callback) {
        // The view model is built from the whole candidate_dialog object; dismissing the dialog
        // calls callback.onAction.
        WhitelistedVerificationPhotoViewModel viewModel = new WhitelistedVerificationPhotoViewModel(data);
        return new CandidateVerificationDialog.CandidateVerificationDialogBuilder()
                .setViewModel(viewModel)
                .setDismissListener(callback::onAction)
                .build();
    }

    public static DialogFragment createOneButtonDialog(JSONObject data, Context context, DialogCallback callback) {
        // The user's id and name are read now, at build time, and captured by the addPhoto button
        // listener.
        UserPrefs userPrefs = CoreApplication.getInstance().getUserAuthenticationData();
        NdOneButtonDialog.NdOneButtonDialogBuilder builder = new NdOneButtonDialog.NdOneButtonDialogBuilder()
                .setTitle(data.optString("title"))
                .setImageUrl(data.optString("imageUrl"))
                .setDescription(data.optString("subtitle"))
                .setButtonText(data.optString("footer"))
                .setDismissOnButtonClick(true)
                .setDismissListener(callback::onAction)
                .setFooterText(data.optString("buttonTitle"));

        // "close", an unknown action or a missing key (read as "") leaves the button without a
        // listener; setDismissOnButtonClick(true) still applies to it.
        String action = data.optString("buttonAction");
        switch (action) {
            case "addPhoto":
                builder.setButtonListener(() -> openProfilePhotoEditor(context, userPrefs));
                break;
            case "addStory":
                builder.setButtonListener(() -> openStoryCapture(context));
                break;
            case "verifyPhone":
                builder.setButtonListener(() -> openVerificationStatus(context, data));
                break;
            case "close":
                break;
        }

        return builder.build();
    }

    /**
     * If show throws, for example after the host's state is saved, the dialog is added by a
     * transaction committed with state loss allowed. If that also fails, the throwable goes to
     * Crashlytics and no dialog appears. Both show methods use the tag "BWD".
     */
    public static void showDialog(DialogFragment dialog, FragmentManager fragmentManager) {
        try {
            dialog.show(fragmentManager, "BWD");
        } catch (Exception e) {
            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(dialog, "BWD");
                transaction.commitAllowingStateLoss();
            } catch (Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        }
    }

    /**
     * Same steps as showDialog; showVerifyEmailDialog uses this one.
     */
    public static void showDialogAlt(DialogFragment dialog, FragmentManager fragmentManager) {
        try {
            dialog.show(fragmentManager, "BWD");
        } catch (Exception e) {
            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(dialog, "BWD");
                transaction.commitAllowingStateLoss();
            } catch (Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        }
    }

    /**
     * Order matters: an email dialog wins over a candidate dialog, and either one returns before
     * onSuccess and before any upload. A reply carrying both dialogs therefore shows only the
     * email dialog.
     */
    public static void handlePhotoToken(PhotoUploadCallback callback, FragmentManager fragmentManager, Context context, boolean setAsProfile, Uri photoUri, boolean isRegistration, JSONObject result, boolean isError, boolean isComplete) {
        String uploadToken = result.optString("upload_token");
        String uploadHash = result.optString("upload_hash");
        String userId = result.optString("user_id");
        String objectId = result.optString("object_id");
        String source = result.optString("source");
        String baseUrl = result.optString("upload_url");
        // A non-empty flash blocks the upload even when every token field is present, and becomes
        // the toast text.
        String errorMessage = result.optString("flash");

        JSONObject emailDialog = result.optJSONObject("verify_email_dialog");
        if (emailDialog != null) {
            callback.onEmailDialogShown();
            showVerifyEmailDialog(fragmentManager, emailDialog, () -> {
                callback.onEmailVerified();
            });
            return;
        }

        JSONObject candidateDialog = result.optJSONObject("candidate_dialog");
        if (candidateDialog != null) {
            callback.onCandidateDialogShown();
            showVerificationDialog(candidateDialog, fragmentManager, context, () -> {
                callback.onCandidateVerified();
            });
            return;
        }

        if (callback != null) {
            callback.onSuccess();
        }

        if (TextUtils.isEmpty(errorMessage) && 
            !TextUtils.isEmpty(uploadToken) && 
            !TextUtils.isEmpty(uploadHash) && 
            !TextUtils.isEmpty(userId) && 
            !TextUtils.isEmpty(objectId) && 
            !TextUtils.isEmpty(source) && 
            !TextUtils.isEmpty(baseUrl)) {
            
            Bundle uploadParams = new Bundle();
            uploadParams.putString("upload_token", uploadToken);
            uploadParams.putString("upload_hash", uploadHash);
            uploadParams.putString("user_id", userId);
            uploadParams.putString("object_id", objectId);
            uploadParams.putString("source", source);
            
            // set_profile is only added when true; otherwise the key is absent rather than
            // "false".
            if (setAsProfile) {
                uploadParams.putString("set_profile", "true");
            }
            
            String appType = "android";
            String version = AppUtils.getVersion();
            // With version V and orientation 6 the URL becomes
            // <url>?app_type=android&version=V&orientation=6; the same orientation is also sent as
            // a form field.
            String uploadUrl = baseUrl + "?app_type=" + appType + "&version=" + version + "&orientation=";
            int orientation = ImageFileUtils.getExifOrientation(context, photoUri);
            uploadUrl = uploadUrl + orientation;
            uploadParams.putString("orientation", String.valueOf(orientation));
            
            // Registration uploads go to SteppedRegisterPhotoUploadService and all others to
            // ProfilePhotoUploadService; the other upload arguments are the same.
            if (isRegistration) {
                FileUploadService.uploadFile(context, photoUri, "image/*", uploadUrl, "image", uploadParams, null, null, SteppedRegisterPhotoUploadService.class);
            } else {
                FileUploadService.uploadFile(context, photoUri, "image/*", uploadUrl, "image", uploadParams, null, null, ProfilePhotoUploadService.class);
            }
        } else {
            // Logged as "Invalid Token" whether the cause was a flash message or an empty field.
            AnalyticsLogger.logPhotoSendFail("Phone", "Invalid Token");
            if (TextUtils.isEmpty(errorMessage)) {
                Toast.makeText(context, 2132017176, 1).show();
            } else {
                Toast.makeText(context, errorMessage, 1).show();
            }
        }
    }

    /**
     * Builds the same message as logPhotoTokenError, e.g. "Network Error 500".
     */
    public static void logMessagePhotoError(VolleyError error) {
        String errorMessage = "";
        if (error.networkResponse != null) {
            errorMessage = " " + error.networkResponse.statusCode;
        }
        AnalyticsLogger.logPhotoSendFail("Phone", "Network Error" + errorMessage);
    }

    /**
     * Needs an empty flash and a non-empty hash, token and URL. Unlike the profile path, there is
     * no user_id or object_id check and no dialog handling. The ids and support flag come from
     * params, with the flag sent as "true" or "false".
     */
    public static void handleMessagePhotoToken(Context context, MessageUploadParams params, JSONObject response, boolean isError, boolean isComplete) {
        String uploadHash = response.optString("upload_hash");
        String uploadToken = response.optString("upload_token");
        String errorMessage = response.optString("flash");
        String baseUrl = response.optString("upload_url");
        
        if (TextUtils.isEmpty(errorMessage) && !TextUtils.isEmpty(uploadToken) && !TextUtils.isEmpty(uploadHash) && !TextUtils.isEmpty(baseUrl)) {
            Bundle extras = new Bundle();
            extras.putString("upload_hash", uploadHash);
            extras.putString("upload_token", uploadToken);
            extras.putString("conversation_id", params.getConversationId());
            extras.putString("from_id", params.getSourceId());
            extras.putString("to_id", params.getTargetId());
            extras.putString("is_support_request", Boolean.toString(params.isSupportRequest()));
            
            String appType = "android";
            String version = AppUtils.getVersion();
            // Built like the profile photo URL: <url>?app_type=android&version=V&orientation=N,
            // with N also sent as the orientation field.
            String uploadUrl = baseUrl + "?app_type=" + appType + "&version=" + version + "&orientation=";
            int orientation = ImageFileUtils.getExifOrientation(context, params.getPhotoUri());
            uploadUrl = uploadUrl + orientation;
            extras.putString("orientation", String.valueOf(orientation));
            
            String mimeType = "image/*";
            FileUploadService.uploadFile(context, params.getPhotoUri(), mimeType, uploadUrl, "image", extras, null, null, MessagePhotoUploadService.class);
        } else {
            AnalyticsLogger.logPhotoSendFail("Phone", "Invalid Token");
            if (TextUtils.isEmpty(errorMessage)) {
                Toast.makeText(context, 2132017176, 1).show();
            } else {
                Toast.makeText(context, errorMessage, 1).show();
            }
        }
    }

    /**
     * Requires an empty flash and a non-empty token, hash, user_id and URL. On failure only a
     * toast is shown; unlike the photo paths, nothing goes to analytics.
     */
    public static void handlePrivateVideoToken(Context context, PrivateStoryUploadParams params, JSONObject response, boolean isError, boolean isComplete) {
        String uploadToken = response.optString("upload_token");
        String uploadHash = response.optString("upload_hash");
        String userId = response.optString("user_id");
        String baseUrl = response.optString("upload_url");
        String errorMessage = response.optString("flash");

        if (TextUtils.isEmpty(errorMessage) && 
            !TextUtils.isEmpty(uploadToken) && 
            !TextUtils.isEmpty(uploadHash) && 
            !TextUtils.isEmpty(userId) && 
            !TextUtils.isEmpty(baseUrl)) {
            
            Bundle uploadParams = new Bundle();
            uploadParams.putString("upload_token", uploadToken);
            uploadParams.putString("upload_hash", uploadHash);
            uploadParams.putString("userId", userId);
            uploadParams.putString("description", params.getDescription());
            // isLocked and is_support_request are sent as the strings "true" or "false".
            uploadParams.putString("isLocked", String.valueOf(params.isLockedStory()));
            uploadParams.putString("price", String.valueOf(params.getStoryPrice()));
            uploadParams.putString("targetId", params.getTargetId());
            uploadParams.putString("conversation_id", params.getConversationId());
            uploadParams.putString("is_support_request", Boolean.toString(params.isSupportRequest()));
            
            String appType = "android";
            String version = AppUtils.getVersion();
            String uploadUrl;
            // This is the only path that copes with an upload_url that already has a query.
            // "<url>?a=1" becomes "<url>?a=1&app_type=android&version=V&app_name=valremex".
            if (!baseUrl.contains("?")) {
                uploadUrl = baseUrl + "?app_type=" + appType + "&version=" + version + "&app_name=valremex";
            } else {
                uploadUrl = baseUrl + "&app_type=" + appType + "&version=" + version + "&app_name=valremex";
            }
            
            // This second Bundle carries the receiver id under "userId". It goes in a different
            // argument slot from uploadParams, whose "userId" is the user_id from the reply.
            Bundle extras = new Bundle();
            extras.putString("userId", params.getTargetId());
            
            String mimeType = "video/*";
            FileUploadService.uploadFile(context, params.getVideoUri(), mimeType, uploadUrl, "video", uploadParams, null, extras, 300000L, PrivateVideoUploadService.class);
        } else {
            if (TextUtils.isEmpty(errorMessage)) {
                AppUtils.showToast(context, 2132017176, true);
            } else {
                AppUtils.showToast(context, errorMessage, true);
            }
        }
    }

    /**
     * Follows handlePhotoToken's order: email dialog, then candidate dialog, then onSuccess, then
     * the token check. onSuccess therefore also runs when the upload then fails with a toast.
     */
    public static void handleStoryToken(StoryUploadCallback callback, FragmentManager fragmentManager, Context context, String description, boolean isPrivate, int mediaType, String source, Uri videoUri, JSONObject response, boolean isError, boolean isComplete) {
        String uploadToken = response.optString("upload_token");
        String uploadHash = response.optString("upload_hash");
        String userId = response.optString("user_id");
        String baseUrl = response.optString("upload_url");
        String errorMessage = response.optString("flash");

        JSONObject emailDialog = response.optJSONObject("verify_email_dialog");
        if (emailDialog != null) {
            callback.onEmailDialogShown();
            showVerifyEmailDialog(fragmentManager, emailDialog, () -> {
                callback.onEmailVerified();
            });
            return;
        }

        JSONObject candidateDialog = response.optJSONObject("candidate_dialog");
        if (candidateDialog != null) {
            callback.onCandidateDialogShown();
            showVerificationDialog(candidateDialog, fragmentManager, context, () -> {
                callback.onCandidateVerified();
            });
            return;
        }

        callback.onSuccess();

        if (TextUtils.isEmpty(errorMessage) && 
            !TextUtils.isEmpty(uploadToken) && 
            !TextUtils.isEmpty(uploadHash) && 
            !TextUtils.isEmpty(userId) && 
            !TextUtils.isEmpty(baseUrl)) {
            
            Bundle uploadParams = new Bundle();
            uploadParams.putString("upload_token", uploadToken);
            uploadParams.putString("upload_hash", uploadHash);
            uploadParams.putString("userId", userId);
            uploadParams.putString("description", description);
            // isLocked carries isPrivate as "true" or "false", and story_source passes source
            // unchanged.
            uploadParams.putString("isLocked", String.valueOf(isPrivate));
            uploadParams.putString("price", String.valueOf(mediaType));
            uploadParams.putString("story_source", source);
            
            String appType = "android";
            String version = AppUtils.getVersion();
            // Always joined with "?", giving <url>?app_type=android&version=V followed by the
            // app_name parameter.
            String uploadUrl = baseUrl + "?app_type=" + appType + "&version=" + version + "&app_name=valremex";
            
            String mimeType = "video/*";
            FileUploadService.uploadFile(context, videoUri, mimeType, uploadUrl, "video", uploadParams, null, null, 300000L, StoryUploadService.class);
        } else {
            if (TextUtils.isEmpty(errorMessage)) {
                AppUtils.showToast(context, 2132017176, true);
            } else {
                AppUtils.showToast(context, errorMessage, true);
            }
        }
    }

    public static void openProfilePhotoEditor(Context context, UserPrefs userPrefs) {
        // Passes the id and name captured in createOneButtonDialog, together with the
        // "COMMAND_OPEN_UPLOAD_PHOTO_DIALOG" command, to NdEditMyProfileActivity.launch.
        NdEditMyProfileActivity.launch(context, userPrefs.getUserId(), userPrefs.getUsername(), "COMMAND_OPEN_UPLOAD_PHOTO_DIALOG");
    }

    /**
     * Starts the story capture screen with no data from the dialog.
     */
    public static void openStoryCapture(Context context) {
        NdStoryCaptureActivity.start(context);
    }

    public static void openVerificationStatus(Context context, JSONObject data) {
        // The phone number comes from the dialog data's "phone" key, an empty string if absent;
        // the context passes through AppUtils.unwrapContext before the activity starts.
        VerificationStatusActivity.startForPhoneVerification(AppUtils.unwrapContext(context), data.optString("phone"));
    }
}
