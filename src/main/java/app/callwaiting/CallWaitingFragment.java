/*
 * Drives the screen shown while a direct video call waits to connect. It builds on a base waiting
 * fragment whose viewModel supplies the other user's name, photo or looping story video, badges
 * and description type. onCreateView inflates and binds the views, then asks for camera and
 * microphone access if it is missing; the permission callbacks either decline the call or show a
 * settings dialog. The overridden timer and state callbacks pick the coins or default widgets by
 * description type and post the view changes to the main looper. The dialogs and navigation
 * targets used around the end of a call are also supplied here.
 */
package app.callwaiting;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import permission.VideoPermissionHelper;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import mobi.valremex.R;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.core.view.NetworkImageView;
import mobi.valremex.nd.NdOneButtonDialog;

import tr.com.pelmelin.support.permission.PermissionManager;
import tr.com.pelmelin.videochat.dialogs.listeners.DirectCallDialogListener;
import tr.com.pelmelin.videochat.enumerations.DirectCallHangupType;
import tr.com.pelmelin.videochat.enumerations.VideoChatDirectCallStarter;
import tr.com.pelmelin.videochat.fragments.DirectCallWaitingFragment;
import tr.com.pelmelin.videochat.viewmodels.CallWaitingViewModel;
import tr.com.pelmelin.views.circularprogressbar.CircularProgressBar;

public class CallWaitingFragment extends DirectCallWaitingFragment implements View.OnClickListener, PermissionManager.PermissionListener {

    public CircularProgressBar defaultProgressBar;

    public CircularProgressBar coinsProgressBar;

    public RelativeLayout freeInfoLayout;

    public RelativeLayout coinsInfoLayout;

    public ImageView topIcon;

    public TextView topDescriptionText;

    public TextView timerText;

    public TextView coinsTimerText;

    public TextView displayNameText;

    public StyledPlayerView storyPlayerView;

    public RelativeLayout loadingLayout;

    public TextView acceptButton;

    public TextView declineButton;

