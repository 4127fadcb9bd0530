/*
 * Shows an incoming-call style screen for a simulated match: the caller's photo, name, optional
 * extra info, and either a muted looping story video or a still image, plus accept and decline
 * cards. onCreateView inflates the layout. initializeView then wires clicks, fills the card
 * through bindCallDetails, animates a searching card in and starts a dots timer. That timer
 * reposts itself every 500 ms through the shared handler and dotsRunnable fields. The call info
 * and configuration from onExtractArguments must be set before initializeView runs, because it
 * reads them. switchViewToConnectingState later swaps the searching card for the connecting
 * layout, and onDestroy releases the story player.
 */
package app.callwaiting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import androidx.core.content.res.ResourcesCompat;

import mobi.valremex.app.CoreApplication;
import mobi.valremex.nd.NdOneButtonDialog;

import tr.com.pelmelin.videochat.dialogs.listeners.DialogListener;
import tr.com.pelmelin.videochat.fragments.FakeMatchFragment;
import tr.com.pelmelin.videochat.pojos.VideoChatCallInfo;
import tr.com.pelmelin.videochat.pojos.VideoChatFakeCallConfiguration;

public class ConnectingFakeMatchFragment extends FakeMatchFragment implements View.OnClickListener {

    public StyledPlayerView storyPlayer;
    public Handler handler;
    public Runnable dotsRunnable;
    public TextView searchingText;

