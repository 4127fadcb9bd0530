/*
 * Entry screen for random video chat, shown under the main container's video chat tab.
 * onCreateView inflates a layout whose loading spinner stays up until initializeView swaps in the
 * content, fills the stats block from the config provider and wires the photo and go-live taps. A
 * photo tap runs the same chain as the onboarding button: a one-time community dialog first, then
 * the permission check and the call search, with permission results coming back through the
 * PermissionManager callbacks. onEntryResponse reacts to server data by showing an onboarding
 * dialog, toggling device sync and starting a survey whose rating and feedback dialogs end in one
 * survey request. Whitelist dialogs are chosen by their JSON type and posted to the main looper,
 * and several base-class hooks return null or do nothing.
 */
package mobi.valremex.videochat.fragments.nd;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import callbacks.DialogListenerWrapper;

import java.util.HashMap;
import java.util.List;

import mobi.valremex.R;
import mobi.valremex.activities.nd.FansActivity;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.activities.nd.VerificationStatusActivity;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.core.view.NetworkRoundedRectImageView;
import mobi.valremex.nd.BehaviorWarningDialog;
import mobi.valremex.nd.CandidateVerificationDialog;
import mobi.valremex.nd.NdEntryOnboardingDialog;
import mobi.valremex.nd.NdOneButtonDialog;
import mobi.valremex.nd.NdRateValremexDialog;
import mobi.valremex.nd.NdRateValremexFeedbackDialog;
import mobi.valremex.nd.NdStoryCaptureActivity;
import mobi.valremex.profile.edit.nd.NdEditMyProfileActivity;
import mobi.valremex.videochat.dialogs.nd.NdVideoChatGenderSelectionDialog;
import mobi.valremex.viewmodel.RateValremexFeedbackDialogViewModel;
import mobi.valremex.viewmodel.RateValremexSeekbarDialogViewModel;
import mobi.valremex.viewmodel.WhitelistedVerificationPhotoViewModel;

import org.json.JSONArray;
import org.json.JSONObject;

import prefs.UserPrefs;

import listeners.ClickListener;

import tr.com.pelmelin.support.permission.PermissionManager;
import tr.com.pelmelin.videochat.activities.DirectCallActivity;
import tr.com.pelmelin.videochat.activities.VideoChatRandomCallActivity;
import tr.com.pelmelin.videochat.dialogs.listeners.CoinClaimDialogListener;
import tr.com.pelmelin.videochat.dialogs.listeners.CoinPromotionDialogListener;
import tr.com.pelmelin.videochat.dialogs.listeners.DialogListener;
import tr.com.pelmelin.videochat.dialogs.listeners.GenderChangeCoinDialogListener;
import tr.com.pelmelin.videochat.dialogs.listeners.SelectionDialogListener;
import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent;
import tr.com.pelmelin.videochat.fragments.EntryFragment;
import tr.com.pelmelin.videochat.pojos.BehaviorWarningDialogData;
import tr.com.pelmelin.videochat.pojos.InvitePromotionDialogData;
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCalleeInfo;
import tr.com.pelmelin.videochat.pojos.WhiteListedUserInfo;

import app.core2.AppUtils;
import app.core2.FeatureFlags;

import network.ApiClient2;

import app.videochat.calls.CallFlowHelper;

import permission.VideoPermissionHelper;

import device.DeviceSync;

/**
 * Fills in the EntryFragment hooks for this layout and acts as its own PermissionListener, so
 * startVideoChatPermissionFlow can hand itself to VideoPermissionHelper.
 */
public class NdVideoChatRandomCallEntryFragment extends EntryFragment implements PermissionManager.PermissionListener {

