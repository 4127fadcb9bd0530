/*
 * Base activity that turns server-driven commands and API responses into dialogs and screen
 * launches. getCommandMap registers this activity as the handler for a set of command names, and
 * handleCommand dispatches each name to a builder method that reads its JSON payload with opt
 * getters, so missing keys become empty strings, false or 0. Some dialogs are shown directly and
 * others through runOnUiThread. Local broadcast receivers for story uploads, video call checks and
 * verification steps are registered in onResume and unregistered in onPause, each gated by an
 * overridable should-listen hook. When the activity is opened from a notification, onStart fetches
 * a dialog URL, and back navigation from the task root opens the main screen. Subclasses supply
 * state, toolbar and whitelisted-candidate behaviour through no-op hooks.
 */
package mobi.valremex.nd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.MessageComposeApi;
import api.RateDialogApi;
import api.VerificationApi;

import app.videochat.calls.CallFlowHelper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

import contract.MessageTarget;

import mobi.valremex.R;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.activities.nd.VerificationStatusActivity;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.captcha.CaptchaActivity;
import mobi.valremex.core.app.CoreWarehouseActivity;
import mobi.valremex.gift.historyList.GiftListHistoryActivity;
import mobi.valremex.messages.NdMessageView;
import mobi.valremex.profile.edit.nd.NdEditMyProfileActivity;
import mobi.valremex.story.nd.NdUserStoryFragmentCore;
import mobi.valremex.videochat.dialogs.nd.NdForceRateHardDialog;
import mobi.valremex.videochat.dialogs.nd.NdForceRateSoftDialog;
import mobi.valremex.videochat.dialogs.nd.NdGdprConsentDialog;
import mobi.valremex.viewmodel.WhitelistedVerificationPhotoViewModel;

import network.ApiClient2;
import network.ApiRequests.ResponseListener2;
import network.CommandHandler;

import org.json.JSONObject;

import prefs.UserPrefs;

import tr.com.pelmelin.videochat.VideoChatConfigurationManager;

import app.core2.AppUtils;
import app.core2.FeatureFlags;
import app.core2.JsonUtils;