    /**
     * The layout is inflated without attaching it to container, because the fragment framework
     * adds the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(2131558670, container, false);
        initializeView(root);
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onExtractArguments(Bundle args) {
        super.onExtractArguments(args);
        // The view-building code reads both values without null checks, so the arguments have to
        // carry both keys.
        mVideoChatCallInfo = (VideoChatCallInfo) args.getParcelable(KEY_ARG_CALL_INFO);
        mConfiguration = args.getParcelable(KEY_ARG_CALL_CONFIGURATION);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // storyPlayer is only assigned when a story URL exists, hence the null checks. Stop comes
        // before release so playback halts before the player's resources are freed.
        if (storyPlayer != null && storyPlayer.getPlayer() != null) {
            storyPlayer.getPlayer().stop();
            storyPlayer.getPlayer().release();
        }
        super.onDestroy();
    }

    public final void initializeView(View root) {
        // The listeners set here on the accept and decline ids are replaced later by the lambdas
        // in bindCallDetails, so onClick ends up handling only the stop-searching id.
        root.findViewById(2131362026).setOnClickListener(this);
        TextView acceptBtnText = (TextView) root.findViewById(2131362938);
        acceptBtnText.setText(mConfiguration.getAcceptButtonText());
        root.findViewById(2131362027).setOnClickListener(this);
        root.findViewById(2131362348).setOnClickListener(this);
        bindCallDetails(root);
        // The searching card is forced visible and animated in; switchViewToConnectingState hides
        // it again.
        RelativeLayout searchingCard = (RelativeLayout) root.findViewById(2131362718);
        searchingCard.setVisibility(View.VISIBLE);
        searchingCard.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130772022));
        searchingText = (TextView) root.findViewById(2131362925);
        // searchingText has to be assigned before this call, since cycleDots writes into it.
        startDotsAnimation();
    }

    public final void startDotsAnimation() {
        // The handler and runnable are kept in fields so that cycleDots can repost the same
        // runnable on the same handler.
        handler = requestLifecycleSafeHandler(Looper.getMainLooper());
        dotsRunnable = () -> cycleDots();
        handler.postDelayed(dotsRunnable, 500);
    }

    // Cycles the trailing dots of the searching text every 500 ms
    private void cycleDots() {
        if (searchingText != null) {
            String current = searchingText.getText().toString();
            // The whole text is replaced, stepping "" to "." to ".." to "..." and back to "". Any
            // other text, such as the layout's initial text, jumps straight to "...", so the next
            // tick gives "".
            switch (current) {
                case "": current = "."; break;
                case ".": current = ".."; break;
                case "..": current = "..."; break;
                case "...": current = ""; break;
                default: current = "...";
            }
            searchingText.setText(current);
        }
        // The repost happens even when searchingText is null, so the loop runs for as long as the
        // handler keeps delivering it.
        handler.postDelayed(dotsRunnable, 500);
    }

    /**
     * Fills the caller card in several steps. It sets the image and the name, and hides the extra
     * info when it is empty. It shows a points badge only for the configured show type, sets a
     * blurred user image from the config, and then either a muted looping story video or the still
     * photo again.
     */
    public final void bindCallDetails(View root) {
        NetworkImageView callImage = (mobi.valremex.core.view.NetworkImageView) root.findViewById(2131362569);
        TextView callName = (TextView) root.findViewById(2131362969);
        TextView callDesc = (TextView) root.findViewById(2131362983);
        callImage.setImageUrl(mVideoChatCallInfo.getPhoto720(), CoreApplication.getInstance().getImageLoader());
        callName.setText(mVideoChatCallInfo.getDisplayName());
        if (TextUtils.isEmpty(mVideoChatCallInfo.getExtraInfo())) {
            callDesc.setVisibility(View.GONE);
        } else {
            callDesc.setText(mVideoChatCallInfo.getExtraInfo());
        }
        TextView pointsView = (TextView) root.findViewById(2131363003);
        ImageView pointsIcon = (ImageView) root.findViewById(2131362312);
        // equals compares exactly, so any other value, including a different casing, takes the
        // hidden branch.
        if (configProvider.getConfig().getShowType().equals("points")) {
            pointsView.setText(configProvider.getConfig().getPoints());
            pointsView.setTextColor(getResources().getColor(2131100527));
            pointsIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), 2131231478, null));
            pointsIcon.setVisibility(View.VISIBLE);
            pointsView.setVisibility(View.VISIBLE);
        } else {
            pointsView.setVisibility(View.GONE);
            pointsIcon.setVisibility(View.GONE);
        }
        // These lambdas replace the listeners that initializeView set on the same views.
        CardView acceptCard = (CardView) root.findViewById(2131362026);
        acceptCard.setOnClickListener(v -> onAcceptClicked(v));
        CardView declineCard = (CardView) root.findViewById(2131362027);
        declineCard.setOnClickListener(v -> onDeclineClicked(v));
        NetworkImageView userImage = (mobi.valremex.core.view.NetworkImageView) root.findViewById(2131362560);
        userImage.setImageUrl(configProvider.getConfig().getPhoto720Blurred(), CoreApplication.getInstance().getImageLoader());

        if (!TextUtils.isEmpty(mVideoChatCallInfo.getStoryUrl())) {
            storyPlayer = root.findViewById(2131362652);
            // Zoom mode crops to fill the view instead of letterboxing, and the controller is
            // hidden so the video behaves like a background.
            storyPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            storyPlayer.setUseController(false);
            storyPlayer.setVisibility(View.VISIBLE);
            // With repeat-all, play-when-ready and volume 0, the story starts as soon as it is
            // ready and loops silently.
            ExoPlayer player = createPlayer();
            player.setMediaItem(MediaItem.fromUri(mVideoChatCallInfo.getStoryUrl()));
            player.prepare();
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            player.setPlayWhenReady(true);
            player.setVolume(0f);
            storyPlayer.setPlayer(player);
        } else {
            callImage.setImageUrl(mVideoChatCallInfo.getPhoto720(), CoreApplication.getInstance().getImageLoader());
        }
    }

    private void onAcceptClicked(View view) {
        onAcceptCallButtonClicked();
    }

    private void onDeclineClicked(View view) {
        onDeclineCallButtonClicked();
    }

    /**
     * Fills the connecting layout. Unlike bindCallDetails, which takes the blurred image from
     * configProvider, it takes the blurred photo from the call info.
     */
    public final void bindCallerInfo(View root) {
        NetworkImageView userImgBlurred = (mobi.valremex.core.view.NetworkImageView) root.findViewById(2131362560);
        TextView userName = (TextView) root.findViewById(2131363096);
        userImgBlurred.setImageUrl(mVideoChatCallInfo.getPhoto720Blurred(), CoreApplication.getInstance().getImageLoader());
        userName.setText(mVideoChatCallInfo.getDisplayName());
    }

    @Override
    public void switchViewToConnectingState() {
        View root = getView();
        // getView is null before the view exists or after it is destroyed, and in that case the
        // switch is skipped.
        if (root != null) {
            bindCallerInfo(root);
            root.findViewById(2131362718).setVisibility(View.GONE);
            root.findViewById(2131362715).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == 2131362348) {
            stopSearching();
        }
    }

    @Override
    public DialogFragment getWeAreSorryDialog(VideoChatFakeCallConfiguration consent, DialogListener listener) {
        return new NdOneButtonDialog.DialogBuilder()
                .setImageRes(2131231031)
                .setTitle(consent.getDialogTitle())
                .setDescription(consent.getDialogContent())
                .setFooterText(consent.getDialogButtonText())
                .setButtonListener(listener::onButtonClicked)
                .setCloseListener(() -> listener.onClose())
                .build();
    }

    /**
     * No skip view or skip animation is supplied by this screen.
     */
    @Override
    public View getSkipAnimationView() {
        return null;
    }

    @Override
    public Animation getSkipAnimation() {
        return null;
    }

    /**
     * Left empty, so a request to open the coins screen does nothing here.
     */
    @Override
    public void startCoinsActivity() {}

    /**
     * Uses getNonNullContext, so the fragment must be attached. The returned player is released in
     * onDestroy through storyPlayer.
     */
    public final ExoPlayer createPlayer() {
        return new ExoPlayer.Builder(getNonNullContext()).build();
    }
}