    /**
     * Visible while the config loads; initializeView hides it and shows contentLayout.
     */
    public ProgressBar loadingProgressBar;
    public RelativeLayout contentLayout;
    /**
     * Reassigned on every header inflation in prepareHeaderItems, so it always refers to the
     * toolbar's current points label.
     */
    public TextView pointsTextView;
    /**
     * Cleared in onResume; nothing in this class sets it to true.
     */
    public boolean resumedRefresh;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment creation, not on every resume, so the entry-seen event is not
        // repeated when the user returns to the tab.
        CallFlowHelper.forwardServerEvent(VideoChatServerEvent.VIDEO_CHAT_ENTRY_SEEN, null, null, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is inflated with the spinner showing; initializeView reveals the content
        // later.
        View rootView = inflater.inflate(R.layout.nd_video_chat_entry, container, false);

        loadingProgressBar = rootView.findViewById(R.id.loadingProgressBar);
        contentLayout = rootView.findViewById(R.id.contentLayout);

        // Passes false, so the points label and its click handler are not filled in from here.
        prepareHeaderItems(rootView,false);

        return rootView;
    }

    @Override
    public void initializeView(View rootView) {

        // Switches only when the spinner is still visible, so later calls to initializeView leave
        // the visibility as it is.
        if(loadingProgressBar.getVisibility() == View.VISIBLE){
            loadingProgressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }

        // Without match and success info, both the stats block and the date detail block are
        // hidden in the else branch.
        if (configProvider.getConfig().getMatchAndSuccessInfo() != null) {
            rootView.findViewById(R.id.statsLayout).setVisibility(View.VISIBLE);
            WhiteListedUserInfo data = configProvider.getConfig().getMatchAndSuccessInfo();

            // Each row below is shown only when its item exists and is marked visible, so a config
            // can show any subset of the top text, matches, success and score.
            if (data.getTopInfo() != null && data.getTopInfo().isVisible()) {
                TextView textView = rootView.findViewById(R.id.theseAreYourDatesYouMatchedTextView);
                textView.setText(data.getTopInfo().getText());
                textView.setVisibility(View.VISIBLE);
            }

            if (data.getMatches() != null && data.getMatches().isVisible()) {
                // The layout numbering does not follow the data order: matches use the stats1
                // views, score uses stats2 and success uses stats3.
                rootView.findViewById(R.id.matchesLayout).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.stats1TitleTextView)).setText(data.getMatches().getText());
                ((TextView) rootView.findViewById(R.id.stats1ValueTextView)).setText(String.valueOf(data.getMatches().getCount()));
            }