public abstract class CoreActivity extends CoreWarehouseActivity implements CommandHandler {
    public final String className = getClass().getSimpleName();
    /**
     * Used by onStart for the notification's dialog URL. A call check starts only when
     * "have_call_waiting" is present and not JSON null, because isNull is true for both a missing
     * key and a null value.
     */
    public final ResponseListener2 callWaitingListener = new ResponseListener2() {

        public void handleResponse(JSONObject response, boolean cache, boolean lastAttempt) {
            if (!response.isNull("have_call_waiting")) {
                CallFlowHelper.checkCall2(getBaseContext());
            }
        }

        @Override
        public void onResponse(Object response, boolean cache, boolean lastAttempt) {
            handleResponse((JSONObject) response, cache, lastAttempt);
        }
    };
    /**
     * Discards every response; it is passed to fetches whose results are not needed, such as the
     * privacy policy callbacks.
     */
    public final ResponseListener2 jsonListener = (response, cache, lastAttempt) -> ignoreJsonResponse((JSONObject) response, cache, lastAttempt);
    /**
     * fromNotification and dialogJsonUrl are filled from intent extras in readIntentExtras and are
     * used by onStart and onBackPressed.
     */
    public boolean fromNotification;
    public String dialogJsonUrl;
    /**
     * Set to true by navigateToMain just before it starts the main screen.
     */
    public boolean exitToMain;
    /**
     * Null when the layout passed to setContentView has no R.id.toolbar view, so every reader must
     * check it.
     */
    @Nullable public Toolbar toolbar;
    /**
     * A CHECK_VIDEO_CALL broadcast starts a call check only when the user is in neither a video
     * chat nor a live stream.
     */
    public BroadcastReceiver videoCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!VideoChatConfigurationManager.getInstance().isUserInVideoChat() &&
                    !VideoChatConfigurationManager.getInstance().isUserInLiveStream())
                CallFlowHelper.checkCall2(context);
        }
    };

    /**
     * Story upload results arrive as local broadcasts and are forwarded to overridable methods:
     * success shows the approval dialog, and an error may trigger onWhitelistedCandidate.
     */
    public BroadcastReceiver uploadSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onUploadSuccess();
        }
    };
    public BroadcastReceiver uploadErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onStoryUploadError();
        }
    };
    /**
     * Asks the server for the next verification step whenever VERIFICATION_NEXT_STEP is broadcast;
     * the callback here ignores the response.
     */
    public BroadcastReceiver verificationStepReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VerificationApi.fetchNextVerificationStep(getWarehouse(CoreActivity.this),
                    (response, cache, lastAttempt) -> {
                    });
        }
    };

    /**
     * When this returns true, setContentView installs the toolbar as the action bar without
     * clearing its navigation icon or enabling home/up.
     */
    public boolean isToolbarCustom() {
        return false;
    }

    /**
     * Each show method uses its own fragment tag, which lets dialogs of different kinds be told
     * apart in the fragment manager.
     */
    private void showCandidateDialogFragment(DialogFragment dialogFragment) {
          showDialogWithTag(dialogFragment, "CandidateDialog");
    }

    private void showVerifyEmailDialogFragment(DialogFragment dialogFragment) {
        showDialogWithTag(dialogFragment, "VerifyEmailDialog");
    }

    /**
     * Reports the rating as "forcerate_closed" with value 0 and source "force", then dismisses the
     * hard dialog that started the chain.
     */
    public static void onForceRateClosed(NdForceRateHardDialog dialog) {
        RateDialogApi.submitRating("forcerate_closed",0, "force");
        dialog.dismiss();
    }
    /**
     * Second step of the force-rate flow. The hard dialog's listener opens this soft dialog, and
     * the soft dialog's listener closes the hard one through onForceRateClosed.
     */
    private void showForceRateSoftDialog(final NdForceRateHardDialog hardDialog) {
        NdForceRateSoftDialog softDialog = NdForceRateSoftDialog.newInstance("force");
        softDialog.setListener(() -> onForceRateClosed(hardDialog));
        showDialog(softDialog);
    }

    /**
     * The static no-op handlers from here on act as sinks for responses, callback results, errors
     * and gift dialog events whose content is dropped.
     */
    public static void ignoreJsonResponse(JSONObject jsonObject, boolean cache, boolean lastAttempt) {

    }

    public static void ignoreCallbackResult(JSONObject jsonObject, boolean cache, boolean lastAttempt) {

    }

    public static void onCallbackError(VolleyError e) {

    }

    public static ResponseListener2 getJsonListener(CoreActivity activity) {
        return activity.jsonListener;
    }

    public static ApiClient2 getWarehouse(CoreActivity activity) {
        return activity.getApiClient();
    }

    /**
     * Replays a server callback described under "callback" and returns at once when that key is
     * absent. The method is matched exactly, so "POST" is sent as POST, while "post" or a missing
     * value is sent as GET. The params object is turned into a string map, and both the result and
     * any error go to no-op handlers.
     */
    public static void handleCallback(JSONObject custom) {
        JSONObject js = custom.optJSONObject("callback");
        if (js == null) {
            return;
        }

        String url = js.optString("url");
        String method = js.optString("method");

        HashMap params = JsonUtils.toStringMap(js.optJSONObject("params"));

        ApiClient2.getInstance().sendRequest(
                method.equals("POST") ? Request.Method.POST : Request.Method.GET, url, params,
                (response, cache, lastAttempt) -> ignoreCallbackResult((JSONObject) response, cache, lastAttempt),
                false, e -> onCallbackError(e)
        );
    }

    public static void onGiftSentPrimary() {

    }

    public static void onGiftSentSecondary() {

    }

    public static void onGiftSentTertiary() {

    }

    public static void onGiftReceivedDismissed() {

    }

    private void openGiftHistory() {
        startActivity(new Intent(this, GiftListHistoryActivity.class));
    }

    /**
     * Shown with the "GLP" tag. showOneButtonDialog calls it through runOnUiThread.
     */
    private void showGlpDialog(NdOneButtonDialog.NdOneButtonDialogBuilder glpDialogBuilder) {
        DialogFragment dialog = glpDialogBuilder.build();
          showDialogWithTag(dialog, "GLP");
    }

    private void openProfilePhotoUpload(@NonNull UserPrefs authData) {
        NdEditMyProfileActivity.launch(
                this,
                authData.getUserId(),
                authData.getUsername(),
                "COMMAND_OPEN_UPLOAD_PHOTO_DIALOG"
        );
    }

    private void openStoryCapture() {
        NdStoryCaptureActivity.start(this);
    }

    /**
     * The phone number comes from the payload's "phone" key, and the launch goes through the host
     * activity that AppUtils resolves from this context.
     */
    private void openVerificationStatus(JSONObject custom) {
        VerificationStatusActivity.startForPhoneVerification(
                AppUtils.getHostActivity(this),
                custom.optString("phone")
        );
    }

    /**
     * The positive button sends a GET to "button_agree_callback". The negative button sends a GET
     * to "button_read_terms_callback" and also opens "link_terms" in the browser. Both responses
     * go to jsonListener and are dropped.
     */
    public final void showPrivacyPolicyDialog(JSONObject custom) {
        NdHorizontalTwoButtonsDialog.HorizontalTwoButtonsBuilder builder = new NdHorizontalTwoButtonsDialog.HorizontalTwoButtonsBuilder();
        builder.setTitle(custom.optString("header"))
                .setDescription(custom.optString("description"))
                .setPosButton(custom.optString("button_agree_text"))
                .setNegButton(custom.optString("button_read_terms_text"))
                .setListener(new NdHorizontalTwoButtonsDialog.ButtonListener() {
                    @Override
                    public void onPositiveClicked() {
                        ApiClient2.getInstance().fetchJson(Request.Method.GET, custom.optString("button_agree_callback"), null, jsonListener, null);
                    }

                    @Override
                    public void onNegativeClicked() {
                        ApiClient2.getInstance().fetchJson(Request.Method.GET, custom.optString("button_read_terms_callback"), null, jsonListener, null);
                        AppUtils.openUrl(CoreActivity.this, custom.optString("link_terms"));
                    }
                });

        showDialogWithTag(builder.build(), "PrivacyPolicyChange");
    }

    /**
     * A dialogType of "gesture_verification_dialog" selects the verification dialog; any other
     * value, including a missing one, selects the one-button action dialog. The dialog is built on
     * the caller's thread and only shown on the UI thread, so response callbacks running on other
     * threads can call this.
     */
    public final void showCandidateDialog(JSONObject custom) {
        DialogFragment dialog;
        if (custom.optString("dialogType").equals("gesture_verification_dialog")) {
            dialog = createCandidateVerificationDialog(custom);
        } else {
            dialog = createActionDialog(custom);
        }
        runOnUiThread(() -> showCandidateDialogFragment(dialog));
    }

    /**
     * Each builder field maps to one payload key, with "changeEmailButtonText" feeding the email
     * button. Showing is posted to the UI thread, like showCandidateDialog.
     */
    public final void showVerifyEmailDialog(JSONObject custom) {
        DialogFragment dialog;
        dialog = VerifyEmailDialog.Builder.create()
                .setImageUrl(custom.optString("imageUrl"))
                .setTitle(custom.optString("title"))
                .setDescription(custom.optString("description"))
                .setEmailAddressTitle(custom.optString("emailAddressTitle"))
                .setEmailAddress(custom.optString("email"))
                .setEmailButtonText(custom.optString("changeEmailButtonText"))
                .setResendButtonText(custom.optString("resendButtonText"))
                .setFooterText(custom.optString("footer"))
                .build();
        runOnUiThread(() -> showVerifyEmailDialogFragment(dialog));
    }

    /**
     * Does nothing when gifts are disabled. Closing the dialog replays the payload's "callback"
     * through handleCallback, and the button opens the gift history.
     */
    public final void showGiftReceivedDialog(JSONObject custom) {
        if (!FeatureFlags.isGiftsEnabled()) {
            return;
        }

        custom.toString();

        NdGiftReceivedDialog.Builder builder = new NdGiftReceivedDialog.Builder();
        builder.text(custom.optString("userId"))
                .title(custom.optString("title"))
                .description(custom.optString("description"))
                .info(custom.optString("info"))
                .userImageUrl(custom.optString("userImageUrl"))
                .giftImageUrl(custom.optString("giftImageUrl"))
                .accepted(custom.optBoolean("accepted"))
                .buttonText(custom.optString("buttonText"))
                .buttonClickListener(this::openGiftHistory)
                .dismissListener(CoreActivity::onGiftReceivedDismissed)
                .closeListener(() -> handleCallback(custom));

        showDialogWithTag(builder.build(), "GiftReceivedDialog");
    }

    /**
     * Also gated on the gift feature flag; all three listeners are no-op static methods.
     */
    public final void showGiftSentDialog(JSONObject custom) {
        if (!FeatureFlags.isGiftsEnabled()) {
            return;
        }

        custom.toString();
        NdGiftSentDialog.GiftSentBuilder builder = new NdGiftSentDialog.GiftSentBuilder();
        builder.setTitle(custom.optString("title"))
                .setDescription(custom.optString("description"))
                .setUserImageUrl(custom.optString("imageUrl"))
                .setButtonText(custom.optString("buttonText"))
                .setButtonClickListener(CoreActivity::onGiftSentPrimary)
                .setActionListener(CoreActivity::onGiftSentSecondary)
                .setDismissListener(CoreActivity::onGiftSentTertiary);
        
        showDialogWithTag(builder.build(), "GiftSentDialog");
    }

    /**
     * The keys map as follows: "subtitle" becomes the description, "footer" the button text and
     * "buttonTitle" the footer text, the same mapping createActionDialog uses. The button
     * dismisses the dialog but has no action.
     */
    public final void showOneButtonDialog(JSONObject custom) {
        NdOneButtonDialog.NdOneButtonDialogBuilder builder = new NdOneButtonDialog.NdOneButtonDialogBuilder()
                .setTitle(custom.optString("title"))
                .setImageUrl(custom.optString("imageUrl"))
                .setDescription(custom.optString("subtitle"))
                .setButtonText(custom.optString("footer"))
                .setDismissOnButtonClick(true)
                .setFooterText(custom.optString("buttonTitle"));
        runOnUiThread(() -> showGlpDialog(builder));
    }

    /**
     * The flag "show_story_upload_success_dialog" is removed only after the dialog is actually
     * shown. If the activity is in the background, the flag stays set and onResume shows the
     * dialog later.
     */
    public final void showStoryApprovalDialog() {
        if (!isInBackground()) {
            showDialogWithTag(new NdOneButtonDialog.NdOneButtonDialogBuilder()
                    .setDescription(getResources().getString(R.string.ls_new_approval_dialog_description))
                    .setFooterText(getResources().getString(R.string.ls_new_approval_dialog_positive))
                    .setImageRes(R.drawable.ly_content_submitted)
                    .setDismissListener(this::refreshWhitelistAndStories)
                    .setCloseListener(null)
                    .build(),
                    "storyApprovalDialog");

            CoreApplication.getInstance().getUserAuthenticationData().remove("show_story_upload_success_dialog");
        }
    }

    /**
     * Runs when the approval dialog is dismissed. Only the first NdUserStoryFragmentCore found
     * among this activity's own fragments (not nested ones) is reloaded, and the loop stops there.
     */
    private void refreshWhitelistAndStories() {
        if (VideoChatConfigurationManager.getInstance().getVideoChatConfigProvider().getConfig().isWhitelistedCandidateUser()) {
            onWhitelistedCandidate();
        }

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                                if (fragment instanceof NdUserStoryFragmentCore) {
                      ((NdUserStoryFragmentCore) fragment).getWarehouse().reload();
                                    break;
                                }
                            }
    }

    // Hook for subclasses, called when the user is a whitelisted candidate.
    public void onWhitelistedCandidate() {

    }

    public final DialogFragment createCandidateVerificationDialog(JSONObject custom) {
        // The view model is built from the whole payload object, not from a sub-key.
        WhitelistedVerificationPhotoViewModel model = new WhitelistedVerificationPhotoViewModel(custom);

        return new CandidateVerificationDialog.CandidateVerificationDialogBuilder()
                .setViewModel(model)
                .build();
    }

    public final DialogFragment createActionDialog(JSONObject custom) {
        // authData is captured when the dialog is built, so the photo upload action uses the user
        // id and username from that moment.
        UserPrefs authData = CoreApplication.getInstance().getUserAuthenticationData();

        NdOneButtonDialog.NdOneButtonDialogBuilder builder = new NdOneButtonDialog.NdOneButtonDialogBuilder()
                .setTitle(custom.optString("title"))
                .setImageUrl(custom.optString("imageUrl"))
                .setDescription(custom.optString("subtitle"))
                .setButtonText(custom.optString("footer"))
                .setDismissOnButtonClick(true)
                .setFooterText(custom.optString("buttonTitle"));

        String action = custom.optString("buttonAction");

        // "addPhoto", "addStory" and "verifyPhone" each attach a button action. "close", an
        // unknown value or a missing one (which optString makes "") attaches none, so the button
        // only dismisses because of setDismissOnButtonClick(true).
        switch (action) {
            case "addPhoto":
                builder.setButtonListener(() -> openProfilePhotoUpload(authData));
                break;

            case "addStory":
                builder.setButtonListener(this::openStoryCapture);
                break;

            case "verifyPhone":
                builder.setButtonListener(() -> openVerificationStatus(custom));
                break;

            case "close":
                break;
        }

        return builder.build();
    }

    /**
     * The progress indicator is hidden first, whatever the response contains. If both dialog keys
     * are present, both dialogs are shown, each through showCandidateDialog. The compose screen
     * opens with request code 1461 when "success" is true or absent, since optBoolean defaults to
     * true. An exception is recorded to Crashlytics and skips the remaining steps.
     */
    private void handleMessageResponse(final MessageTarget target, JSONObject response, boolean cache, boolean lastAttempt) {
        try {
                                setProgressVisible(false);
            if (!response.isNull("candidate_dialog")) {
                JSONObject custom = response.getJSONObject("candidate_dialog");
                showCandidateDialog(custom);
            }

            if (!response.isNull("greenlist_prevention_dialog")) {
                JSONObject custom = response.getJSONObject("greenlist_prevention_dialog");
                showCandidateDialog(custom);
            }

            if (!response.isNull("have_call_waiting")) {
                CallFlowHelper.checkCall2(getBaseContext());
            }

            if (!response.isNull("flash")) {
                AppUtils.showFlash(this, response.optString("flash"));
            }

            if (response.optBoolean("success", true)) {
                startActivityForResult(new Intent(this, NdMessageView.class).putExtra("receiverName", target.getUsername()), 1461);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shows progress before the request; on a response, handleMessageResponse hides it again.
     */
    public void sendMessageRequest(final MessageTarget target) {
        setProgressVisible(true);
        MessageComposeApi.compose(target, (response, cache, lastAttempt) -> handleMessageResponse(target, (JSONObject) response, cache, lastAttempt), errorListener);
    }

    @Override
    public void handleCommand(String command, JSONObject custom) {
        // A command that matches no case does nothing. For "force_rate", a missing "duration"
        // gives 0. For "captcha", a missing "cancellable" gives true.
        // "greenlist_prevention_dialog" goes to showOneButtonDialog here, whereas in message
        // responses the same key goes to showCandidateDialog.
        switch (command) {
            case "force_privacy_policy_valremex":
                showPrivacyPolicyDialog(custom);
                break;
            case "captcha":
                CaptchaActivity.launch(this,
                        custom.optString("url"),
                        custom.optString("success_url"),
                        custom.optString("fail_url"),
                        custom.optString("title"),
                        custom.optBoolean("cancellable", true));
                break;
            case "force_rate":
                showForceRateHardDialog(custom.optLong("duration"));
                break;
            case "soft_rate":
                showSoftRateDialog();
                break;
            case "have_call_waiting":
                CallFlowHelper.checkCall2(getBaseContext());
                break;
            case "gift_sent_dialog":
                showGiftSentDialog(custom);
                break;
            case "received_gift_dialog":
                showGiftReceivedDialog(custom);
                break;
            case "verify_email_dialog":
                showVerifyEmailDialog(custom);
                break;
            case "candidate_dialog":
                showCandidateDialog(custom);
                break;
            case "greenlist_prevention_dialog":
                showOneButtonDialog(custom);
                break;
            case "force_adconsent_valremex":
                showGdprConsentDialog(custom);
                break;
        }
    }

    /**
     * Starts the force-rate chain: closing the hard dialog through its listener opens the soft
     * dialog, which keeps a reference to the hard one so it can dismiss it.
     */
    public final void showForceRateHardDialog(long duration) {
        NdForceRateHardDialog dialog = NdForceRateHardDialog.newInstance(duration);
        dialog.setListener(() -> showForceRateSoftDialog(dialog));
        showDialog(dialog);
    }

    public final void showSoftRateDialog() {
        showDialog(NdForceRateSoftDialog.newInstance("soft"));
    }

    public final void showGdprConsentDialog(JSONObject custom) {
        DialogFragment dialog = NdGdprConsentDialog.newInstance(custom);
        showDialog(dialog);
    }

    /**
     * Overridable target for navigateToMain.
     */
    public Intent createMainIntent() {
        return new Intent(this, MainContainerActivity.class);
    }

    public void navigateToMain() {
        exitToMain = true;
        // The launch goes through the application instance rather than this activity.
        CoreApplication.getInstance().startActivity(createMainIntent());
    }

    @Override
    public Map getCommandMap() {
        // Every registered command maps to this activity, so handleCommand receives all of them; a
        // new command needs both an entry here and a case there.
        Map<String, CommandHandler> map = new HashMap<>();
        map.put("captcha", this);
        map.put("badge_earn", this);

        map.put("force_rate", this);
        map.put("soft_rate", this);

        map.put("force_privacy_policy_valremex", this);
        map.put("force_adconsent_valremex", this);
        map.put("have_call_waiting", this);

        map.put("gift_sent_dialog", this);
        map.put("received_gift_dialog", this);

        map.put("verify_email_dialog", this);

        map.put("candidate_dialog", this);
        map.put("greenlist_prevention_dialog", this);

        return map;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * These three hooks are read in both onResume and onPause to decide which receivers to
     * register and unregister.
     */
    public boolean shouldListenVideoCalls() {
        return true;
    }

    public boolean shouldListenStoryUploads() {
        return true;
    }

    public boolean shouldListenVerificationSteps() {
        return true;
    }

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        // A missing "from_notification" extra gives false, and a missing "dialog_json_url" extra
        // gives null.
        fromNotification = intent.getBooleanExtra("from_notification", false);
        dialogJsonUrl = intent.getStringExtra("dialog_json_url");
    }

    @Override
    public void onBackPressed() {
        // When a notification started this activity as the only one in its task, the main screen
        // is launched first. Back handling then continues, so this activity still finishes.
        if (fromNotification && isTaskRoot()) {
            navigateToMain();
        }

        try {
            // Skipping the call on a destroyed activity, and recording any other exception, keeps
            // back handling from crashing the app.
            if (!isDestroyed()) {
                super.onBackPressed();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh start, the state can arrive packed in an intent extra. On recreation,
        // restoreState is called from onRestoreInstanceState instead, so it does not run twice.
        if (savedInstanceState == null) {
            Bundle state = getIntent().getBundleExtra("mobi.valremex.nd.CoreActivity.STATE_PACK_INSTANCE");

            if (state != null) {
                restoreState(state);
            }
        }
    }

    public void onUploadSuccess() {
        showStoryApprovalDialog();
    }

    public void onStoryUploadError() {
        if (VideoChatConfigurationManager.getInstance().getVideoChatConfigProvider().getConfig().isWhitelistedCandidateUser()) {
            onWhitelistedCandidate();
        }
    }

    @Override
    public void onPause() {
        // Mirrors onResume, so these receivers only get broadcasts while the activity is resumed.
        if (shouldListenStoryUploads()) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadSuccessReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadErrorReceiver);
        }
        if (shouldListenVideoCalls()) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(videoCallReceiver);
        }
        if (shouldListenVerificationSteps()) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(verificationStepReceiver);
        }
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            // Exceptions from the framework restore or from a subclass's restoreState are recorded
            // and swallowed, so the activity keeps running with whatever state was restored.
            super.onRestoreInstanceState(savedInstanceState);

            if (savedInstanceState != null) {
                restoreState(savedInstanceState);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Receivers are registered with the local broadcast manager, so only broadcasts sent
        // inside this app reach them.
        if (shouldListenStoryUploads()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(uploadSuccessReceiver, new IntentFilter("mobi.valremex.story.UPLOAD_SUCCESS"));
            LocalBroadcastManager.getInstance(this).registerReceiver(uploadErrorReceiver, new IntentFilter("mobi.valremex.story.UPLOAD_ERROR"));
        }

        if (shouldListenVideoCalls()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(videoCallReceiver, new IntentFilter("mobi.valremex.CHECK_VIDEO_CALL"));
        }

        if (shouldListenVerificationSteps()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(verificationStepReceiver, new IntentFilter("mobi.valremex.VERIFICATION_NEXT_STEP"));
        }

        boolean showDialog = CoreApplication.getInstance().getUserAuthenticationData().getBoolean("show_story_upload_success_dialog", false);

        if (showDialog) {
            showStoryApprovalDialog();
        }

        // The photo upload flag is only reset to false here; this class takes no other action on
        // it.
        boolean photoUploadResult = CoreApplication.getInstance().getUserAuthenticationData().getBoolean("photo_upload_success", false);

        if (photoUploadResult) {
            CoreApplication.getInstance().getUserAuthenticationData().putBoolean2("photo_upload_success", false);
        }
    }

    /**
     * Subclass hook, called after the framework has saved its own state into the same bundle.
     */
    public void onSaveState(Bundle state) {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        onSaveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs on every start, not only the first, so returning to the activity fetches the
        // dialog URL again while both fields are still set.
        if (fromNotification &&
                !TextUtils.isEmpty(dialogJsonUrl)) {
            ApiClient2.getInstance().fetchJson(Request.Method.GET, dialogJsonUrl, null, callWaitingListener, null);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The toolbar is looked up on each setContentView call, so a layout without one resets the
        // field to null.
        toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            if (isToolbarCustom()) {
                setSupportActionBar(toolbar);
            } else {
                // Non-custom toolbars lose any icon set in the layout, and the action bar's home
                // and up display then supplies navigation.
                toolbar.setNavigationIcon(null);
                setSupportActionBar(toolbar);

                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                }
            }
        }
    }

    public void restoreState(Bundle state) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setProgressVisible(boolean visible) {
        // Drives the support action bar's indeterminate progress indicator; sendMessageRequest and
        // handleMessageResponse toggle it.
        setSupportProgressBarIndeterminateVisibility(visible);
    }

    public void onToolbarLayoutAdded(View layout) {

    }

    public void setToolbarLayout(@LayoutRes int layoutId) {
        if (getToolbar() == null) {
            return;
        }

        // The layout is inflated with the toolbar as parent for its layout params but is not
        // attached yet. All existing toolbar children are removed before it is added, and the hook
        // then receives it.
        View layout = LayoutInflater.from(this).inflate(layoutId, getToolbar(), false);
        getToolbar().removeAllViews();
        getToolbar().addView(layout);

        onToolbarLayoutAdded(layout);
    }
}
