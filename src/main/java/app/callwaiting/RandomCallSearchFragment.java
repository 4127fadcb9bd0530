/*
 * Shows the searching screen of a random video call: a shuffled, cycling set of candidate photos,
 * a pulsing ring, animated dots, a warning banner, a balance line and, when arguments carry a call
 * notification, a short incoming-call card. The overridden SearchFragment hooks play or stop a
 * looping calling sound, refresh the balance and build or show dialogs. Dialogs built from server
 * JSON are posted to a main-looper handler, and closing them ends the search with
 * stopSearching(false). State shared across methods is the config from configProvider, the dots
 * handler and runnable, the MediaPlayer and the views that initializeView looks up.
 */
package app.callwaiting;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import java.util.Collections;
import java.util.Random;

import app.chat.media.ViewAnimations;
import lg.CallListener;
import mobi.valremex.R;
import mobi.valremex.activities.nd.VerificationStatusActivity;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.core.view.AnimatedCircularNetworkImageViewList;
import mobi.valremex.core.view.CircularNetworkImageView;
import mobi.valremex.core.view.NetworkImageView;
import mobi.valremex.nd.BehaviorWarningDialog;
import mobi.valremex.nd.CandidateVerificationDialog;
import mobi.valremex.nd.NdOneButtonDialog.AlertDialogBuilder;
import mobi.valremex.nd.NdStoryCaptureActivity;
import mobi.valremex.nd.VerifyEmailDialog;
import mobi.valremex.profile.edit.nd.NdEditMyProfileActivity;
import mobi.valremex.videochat.activities.nd.NdVideoChatRandomCallActivity;
import mobi.valremex.videochat.pojos.RandomCallNotification;
import mobi.valremex.viewmodel.WhitelistedVerificationPhotoViewModel;

import org.json.JSONObject;

import prefs.UserPrefs;

import androidx.core.content.res.ResourcesCompat;

import tr.com.pelmelin.videochat.activities.DirectCallActivity;
import tr.com.pelmelin.videochat.dialogs.listeners.CoinClaimDialogListener;
import tr.com.pelmelin.videochat.dialogs.listeners.CoinPromotionDialogListener;
import tr.com.pelmelin.videochat.dialogs.listeners.DialogListener;
import tr.com.pelmelin.videochat.fragments.SearchFragment;
import tr.com.pelmelin.videochat.pojos.BehaviorWarningDialogData;
import tr.com.pelmelin.videochat.pojos.InvitePromotionDialogData;
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCalleeInfo;

/**
 * The host activity must be an NdVideoChatRandomCallActivity, because onAttach casts the context
 * to it and any other host throws ClassCastException.
 */
@SuppressWarnings({"WeakerAccess", "FieldCanBeLocal"})
public class RandomCallSearchFragment extends SearchFragment implements View.OnClickListener {

    // Delay between dot steps, so a full four-step cycle of the dots text takes 4 × 500 = 2000 ms.
    private static final int DOTS_REPEAT_COOLDOWN_MS = 500;

    // Set in initializeView, registered as a lifecycle observer there and again in onResume, and
    // removed in onDestroy.
    public AnimatedCircularNetworkImageViewList photoList;

    public TextView dotsText;
    public TextView coinsText;

    // Created lazily by restartDotsAnimation and used only for the dots loop, since that method
    // clears every pending message on it.
    public Handler handler;
    public Runnable dotsRunnable;
    public Animation warningAnimation;

    // Owned by this fragment: created in playCallingSound, and stopped, released and nulled in
    // stopCallingSound or when the fragment is no longer added.
    public MediaPlayer callingPlayer;
    public ViewGroup warningContainer;

    public View pulseView;
    public CallListener callListener;
    // Read from the "randomCallNotification" argument in onCreate; when non-null, initializeView
    // shows the incoming-call card and signals callListener.
    public RandomCallNotification callNotification;