            if (data.getSuccess() != null && data.getSuccess().isVisible()) {
                rootView.findViewById(R.id.successLayout).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.stats3TitleTextView)).setText(data.getSuccess().getText());
                ((TextView) rootView.findViewById(R.id.stats3ValueTextView)).setText(String.valueOf(data.getSuccess().getCount()));
            }

            if (data.getScore() != null && data.getScore().isVisible()) {
                rootView.findViewById(R.id.scoreLayout).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.stats2TitleTextView)).setText(data.getScore().getText());
                ((TextView) rootView.findViewById(R.id.stats2ValueTextView)).setText(String.valueOf(data.getScore().getCount()));
            }

            // The fans row opens FansActivity only while the fragment is still attached to an
            // activity.
            rootView.findViewById(R.id.fansLayout).setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    if (getActivity() != null)
                        FansActivity.launchFromActivity(getActivity());
                }
            });

            View goLiveButton = rootView.findViewById(R.id.goLiveButton);
            // The shared clickListener is attached even when the button ends up hidden, so only
            // its visibility depends on the go-live flag.
            goLiveButton.setOnClickListener(clickListener);
            rootView.findViewById(R.id.dateDetailLayout).setVisibility(View.VISIBLE);

            String.valueOf(data.isGoLiveButtonEnabled());
            if (data.isGoLiveButtonEnabled()) {
                goLiveButton.setVisibility(View.VISIBLE);
            } else {
                goLiveButton.setVisibility(View.GONE);
            }

        } else {
            rootView.findViewById(R.id.statsLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.dateDetailLayout).setVisibility(View.GONE);
        }

        final NetworkRoundedRectImageView photoImageView = rootView.findViewById(R.id.photoImageView);
        // Loads the 720 photo through the application's shared image loader; tapping it starts the
        // call flow through clickListener.
        photoImageView.setImageUrl(configProvider.getConfig().getPhoto720(), CoreApplication.getInstance().getImageLoader());
        photoImageView.setOnClickListener(clickListener);
        // The back-key listener is installed on every initialization because requestFocus must run
        // on the current root view.
        setupBackKeyListener(rootView);
        initializeGenderOptions(mSelectedGender);
        // Set only after all the views and listeners above are wired.
        mIsInitialized = true;
    }

    /**
     * Making the root view focusable in touch mode and giving it focus lets it receive key events
     * in touch mode, which is when the key listener fires.
     */
    public final void setupBackKeyListener(View rootView) {
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // consumeBackKey returns false, so the event is reported as unhandled and normal back
        // handling continues.
        rootView.setOnKeyListener((v, keyCode, event) -> consumeBackKey(v, keyCode, event));
    }


    @Override
    public void prepareHeaderItems(final View rootView, boolean isHidden) {
        // The toolbar is changed only when the host is MainContainerActivity and the "video_chat"
        // tab is selected; in any other case the method does nothing.
        if(getActivity() != null && getActivity() instanceof MainContainerActivity && ((MainContainerActivity) getActivity()).isSelectedTab("video_chat")){
            getActivity().invalidateOptionsMenu();

            final ViewGroup toolbarView = ((MainContainerActivity) getActivity()).getToolbar();

            if (toolbarView != null) {

                // Clears headers left by other tabs before this tab's header is added.
                toolbarView.removeAllViews();

                View rootHeaderView = getLayoutInflater().inflate(R.layout.nd_header_video_chat, toolbarView, false);
                toolbarView.addView(rootHeaderView);


                ConstraintLayout headerTabPoints = rootHeaderView.findViewById(R.id.header_tab_video_video);
                ImageView pointsImageView = headerTabPoints.findViewById(R.id.header_tab_video_image_view);
                pointsTextView = headerTabPoints.findViewById(R.id.headerTabPointsTextView);

                
                // The points display and its click handler are set up only when isHidden is true;
                // a false call still replaces the toolbar with a header whose points area is left
                // untouched.
                if (isHidden) {

                    // The "points" show type displays the balance and a coin icon; any other type
                    // hides both views.
                    if (configProvider.getConfig().getShowType().equals("points")) {

                        pointsTextView.setText(configProvider.getConfig().getPoints());
                        pointsImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.nd_coin_stack, null));
                        pointsImageView.setVisibility(View.VISIBLE);
                        pointsTextView.setVisibility(View.VISIBLE);

                    } else {
                        pointsTextView.setVisibility(View.GONE);
                        pointsImageView.setVisibility(View.GONE);
                    }


                    // Clicks use onPointsHeaderClicked, which checks the show type again when the
                    // click happens.
                    headerTabPoints.setOnClickListener(this::onPointsHeaderClicked);
                }
            }
        }

    }

    @Override
    public void updateCoinText(){

    }

    /**
     * A header click opens the redirect URL only in "points" mode.
     */
    private void onPointsHeaderClicked(View view) {
        if (configProvider.getConfig().getShowType().equals("points")) {
            openRedirectUrl();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        // Resets the flag on every resume without doing any refresh.
        if (resumedRefresh) {
            resumedRefresh = false;
        }
    }

    @Override
    public void onPermissionBlocked() {
        if (getActivity() != null) {
            // The "videoPermission" flag is stored before the permission dialog is shown, and only
            // while an activity is attached.
            CoreApplication.getInstance().getUserAuthenticationData().putBoolean2("videoPermission", true);
            VideoPermissionHelper.showVideoPermissionDialog(getActivity());
        }
    }


    /**
     * Does nothing unless match and success info exists and its redirect URL is non-empty;
     * otherwise it opens that URL with an ACTION_VIEW intent.
     */
    public final void openRedirectUrl() {
        if (configProvider.getConfig().getMatchAndSuccessInfo() != null && !TextUtils.isEmpty(configProvider.getConfig().getMatchAndSuccessInfo().getRedirectUrl())) {
            Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(configProvider.getConfig().getMatchAndSuccessInfo().getRedirectUrl()));
            getNonNullContext().startActivity(redirect);
        }
    }

    @Override
    public void onEntryResponse(JSONObject response) {

        // Server flags are synced before any dialog below is built from the same response.
        FeatureFlags.syncServerFlags(response);

        JSONArray onboardingSteps = response.optJSONArray("onboardingSteps");
        // Only the first onboarding step is read; any later entries in the array are ignored.
        if (onboardingSteps != null && onboardingSteps.length() > 0) {
            try {
                JSONObject nextStep = onboardingSteps.getJSONObject(0);
                // Only a "step_random" step gets a dialog. Its "step" value is then read again
                // into baseUrl, so baseUrl equals "step_random" and becomes the path suffix in
                // markOnboardingSeenAndContinue.
                if (nextStep != null && nextStep.optString("step").equals("step_random")) {
                    String baseUrl = nextStep.optString("step");
                    String title = nextStep.optString("text");
                    String buttonText = nextStep.optString("buttonText");
                    // An empty title is allowed, but an empty button text skips the dialog.
                    if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(buttonText)) {
                        DialogFragment dialog = new NdEntryOnboardingDialog.Builder()
                                .title(title)
                                .buttonText(buttonText)
                                .buttonClickListener(() -> markOnboardingSeenAndContinue(baseUrl)).build();
                        // The dialog cannot be cancelled, so pressing its button is the only way
                        // out, and that press marks the step as seen and continues the flow.
                        dialog.setCancelable(false);
                        // The child fragment manager is used only while the fragment is added.
                        // Errors from showing the dialog or parsing the step are sent to
                        // Crashlytics instead of crashing the screen.
                        if (isAdded()) {
                            try {
                                showDialog(getChildFragmentManager(), dialog, "OnboardingDialog");
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // Sync is on if the user is a whitelisted candidate or has stats info. For example, a
        // candidate without stats still gets true, and a user with neither gets false.
        boolean shouldSync = configProvider.getConfig().isWhitelistedCandidateUser() || configProvider.getConfig().getMatchAndSuccessInfo() != null;
        DeviceSync.setSyncEnabled(getNonNullContext(), shouldSync);

        JSONObject surveyDialog = response.optJSONObject("survey_dialog");
        if (surveyDialog != null) {
            showSurveyDialog(surveyDialog);
        }

    }

    /**
     * Has the (response, success, error) shape that ApiClient2 callbacks take, so it can be passed
     * as a method reference.
     */
    public static void onWelcomeSaved(JSONObject response, boolean success, boolean error) {

    }

    public static boolean consumeBackKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Shows the response's "flash" text only when it is non-empty; the success and error arguments
     * are not used.
     */
    private void showFlashMessage(JSONObject response, boolean success, boolean error) {
        if (!(TextUtils.isEmpty(response.optString("flash")))) {
            AppUtils.showMessage(getNonNullContext(), response.optString("flash"));
        }
    }

    /**
     * Shared by the photo view and the go-live button; the view id decides which flow runs.
     */
    public ClickListener clickListener = new ClickListener() {
        @Override
        public void onClicked(View view) {

            if (view.getId() == R.id.photoImageView) {
                // On the first tap the community dialog is shown. Its confirm button stores
                // "community_dialog_seen", so later taps go straight to the permission check.
                if (!CoreApplication.getInstance().getUserAuthenticationDataPersistent().getBoolean("community_dialog_seen", false)) {
                    showOneTimeDialog();
                } else {
                    checkVideoChatPermissionAndLookForACall();
                }

            } else if (view.getId() == R.id.goLiveButton) {
                // Go-live opens the stream preview through CallFlowHelper using this fragment's
                // child fragment manager.
                CallFlowHelper.INSTANCE.streamPreview2(NdVideoChatRandomCallEntryFragment.this.getNonNullContext(), getChildFragmentManager(), null);
            }
        }
    };

    @NonNull
    @Override
    public DialogFragment getGenderSelectionDialog(int selectedGender, @NonNull SelectionDialogListener listener) {
        NdVideoChatGenderSelectionDialog dialog = new NdVideoChatGenderSelectionDialog();
        dialog.setPreviousGender(selectedGender);
        dialog.setCallback(new NdVideoChatGenderSelectionDialog.GenderSelectionCallback() {

            @Override
            public void onDismissed() {
                listener.onDismiss();
            }

            @Override
            public void onViewCreated() {
                listener.onShown();
            }

            @Override
            public void onGenderChosen(int selectedGender) {
                listener.onItemSelected(selectedGender);
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public DialogFragment getCoinPromotionDialog(@NonNull JSONObject response, @NonNull CoinPromotionDialogListener listener) {
        return null;
    }

    @Nullable
    @Override
    public DialogFragment getCoinClaimDialog(@NonNull JSONObject response, @NonNull CoinClaimDialogListener listener) {
        return null;
    }

    @Nullable
    @Override
    public DialogFragment getGenderChangePurchaseCoinsDialog(@NonNull GenderChangeCoinDialogListener listener) {
        return null;
    }

    @Override
    public DialogFragment getInvitePromotionDialog(final InvitePromotionDialogData data, final DialogListener dialogListener) {
        // Not cancelable; the button opens the share chooser, and dismissal is forwarded to
        // dialogListener.onDismiss.
        return new NdOneButtonDialog.DialogBuilder()
                .setImageUrl(data.getImageUrl())
                .setTitle(data.getTitle())
                .setDescription(data.getDescription())
                .setButtonText(data.getButtonText())
                .setFooterText(data.getFooterText())
                .setOnButtonClickListener(() -> shareInvitePromotion(data))
                .setOnDismissListener(() -> dialogListener.onDismiss())
                .setCancelable(false)
                .build();
    }

    /**
     * Shares the promotion's text as plain text through a system chooser with no title.
     */
    private void shareInvitePromotion(InvitePromotionDialogData data) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, data.getShareText());
        startActivity(Intent.createChooser(shareIntent, null));
    }

    /**
     * The region, gender and coin hooks below have empty bodies on this screen.
     */
    @Override
    public void initializeRegionSelection(@NonNull List regionList) {}

    @Override
    public void onRegionSelectionSuccess() {}

    @Override
    public void onRegionSelectionFail() {}

    @Override
    public void onGenderSelectionDone(int selectedGender) {}

    @Override
    public void initializeGenderOptions(int selectedGender) {}

    @Override
    public void startCoinsActivity(int coinPackageId, int coinPromotionId) {}

    @Override
    public void startCoinsActivity() {}

    @Override
    public boolean shouldCheckVideoPermissionBeforeEntry() {
        return true;
    }

    @Override
    public boolean hasVideoChatPermission() {
        return VideoPermissionHelper.hasCameraAndMicPermission(getNonNullContext());
    }

    @Override
    public void startVideoChatPermissionFlow() {
        // Passing this as the listener routes the outcome to onPermissionGranted,
        // onPermissionDenied or onPermissionBlocked in this class.
        VideoPermissionHelper.requestVideoPermission(getActivity(), isUnavailable(), this);
    }

    private void markOnboardingSeenAndContinue(String step) {
        // For example, the "step_random" step gives
        // "/valremex/welcome/onboarding_seen/step_random". The response is passed to
        // onWelcomeSaved, which ignores it.
        String onboardingSeenUrl = "/valremex/welcome/onboarding_seen/" + step;
        // Fires the request and continues at once without waiting for the response.
        ApiClient2.getInstance().request(0, onboardingSeenUrl, null, NdVideoChatRandomCallEntryFragment::onWelcomeSaved);
        // The same branch as a photo tap, so finishing onboarding leads into the community dialog
        // or straight to the call search.
        if (!CoreApplication.getInstance().getUserAuthenticationDataPersistent().getBoolean("community_dialog_seen", false)) {
            showOneTimeDialog();
        } else {
            checkVideoChatPermissionAndLookForACall();
        }
    }

    /**
     * A plain Dialog that cannot be cancelled, so only its button closes it. Nothing happens if
     * the fragment has no context.
     */
    public final void showOneTimeDialog() {
        if (getContext() != null) {
            final Dialog dialog = new Dialog(getContext());
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.nd_video_chat_first_open_dialog);
            final TextView textView = dialog.findViewById(R.id.oneTimeDialogButtonTextView);
            TextView titleTextView = dialog.findViewById(R.id.onetimeDialogTitleTextView);
            textView.setText(configProvider.getConfig().getOneTimeDialogButtonText());
            titleTextView.setText(configProvider.getConfig().getOneTimeDialogWarningText());
            // The transparent background lets the layout's own shape show, and the window is
            // pinned to the bottom at full width.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.gravity = Gravity.BOTTOM;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(lp);
            }
            textView.setOnClickListener(v -> onOneTimeDialogConfirmed(dialog, v));
            dialog.show();
        }
    }

    /**
     * The flag is stored before the dialog is dismissed, so the dialog is not shown again even if
     * the flow that follows fails.
     */
    private void onOneTimeDialogConfirmed(Dialog dialog, View v) {
        CoreApplication.getInstance().getUserAuthenticationDataPersistent().putBoolean2("community_dialog_seen", true);
        dialog.dismiss();
        checkVideoChatPermissionAndLookForACall();
    }

    @Override
    public void showCamouflageDialog() {
    }

    private void showConnectionErrorSnackbar() {
        if (getView() != null) {
            // Skipped once the fragment's view is gone.
            Snackbar.make(getView(), getResources().getString(R.string.connection_fail), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showConnectionError() {
        // Posting to a handler on the main looper means the snackbar is built on the UI thread,
        // whatever thread calls this.
        requestLifecycleSafeHandler(Looper.getMainLooper()).post(this::showConnectionErrorSnackbar);
    }

    private void submitRating(String surveyKey, int score) {
        submitSurvey(surveyKey, score, null);
    }

    private void submitRatingWithFeedback(String surveyKey, int score, String feedback) {
        submitSurvey(surveyKey, score, feedback);
    }

    private void cancelSurvey(String surveyKey) {
        // -1 stands for "no rating"; submitSurvey turns any negative score into a cancel action.
        submitSurvey(surveyKey, -1, null);
    }

    /**
     * Builds the form for the survey endpoint. For example, score 4 with feedback "ok" sends
     * survey_key, rate "4", action "rate_given" and feedback "ok"; score -1 sends survey_key and
     * action "cancel". A score of 0 still counts as a rating, and empty or null feedback is left
     * out.
     */
    public final void submitSurvey(String surveyKey, int score, String feedback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("survey_key", surveyKey);
        if (score >= 0) {
            params.put("rate", String.valueOf(score));
            params.put("action", "rate_given");
        } else {
            params.put("action", "cancel");
        }
        if (!TextUtils.isEmpty(feedback)) {
            params.put("feedback", feedback);
        }

        // The response's flash text, if any, is shown to the user.
        ApiClient2.getInstance().request(1, "/valremex/profile/survey", params, (response, success, error) -> {
            showFlashMessage(response, success, error);
        });
    }

    private void showRatingDialog(JSONObject dialogResponse, String surveyKey, int score) {
        // Without feedback enabled, the rating is sent at once with no second dialog.
        if (dialogResponse.optBoolean("feedback_enabled")) {
            String okButtonText = dialogResponse.optString("feedback_button_text");
            String hintText = dialogResponse.optString("feedback_hint_text");
            // The title depends on the score. With high_score_min_value 4, score 5 gets
            // high_score_feedback_text and score 3 gets low_score_feedback_text. If the key is
            // missing, optInt returns 0, so every non-negative score gets the high text.
            String titleText = score >= dialogResponse.optInt("high_score_min_value") ? dialogResponse.optString("high_score_feedback_text") : dialogResponse.optString("low_score_feedback_text");

            RateValremexFeedbackDialogViewModel viewModel = new RateValremexFeedbackDialogViewModel(titleText, hintText, okButtonText);
            // The plain button sends only the rating; the feedback listener sends the rating with
            // the typed text.
            NdRateValremexFeedbackDialog.FeedbackDialogBuilder builder = new NdRateValremexFeedbackDialog.FeedbackDialogBuilder()
                    .setViewModel(viewModel)
                    .setButtonListener(() -> submitRating(surveyKey, score))
                    .setFeedbackListener((feedback) -> submitRatingWithFeedback(surveyKey, score, feedback));

            // Uses the same tag that showSurveyDialog checks before opening a new survey.
            showDialog(builder.build(), "NdRateValremexDialog");

        } else {
            submitRating(surveyKey, score);
        }
    }

    public final void showSurveyDialog(JSONObject dialog) {
        // Returns early if a dialog with this tag is already in the child fragment manager, so a
        // repeated survey response does not stack a second dialog.
        if (getChildFragmentManager().findFragmentByTag("NdRateValremexDialog") != null) return;
        final String surveyKey = dialog.optString("survey_key");
        // Picking a score moves on to showRatingDialog, while the button cancels the survey
        // through cancelSurvey.
        NdRateValremexDialog.RateValremexDialogBuilder rateValremexDialogBuilder = new NdRateValremexDialog.RateValremexDialogBuilder()
                .setViewModel(new RateValremexSeekbarDialogViewModel(dialog))
                .setRatingListener((score) -> showRatingDialog(dialog, surveyKey, score))
                .setButtonListener(() -> cancelSurvey(surveyKey))
                .setDismissOnClick(true);
        showDialog(rateValremexDialogBuilder.build(), "NdRateValremexDialog");
    }

    private void showWhitelistDialog(DialogFragment dialog) {
        showDialog(dialog, "CandidateDialog");
    }

    @Override
    public void showBehaviorWarningDialog(BehaviorWarningDialogData data, final DialogListener dialogListener) {
        BehaviorWarningDialog.Builder builder = new BehaviorWarningDialog.Builder();
        builder.setListener(new BehaviorWarningDialog.Listener() {
            @Override
            public void onButtonClicked() {
                dialogListener.onButtonClicked();
            }

            @Override
            public void onShown() {
                dialogListener.onShown();
            }
        })
                .setConfirmListener(() -> dialogListener.onClose())
                .setDismissListener(() -> dialogListener.onDismiss())
                .setDialogData(data);
        showDialog(builder.build());
    }

    @Override
    public void showWhitelistedCandidateDialog(final JSONObject jsonObject, final DialogListener listener) {
        // Only the exact dialogType "gesture_verification_dialog" gets the gesture dialog; a
        // missing or other type gets the one-button dialog.
        final DialogFragment dialog = "gesture_verification_dialog".equals(jsonObject.optString("dialogType"))
                ? createGestureVerificationDialog(jsonObject, listener)
                : createOneButtonVerificationDialog(jsonObject, listener);
        // The dialog is built on the calling thread, but showing it is posted to the main looper
        // through the lifecycle-aware handler.
        requestLifecycleSafeHandler(Looper.getMainLooper()).post(()->showWhitelistDialog(dialog));
    }

    public final DialogFragment createGestureVerificationDialog(final JSONObject jsonObject, final DialogListener listener) {
        WhitelistedVerificationPhotoViewModel vm = new WhitelistedVerificationPhotoViewModel(jsonObject);
        // The close, dismiss and shown events go to the listener, and the action listener is
        // wrapped in DialogListenerWrapper.
        return new CandidateVerificationDialog.CandidateVerificationDialogBuilder()
                .setViewModel(vm).setCloseListener(listener::onClose)
                .setDismissListener(() -> listener.onDismiss())
                .setShowListener(() -> listener.onShown())
                .setActionListener(new DialogListenerWrapper(listener)).build();
    }

    public final DialogFragment createOneButtonVerificationDialog(final JSONObject jsonObject, final DialogListener listener) {
        final UserPrefs userPrefs = CoreApplication.getInstance().getUserAuthenticationData();
        // By default the button forwards to listener.onButtonClicked, and the dialog can be
        // cancelled.
        final NdOneButtonDialog.DialogBuilder builder = new NdOneButtonDialog.DialogBuilder()
                .setTitle(jsonObject.optString("title"))
                .setImageUrl(jsonObject.optString("imageUrl"))
                .setDescription(jsonObject.optString("subtitle"))
                .setFooterText(jsonObject.optString("footer"))
                .setCancelable(true)
                .setOnCloseListener((listener::onClose))
                .setOnDismissListener(() -> listener.onDismiss()).setOnShownListener(() -> listener.onShown())
                .setOnButtonClickListener(() -> listener.onButtonClicked()).setButtonText(jsonObject.optString("buttonTitle"));
        final String buttonAction = jsonObject.optString("buttonAction");
        // Known actions replace the default button handler with local navigation, so
        // listener.onButtonClicked is not called for them. "close", an unknown value or a missing
        // key (optString gives an empty string) keeps the default.
        switch (buttonAction) {
            case "addPhoto":
                builder.setOnButtonClickListener(() -> openPhotoUpload(userPrefs));
                break;
            case "addStory":
                builder.setOnButtonClickListener(() -> openStoryCapture());
                break;
            case "verifyPhone":
                builder.setOnButtonClickListener(() -> openPhoneVerification(jsonObject));
                break;
            case "close":
                //we already have default behavior for this...
        }
        return builder.build();
    }

    private void openPhotoUpload(UserPrefs userPrefs) {
        // Opens profile editing for the stored user with a command string that asks for the photo
        // upload dialog.
        NdEditMyProfileActivity.launch(getNonNullContext(), userPrefs.getUserId(), userPrefs.getUsername(), "COMMAND_OPEN_UPLOAD_PHOTO_DIALOG");
    }

    private void openStoryCapture() {
        NdStoryCaptureActivity.start(getNonNullContext());
    }

    private void openPhoneVerification(JSONObject jsonObject) {
        // Passes the JSON "phone" value, or an empty string if it is missing, to phone
        // verification.
        VerificationStatusActivity.startForPhoneVerification(getNonNullContext(), jsonObject.optString("phone"));
    }

    @Override
    public void startVideoChatSubscriptionActivity() {

    }

    @Override
    public void startVideoChatSubscriptionActivity(String logSource) {

    }

    @Override
    public void startRandomCallActivity() {
        // Started for result with request code 14 through the hosting activity.
        VideoChatRandomCallActivity.startActivityForResult(getActivity(), 14);
    }

    @Override
    public void onPermissionGranted() {
        // With permission granted, the call search starts right away.
        lookForACall();
    }

    @Override
    public void onPermissionDenied() {
    }

    @Override
    public void startCalleeActivity(VideoChatDirectCalleeInfo videoChatDirectCalleeInfo) {
        // Opens the direct call screen as the callee with the given info.
        DirectCallActivity.startAsCallee(getNonNullContext(), videoChatDirectCalleeInfo);
    }

}