    public NetworkImageView userPhoto;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.nd_fragment_call_waiting, container, false);
        // Views must be bound before the permission request, since onPermissionDenied clicks
        // declineButton, which is only assigned in initializeView.
        initializeView(view);
        if (!VideoPermissionHelper.hasCameraAndMicPermission(getContext())) {
            // This fragment is the listener, so a denial arrives at onPermissionDenied and a
            // permanent block at onPermissionBlocked.
            VideoPermissionHelper.requestVideoPermission(getActivity(), isUnavailable(), this /** PermissionManager.PermissionListener **/);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // A player exists only when a story URL was present, so both the view and its player may
        // be null here; stop and release free the player's resources before the fragment goes
        // away.
        if (storyPlayerView != null && storyPlayerView.getPlayer() != null) {
            storyPlayerView.getPlayer().stop();
            storyPlayerView.getPlayer().release();
        }
        super.onDestroy();
    }

    /**
     * Reads viewModel throughout, so the base class must have set it before onCreateView runs.
     */
    public final void initializeView(View rootView) {
        defaultProgressBar = rootView.findViewById(R.id.defaultProgressBar);
        coinsProgressBar = rootView.findViewById(R.id.coinsProgressBar);
        freeInfoLayout = rootView.findViewById(R.id.freeInfoLayout);
        coinsInfoLayout = rootView.findViewById(R.id.coinsInfoLayout);
        topIcon = rootView.findViewById(R.id.topIcon);
        topDescriptionText = rootView.findViewById(R.id.topDescriptionText);
        timerText = rootView.findViewById(R.id.timerText);
        coinsTimerText = rootView.findViewById(R.id.coinsTimerText);
        displayNameText = rootView.findViewById(R.id.displayNameText);
        declineButton = rootView.findViewById(R.id.declineButton);

        acceptButton = rootView.findViewById(R.id.acceptButton);
        userPhoto = rootView.findViewById(R.id.userPhoto);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);

        updateDisplayName();
        updateTopDescription();
        // Exactly one media source is used: a null or empty story URL shows the 720 photo through
        // the app image loader, and storyPlayerView is then never bound and stays null.
        if (TextUtils.isEmpty(viewModel.getStoryUrl())) {
            userPhoto.setImageUrl(viewModel.getUserPhoto720(), CoreApplication.getInstance().getImageLoader());
        } else {
            //Story player view
            storyPlayerView = rootView.findViewById(R.id.storyPlayerView);
            // Zoom fills the view by cropping, and hiding the controller keeps playback controls
            // off the call screen.
            storyPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            storyPlayerView.setUseController(false);
            storyPlayerView.setVisibility(VISIBLE);

            ExoPlayer player = createPlayer();
            player.setMediaItem(MediaItem.fromUri(viewModel.getStoryUrl()));
            player.prepare();
            // Repeat-all loops the clip, play-when-ready starts it as soon as it is prepared, and
            // volume 0 keeps it silent.
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            player.setPlayWhenReady(true);
            player.setVolume(0f);
            storyPlayerView.setPlayer(player);
        }
        // Badges are only ever made visible here; nothing in this fragment hides them again.
        if (viewModel.isMatchVerified()) {
            rootView.findViewById(R.id.verifiedMatchBadgeImageView).setVisibility(VISIBLE);
        }

        if (viewModel.isMatchSubscribed()) {
            rootView.findViewById(R.id.subscribedBadgeImageView).setVisibility(VISIBLE);
        }

        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);
    }

    /**
     * Builds a new player on each call; the one attached to storyPlayerView is released in
     * onDestroy.
     */
    public final ExoPlayer createPlayer() {
        return new ExoPlayer.Builder(getNonNullContext()).build();
    }

    public final void updateTopDescription() {
        // The description arrives as HTML and is rendered into spans; the SPANNABLE buffer type
        // lets those spans be changed later.
        topDescriptionText.setText(Html.fromHtml(viewModel.getTopDescriptionText()), TextView.BufferType.SPANNABLE);
        // Only the exact value "coins" switches to the coins info layout; getTopDescriptionType
        // must not return null here, or equals throws.
        if (viewModel.getTopDescriptionType().equals("coins")) {
            this.freeInfoLayout.setVisibility(GONE);
            this.coinsInfoLayout.setVisibility(VISIBLE);
        } else {
            this.topIcon.setVisibility(VISIBLE);
            this.coinsInfoLayout.setVisibility(GONE);
        }
    }

    public final void updateDisplayName() {
        displayNameText.setText(viewModel.getDisplayName());
    }

    @Override
    public void onRemainingTimeUpdated(final long remainingTime) {
        // The target view is chosen on the calling thread and only setText is posted; for example,
        // with type "coins" and remainingTime 12, coinsTimerText later shows "12".
        final TextView textViewToUpdate = viewModel.getTopDescriptionType().equals("coins") ? coinsTimerText : timerText;
        postOnMainThread(() -> setRemainingTimeText(textViewToUpdate, remainingTime));
    }

    @Override
    public void onTimerStartedWithValue(int timerValue) {
        // Uses the same "coins" test to choose the progress bar; the duration is passed on
        // unchanged in whatever unit the caller uses.
        final CircularProgressBar progressBarToUpdate = viewModel.getTopDescriptionType().equals("coins") ? coinsProgressBar : defaultProgressBar;
        postOnMainThread(() -> setTimerDuration(progressBarToUpdate, timerValue));
    }

    @Override
    public void onTimerStopped() {
        final CircularProgressBar progressBarToUpdate = viewModel.getTopDescriptionType().equals("coins") ? coinsProgressBar : defaultProgressBar;
        final TextView textViewToUpdate = viewModel.getTopDescriptionType().equals("coins") ? coinsTimerText : timerText;

        // Both widgets are chosen before posting, so the type is read once per call on the calling
        // thread.
        postOnMainThread(() -> stopAndHideTimer(progressBarToUpdate, textViewToUpdate));
    }

    public static void setRemainingTimeText(TextView textView, long remainingTime) {
        // No formatting is applied, so 5 is shown as "5".
        textView.setText(String.valueOf(remainingTime));
    }

    public static void setTimerDuration(CircularProgressBar progressBar, int duration) {
        progressBar.setDuration(duration);
    }

    /**
     * A null progress bar is tolerated but the text view must be non-null; the bar is stopped, not
     * hidden, while the text is hidden.
     */
    public static void stopAndHideTimer(CircularProgressBar progressBar, TextView textView) {
        if (progressBar != null)
            progressBar.stop();
        textView.setVisibility(GONE);
    }

    @Override
    public void navigateToCoinsActivity() {
        //Empty implementation
    }

    @Override
    public void navigateToFakePurchaseBottomsheet() {
        //Empty implementation
    }

    @Override
    public void navigateToOnlineUsers() {
        // NEW_TASK with CLEAR_TASK clears the existing task, so MainContainerActivity becomes its
        // only activity; the "navigation" extra names the screen it should open.
        Intent intent = new Intent(getNonNullContext(), MainContainerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("navigation", "online_users");
        startActivity(intent);
    }

    @Override
    public void navigateToRandomCall() {
        Intent intent = new Intent(getContext(), MainContainerActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainContainerActivity in the task
        // instead of stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("navigation", "video_chat");
        startActivity(intent);
    }

    @Override
    public void switchViewToCallerState() {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // On the caller side the accept button is hidden and the decline button's text is
                // emptied, leaving decline as the only action.
                getDeclineButton().setText("");
                getAcceptButton().setVisibility(GONE);
            }
        });
    }

    @Override
    public void switchViewToCalleeState() {
        // Only hides the loading layout; the accept and decline buttons keep the state set up in
        // initializeView.
        postOnMainThread(this::hideLoadingLayout);
    }

    @Override
    public void switchViewToLoadingState() {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                getLoadingLayout().setVisibility(VISIBLE);
                // bringToFront raises the layout above its siblings so it covers the buttons while
                // loading.
                getLoadingLayout().bringToFront();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons register this listener in initializeView, so any other id falls
        // through and does nothing.
        switch (view.getId()) {
            case R.id.acceptButton:
                onAcceptCallButtonClicked();
                break;
            case R.id.declineButton:
                onDeclineCallButtonClicked();
                break;
        }
    }

    @Override
    public DialogFragment getMissedYourChanceDialog(DirectCallHangupType hangupType, CallWaitingViewModel viewModel, DirectCallDialogListener listener) {
        // The text comes from the fragment's own viewModel field, not the parameter; both the
        // button and the close icon call onButtonClicked, so closing acts like pressing the
        // button.
        DialogFragment dialog = new NdOneButtonDialog.DialogBuilder()
                .setTopImage(R.drawable.dialog_popup_topbg_quickend)
                .setDescription(this.viewModel.getLostYourChanceDialogData().getDescription())
                .setButtonText(this.viewModel.getLostYourChanceDialogData().getButtonText())
                .setOnButtonClickListener(listener::onButtonClicked)
                .setOnCloseClickListener(listener::onButtonClicked)
                .setShowCloseButton(true)
                .build();
        // Not cancelable, so back presses and outside touches cannot dismiss it without going
        // through the listener.
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public DialogFragment getOnFinishDialog(DirectCallHangupType hangupType, CallWaitingViewModel viewModel, DirectCallDialogListener listener) {
        // Here, unlike the missed-chance dialog, the message is built from the viewModel parameter
        // and the base field directCallStarter; button and close both go to onClose and dismissal
        // goes to onDismiss.
        DialogFragment dialog = new NdOneButtonDialog.DialogBuilder()
                .setTopImage(R.drawable.dialog_popup_topbg_quickend)
                .setTitle(null)
                .setDescription(buildFinishMessage(viewModel, directCallStarter, hangupType))
                .setButtonText(getResources().getString(R.string.kapat))
                .setOnCloseClickListener(listener::onClose)
                .setOnDismissListener(listener::onDismiss)
                .setAutoDismiss(true)
                .setOnButtonClickListener(listener::onClose)
                .build();
        dialog.setCancelable(false);

        return dialog;
    }

    public final String buildFinishMessage(CallWaitingViewModel viewModel, VideoChatDirectCallStarter videoChatDirectCallStarter, DirectCallHangupType directCallHangupType) {
        // Choice trace: TIMED_OUT with CALLER gives the caller time-out text; TIMED_OUT with any
        // other starter and SELF_DECLINED keep the default; any other type, including null, gives
        // the declined-by text.
        int messageId = R.string.cc_message_call_cancelled_default;

        if (directCallHangupType == DirectCallHangupType.TIMED_OUT) {
            if (videoChatDirectCallStarter == VideoChatDirectCallStarter.CALLER) {
                messageId = R.string.cc_message_call_timed_out_for_caller;
            }
        } else if (directCallHangupType != DirectCallHangupType.SELF_DECLINED) {
            messageId = R.string.cc_message_call_declined_by;
        }

        // Only the declined-by string takes a format argument, which is filled with the display
        // name.
        return (messageId == R.string.cc_message_call_declined_by) ? getResources().getString(messageId, viewModel.getDisplayName()) : getResources().getString(messageId);
    }

    private RelativeLayout getLoadingLayout() {
        return loadingLayout;
    }

    private TextView getAcceptButton() {
        return acceptButton;
    }

    private TextView getDeclineButton() {
        return declineButton;
    }

    private void hideLoadingLayout() {
        getLoadingLayout().setVisibility(GONE);
    }

    @Override
    public void onPermissionDenied() {
        // Treats a denial as declining: performClick runs onClick, which calls
        // onDeclineCallButtonClicked.
        getDeclineButton().performClick();
    }

    @Override
    public void onPermissionBlocked() {
        // Skipped when the fragment has no activity, since the dialog needs one; the
        // "videoPermission" flag is stored before the dialog is shown.
        if (getActivity() != null) {
            CoreApplication.getInstance().getUserAuthenticationData().putBoolean("videoPermission", true);
            VideoPermissionHelper.showVideoPermissionDialog(getActivity());
        }
    }

    public final void postOnMainThread(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable runs later rather than inline.
        requestLifecycleSafeHandler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public void onPermissionGranted() {
        //Empty implementation
    }
}