    public RandomCallSearchFragment() {
        // Runs before any lifecycle callback, so the superclass timeout state is reset at
        // construction time.
        clearTimeouts();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getContext() is the attached context here, so the cast fixes the listener to the hosting
        // random-call activity.
        callListener = (NdVideoChatRandomCallActivity)getContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            callNotification = arguments.getParcelable("randomCallNotification");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(2131558673, container, false);
        initializeView(fragmentView);
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (photoList != null) {
            getLifecycle().removeObserver(photoList);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Only the back view is wired to this listener in initializeView, so every other id falls
        // through and does nothing.
        if (id == R.id.back) {
            stopSearching(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            ActionBar supportActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.hide();
            }
        }

        // Re-registers the photo list each time the fragment resumes, pairing with the removal in
        // onDestroy.
        if (photoList != null) {
            getLifecycle().addObserver(photoList);
        }

        // While a dialog is open its dismiss handler calls reloadPhotos itself, so reloading here
        // would restart the photos and dots underneath it.
        if (!hasActiveDialog) {
            reloadPhotos();
        }
    }

    @Override
    public void startCoinsActivity() {
    }

    @Override
    public void startCoinsActivity(int requestCode, int reqCoins) {
    }

    @Override
    public void showHealthCheckFailDialog() {

        // Built on the calling thread but shown later from the main-looper post, so the calling
        // thread only prepares the dialog.
        AlertDialogBuilder builder = new AlertDialogBuilder()
                .setFooterText(getNonNullContext().getString(2132017719))
                .setDescription(getNonNullContext().getString(2132017271))
                .setImageRes(2131231079)
                .setDismissOnButtonClick(true)
                .setDismissListener(this::stopSearchOnHealthCheckClose);

        requestLifecycleSafeHandler(Looper.getMainLooper()).post(() -> showHealthCheckDialog(builder));
    }

    @Override
    public void showGreenListPreventionDialog(JSONObject dialogData) {
        // optString returns "" for a missing key, so absent fields give empty texts rather than
        // exceptions.
        AlertDialogBuilder builder = new AlertDialogBuilder()
                .setTitle(dialogData.optString("title"))
                .setImageUrl(dialogData.optString("imageUrl"))
                .setDescription(dialogData.optString("subtitle"))
                .setButtonText(dialogData.optString("footer"))
                .setDismissOnButtonClick(true)
                .setDismissListener(this::stopSearchOnGreenListClose)
                .setFooterText(dialogData.optString("buttonTitle"));

        requestLifecycleSafeHandler(Looper.getMainLooper()).post(() -> showGreenListDialog(builder));
    }

    @Override
    public void showVerifyEmailDialog(JSONObject dialogData) {
        DialogFragment dialog = VerifyEmailDialog.Builder.create()
                .setImageUrl(dialogData.optString("imageUrl"))
                .setTitle(dialogData.optString("title"))
                .setDescription(dialogData.optString("description"))
                .setEmailAddressTitle(dialogData.optString("emailAddressTitle"))
                .setEmailAddress(dialogData.optString("email"))
                .setEmailButtonText(dialogData.optString("changeEmailButtonText"))
                .setResendButtonText(dialogData.optString("resendButtonText"))
                .setFooterText(dialogData.optString("footer"))
                .setDismissListener(this::stopSearchOnEmailClose)
                .build();

        requestLifecycleSafeHandler(Looper.getMainLooper()).post(() -> displayVerifyEmailDialog(dialog));
        // The sound stops at once, before the posted dialog is actually shown.
        stopCallingSound();
    }

    @Override
    public void showWhitelistedCandidateDialog(JSONObject dialogData) {
        String dialogType = dialogData.optString("dialogType");
        DialogFragment dialog;
        // Any other value, including a missing key (which optString returns as ""), falls back to
        // the one-button dialog.
        if (dialogType.equals("gesture_verification_dialog")) {
            dialog = createGestureDialog(dialogData);
        } else {
            dialog = createOneButtonDialog(dialogData);
        }

        requestLifecycleSafeHandler(Looper.getMainLooper()).post(() -> displayCandidateDialog(dialog));
    }

    @Override
    public void updateCoinText() {
        if (getActivity() != null) {
            // The balance views are touched only on the UI thread; if the fragment is detached,
            // getActivity() is null and nothing is refreshed.
            getActivity().runOnUiThread(this::refreshBalanceText);
        }
    }

    @Override
    public void onToMatchFragmentTransition() {
    }

    @Override
    public void playCallingSound() {
        try {
            // A fragment that is not added cannot use its context, so in that case any existing
            // player is torn down instead of started.
            if (isAdded()) {
                // A player that is already playing is kept, so repeated calls do not stack sounds;
                // a stopped or finished one is replaced by a new instance.
                if (callingPlayer == null || !callingPlayer.isPlaying()) {
                    callingPlayer = MediaPlayer.create(getContext(), 2131951616);

                    // MediaPlayer.create returns null when it cannot prepare the resource, so a
                    // null result silently leaves no sound.
                    if (callingPlayer != null) {
                        callingPlayer.start();
                        callingPlayer.setLooping(true);
                    }
                }
            } else {
                if (callingPlayer != null) {
                    callingPlayer.stop();
                    callingPlayer.release();
                    callingPlayer = null;
                }
            }
        } catch (Exception ex) {
            // On any failure the reference is dropped so the next call starts from a fresh player.
            callingPlayer = null;
        }
    }

    @Override
    public void stopCallingSound() {
        try {
            if (callingPlayer != null) {
                callingPlayer.stop();
                callingPlayer.release();
                callingPlayer = null;
            }
        } catch (Exception ex) {
            // If stop or release throws, the player is abandoned rather than kept in a
            // half-released state.
            callingPlayer = null;
        }
    }

    @Override
    public void startCalleeActivity(VideoChatDirectCalleeInfo calleeInfo) {
        DirectCallActivity.startAsCallee(getNonNullContext(), calleeInfo);
    }

    // Scales the pulse view up, then back down, and repeats.
    public final void animatePulse() {
        // Each half lasts half of getEachPhotoDisplayMs, so one grow-and-shrink cycle matches one
        // photo period; for 2000 ms the view grows to 1.166 in 1000 ms and shrinks back in 1000
        // ms, and with 1001 ms integer division gives 500 ms per half. The next cycle starts from
        // the end callback, not from a nested call on the stack.
        ViewAnimations.scale(pulseView,
                             configProvider.getConfig().getEachPhotoDisplayMs() / 2,
                             1.166f,
                             1.166f,
                             new Animator.AnimatorListener() {
                                 @Override
                                 public void onAnimationStart(Animator animation) {
                                 }

                                 @Override
                                 public void onAnimationEnd(Animator animation) {
                                     ViewAnimations.scale(pulseView,
                                                          configProvider.getConfig().getEachPhotoDisplayMs() / 2,
                                                          1.0f,
                                                          1.0f,
                                                          new Animator.AnimatorListener() {
                                                              @Override
                                                              public void onAnimationStart(Animator animation) {
                                                              }

                                                              @Override
                                                              public void onAnimationEnd(Animator animation) {
                                                                  animatePulse();
                                                              }

                                                              @Override
                                                              public void onAnimationCancel(Animator animation) {
                                                              }

                                                              @Override
                                                              public void onAnimationRepeat(Animator animation) {
                                                              }
                                                          });
                                 }

                                 @Override
                                 public void onAnimationCancel(Animator animation) {
                                 }

                                 @Override
                                 public void onAnimationRepeat(Animator animation) {
                                 }
                             });
    }

    @Override
    public DialogFragment getCoinClaimDialog(JSONObject dialogParams, CoinClaimDialogListener listener) {
        // No coin claim dialog is provided by this screen; callers receive null.
        return null;
    }

    @Override
    public DialogFragment getCoinPromotionDialog(JSONObject dialogParams, CoinPromotionDialogListener listener) {
        return null;
    }

    public final void reloadPhotos() {
        if (photoList != null) {
            // Shuffles the config list in place; the new order reaches photoList only if
            // getPhotoUrls returns the same list object on both calls.
            Collections.shuffle(configProvider.getConfig().getPhotoUrls());
            photoList.setPhotos(configProvider.getConfig().getPhotoUrls(), configProvider.getConfig().getEachPhotoDisplayMs());
        }
        // The dots restart on every reload, even when the photo list is null.
        restartDotsAnimation();
    }

    public final void showWarningView() {

        // Before initializeView has run there is no container, so the call is ignored.
        if (warningContainer == null) {
            return;
        }

        warningContainer.setVisibility(View.VISIBLE);

        // The animation is loaded once and reused on later calls; its end callback restarts the
        // dots each time the banner finishes animating.
        if (warningAnimation == null) {
            warningAnimation = AnimationUtils.loadAnimation(getContext(), 2130772022);
            warningAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    restartDotsAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        warningContainer.startAnimation(warningAnimation);
    }

    public final void hideWarningView() {
        if (warningContainer != null) {
            warningContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public DialogFragment getBehaviorWarningDialog(BehaviorWarningDialogData data,
                                                   DialogListener listener) {
        BehaviorWarningDialog.Builder builder = new BehaviorWarningDialog.Builder();
        // Adapts the generic DialogListener to the dialog's own listener, forwarding the button
        // click and the shown event unchanged.
        builder.setListener(new BehaviorWarningDialog.Listener() {
            @Override
            public void onButtonClicked() {
                listener.onButtonClicked();
            }

            @Override
            public void onShown() {
                listener.onShown();
            }
        }).setConfirmListener(listener::onClose)
          .setDismissListener(() -> listener.onDismiss())
          .setDialogData(data);

        return builder.build();
    }

    @Override
    public DialogFragment getInvitePromotionDialog(InvitePromotionDialogData data, DialogListener listener) {

        AlertDialogBuilder builder = new AlertDialogBuilder();

        // The texts are wired crosswise: the data's button text goes to the footer and its footer
        // text goes to the button.
        builder.setImageUrl(data.getImageUrl()).setTitle(data.getTitle())
               .setDescription(data.getDescription()).setFooterText(data.getButtonText()).setButtonText(data.getFooterText())
               .setShowListener(() -> handleInvitePromoShown(listener))
               .setButtonListener(() -> shareInvitePromotion(listener, data))
               .setDismissListener(() -> handleInvitePromoDismissed(listener))
               .setDismissOnButtonClick(false);

        DialogFragment dialog = builder.build();
        // Not cancelable, so back or outside taps cannot close it; it closes only through its own
        // controls.
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public DialogFragment getContinueWithGirlsDialog(DialogListener listener) {
        // Uses getActivity() without a null check, so it must be called while the fragment is
        // attached.
        DialogFragment dialog = new AlertDialogBuilder().setImageRes(2131231025)
                                                         .setTitle(getActivity().getResources().getString(2132017301))
                                                         .setFooterText(getActivity().getResources().getString(2132017327))
                                                         .setShowListener(() -> handleDialogShown(listener))
                                                         .setDismissListener(() -> handleDialogDismissed(listener))
                                                         .setCloseListener(listener::onClose)
                                                         .setButtonListener(() -> listener.onButtonClicked())
                                                         .build();
        dialog.setCancelable(false);

        return dialog;
    }

    private void shareInvitePromotion(DialogListener listener, InvitePromotionDialogData data) {
        listener.onButtonClicked();
        Intent intent = new Intent(Intent.ACTION_SEND);
        // NEW_DOCUMENT lets the share target open as its own task entry instead of inside this
        // call screen's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, data.getShareText());

        // The chooser title is null, so the platform's default chooser title is used.
        startActivity(Intent.createChooser(intent, null));
    }

    private void handleDialogShown(DialogListener listener) {
        // The warning banner is hidden while the dialog is on screen and brought back, with fresh
        // photos, when it is dismissed.
        listener.onShown();
        hideWarningView();
    }

    private void handleDialogDismissed(DialogListener listener) {
        listener.onDismiss();
        // Reloading before showing the warning makes the banner animation run over a freshly
        // shuffled photo cycle and restarted dots.
        reloadPhotos();
        showWarningView();
    }

    private void handleInvitePromoShown(DialogListener listener) {
        listener.onShown();
        hideWarningView();
    }

    private void handleInvitePromoDismissed(DialogListener listener) {
        listener.onDismiss();
        reloadPhotos();
        showWarningView();
    }

    public final DialogFragment createGestureDialog(JSONObject dialogData) {
        WhitelistedVerificationPhotoViewModel model = new WhitelistedVerificationPhotoViewModel(dialogData);

        return new CandidateVerificationDialog.CandidateVerificationDialogBuilder().setViewModel(model)
                                                                                   .setDismissListener(this::stopSearchOnCandidateClose).build();
    }

    public final DialogFragment createOneButtonDialog(JSONObject dialogData) {
        // Read when the dialog is built, and captured by the addPhoto button action for later use.
        UserPrefs userAuthenticationData = CoreApplication.getInstance().getUserAuthenticationData();

        AlertDialogBuilder builder = new AlertDialogBuilder()
                .setTitle(dialogData.optString("title"))
                .setImageUrl(dialogData.optString("imageUrl"))
                .setDescription(dialogData.optString("subtitle"))
                .setButtonText(dialogData.optString("footer"))
                .setDismissOnButtonClick(true)
                .setDismissListener(this::stopSearchOnOneButtonClose)
                .setFooterText(dialogData.optString("buttonTitle"));

        // The buttonAction value selects what the button opens; a missing or unknown value leaves
        // no button listener, but since the button dismisses the dialog it still ends the search
        // through the dismiss listener.
        switch (dialogData.optString("buttonAction")) {
            case "addPhoto":
                builder.setButtonListener(() -> openPhotoUpload(userAuthenticationData));
                break;
            case "addStory":
                builder.setButtonListener(this::openStoryCapture);
                break;
            case "verifyPhone":
                builder.setButtonListener(() -> openPhoneVerification(dialogData));
                break;
        }

        return builder.build();
    }

    private void stopSearchOnCandidateClose() {
        stopSearching(false);
    }

    private void stopSearchOnOneButtonClose() {
        stopSearching(false);
    }

    private void openPhotoUpload(UserPrefs userAuthenticationData) {
        // Opens the profile editor for the current user with a command string that asks it to open
        // the photo upload dialog.
        NdEditMyProfileActivity.launch(getNonNullContext(),
                                       userAuthenticationData.getUserId(),
                                       userAuthenticationData.getUsername(),
                                       "COMMAND_OPEN_UPLOAD_PHOTO_DIALOG");
    }

    private void openStoryCapture() {
        NdStoryCaptureActivity.start(getNonNullContext());
    }

    private void openPhoneVerification(JSONObject dialogData) {
        // Passes the "phone" field, or "" when it is missing, to the phone verification screen.
        VerificationStatusActivity.startForPhoneVerification(getNonNullContext(), dialogData.optString("phone"));
    }

    private void displayVerifyEmailDialog(DialogFragment dialog) {
        // Each dialog kind is shown under its own tag, which identifies it in the fragment
        // manager.
        showDialog(dialog, "VerifyEmailDialog");
    }

    private void displayCandidateDialog(DialogFragment dialog) {
        showDialog(dialog, "CandidateDialog");
    }

    private void stopSearchOnGreenListClose() {
        stopSearching(false);
    }

    private void showGreenListDialog(AlertDialogBuilder builder) {
        showDialog(builder.build(), "GLP");
    }

    private void stopSearchOnHealthCheckClose() {
        stopSearching(false);
    }

    private void showHealthCheckDialog(AlertDialogBuilder builder) {
        showDialog(builder.build(), "HCE");
    }

    private void stopSearchOnEmailClose() {
        stopSearching(false);
    }

    // Cycles the dots text: "" -> "." -> ".." -> "..." -> ""
    private void animateDots() {
        // Text that is not one of "", "." or "..." (for example ".." or anything set from
        // elsewhere) falls to the default and becomes "...", which keeps the cycle going.
        if (dotsText != null) {
            switch (dotsText.getText().toString()) {
                case "":
                    dotsText.setText(".");
                    break;
                case ".":
                    dotsText.setText("..");
                    break;
                case "...":
                    dotsText.setText("");
                    break;
                default:
                    dotsText.setText("...");
                    break;
            }
        }
        // Re-posts itself, so the loop continues until restartDotsAnimation clears the handler;
        // the handler is non-null here because this runnable is only posted after
        // restartDotsAnimation has created it.
        handler.postDelayed(dotsRunnable, DOTS_REPEAT_COOLDOWN_MS);
    }

    public final void restartDotsAnimation() {
        if (handler != null) {
            // Clears every pending callback on this handler, so at most one dots loop runs after
            // any number of restarts.
            handler.removeCallbacksAndMessages(null);
        }

        if (handler == null) {
            handler = requestLifecycleSafeHandler(Looper.getMainLooper());
        }

        // The first step happens 500 ms after a restart, not immediately.
        dotsRunnable = this::animateDots;
        handler.postDelayed(dotsRunnable, DOTS_REPEAT_COOLDOWN_MS);
    }

    private void refreshBalanceText() {
        // In "points" mode the points value is shown; otherwise the coin count is converted to
        // text.
        if (configProvider.getConfig().getShowType().equals("points")) {
            coinsText.setText(configProvider.getConfig().getPoints());
        } else {
            coinsText.setText(String.valueOf(configProvider.getConfig().getCoins()));
        }
    }

    public final String pickSearchWarningText() {
        String[] warnings = configProvider.getConfig().getSearchWarningTexts();
        // A null or empty list yields an empty warning instead of an exception.
        if (warnings == null || warnings.length == 0) {
            return "";
        }

        // Picks uniformly at random: with three texts, nextInt(3) returns 0, 1 or 2.
        return warnings[new Random().nextInt(warnings.length)];
    }

    public final void initializeView(View fragmentView) {

        dotsText = fragmentView.findViewById(R.id.dots_text);

        View backButton = fragmentView.findViewById(R.id.back);
        backButton.setOnClickListener(this);

        coinsText = fragmentView.findViewById(R.id.coins_text);
        ImageView imageViewCoin = fragmentView.findViewById(R.id.coin_image);

        // Both views are made visible first and then hidden again below unless the show type is
        // "points".
        coinsText.setVisibility(View.VISIBLE);
        coinsText.setTextColor(getResources().getColor(2131100527));
        imageViewCoin.setVisibility(View.VISIBLE);

        NetworkImageView profileImageBlurred = fragmentView.findViewById(R.id.profile_image_blurred);
        profileImageBlurred.setImageUrl(configProvider.getConfig().getPhoto720Blurred(), CoreApplication.getInstance().getImageLoader());

        photoList = fragmentView.findViewById(R.id.searching_progress_image);
        // The unshuffled config order is used on first display; later reloads shuffle it.
        photoList.setPhotos(configProvider.getConfig().getPhotoUrls(), configProvider.getConfig().getEachPhotoDisplayMs());
        getLifecycle().addObserver(photoList);

        pulseView = fragmentView.findViewById(R.id.pulse_view);
        // Started after photoList is set up, and both use the same per-photo display time from the
        // config.
        animatePulse();

        if (configProvider.getConfig().getShowType().equals("points")) {
            coinsText.setText(configProvider.getConfig().getPoints());
            imageViewCoin.setImageDrawable(ResourcesCompat.getDrawable(getResources(), 2131231478, null));
        } else {
            imageViewCoin.setVisibility(View.GONE);
            coinsText.setVisibility(View.GONE);
        }

        TextView warningText = fragmentView.findViewById(R.id.warning_text);
        warningText.setText(pickSearchWarningText());

        // The call card is shown and onCallReady is signalled before warningContainer is looked
        // up, so the warning banner appears after this in the same pass.
        if (callNotification != null) {
            showCallNotification(fragmentView, callNotification);
            if (callListener != null) {
                callListener.onCallReady();
            }
        }

        warningContainer = fragmentView.findViewById(R.id.warning_container);
        // Shown immediately; its animation end restarts the dots loop.
        showWarningView();

        setBackButtonClickListener(fragmentView);
    }

    public final void showCallNotification(View fragmentView, RandomCallNotification callNotification) {
        // A null view is ignored, so nothing is shown and no hide is scheduled.
        if (fragmentView != null) {
            ConstraintLayout incomingCallMessage = fragmentView.findViewById(R.id.message_wrapper);
            CircularNetworkImageView randomCallAvatar = incomingCallMessage.findViewById(R.id.random_call_avatar);

            randomCallAvatar.setImageUrl(callNotification.getTitle(), CoreApplication.getInstance().getImageLoader());

            TextView tvCallerName = incomingCallMessage.findViewById(R.id.tv_caller_name);
            tvCallerName.setText(callNotification.getBody());

            ImageView countryFlag = incomingCallMessage.findViewById(R.id.country_flag);
            countryFlag.setImageResource(callNotification.getTimeoutSeconds());

            // Fades in over 300 ms, waits 3000 ms after the fade-in ends, then fades out over 300
            // ms, so the card is on screen for about 3.6 s in total.
            ViewAnimations.fadeIn(incomingCallMessage, 300, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    requestLifecycleSafeHandler().postDelayed(() -> hideLayout(incomingCallMessage), 3_000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    private void hideLayout(ConstraintLayout incomingCallMessage) {
        ViewAnimations.fadeOut(incomingCallMessage, 300, null);
    }

    public final void lookForACall() {
        // Calls the superclass implementation directly, bypassing this class's override, so the
        // two methods do not call each other in a loop.
        super.lookForACallIfApplicable();
    }

    @Override
    public void lookForACallIfApplicable() {
        // Routes the superclass hook through lookForACall, which ends in SearchFragment's own
        // implementation.
        lookForACall();
    }

}
