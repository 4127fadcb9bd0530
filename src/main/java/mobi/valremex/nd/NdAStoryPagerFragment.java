/*
 * Shows stories one page at a time. loadPage fills the page's header, caption and buttons from the
 * current item, starts that page's player and pauses the players next to it. onResume starts a 5
 * ms timer whose ticks, through updateProgress, read the current player and update the seek bar
 * and per-position playback statistics; onPause stops the timer and the player. Button taps open
 * bottom sheets, a delete confirmation, a call flow or a share chooser. Block and report requests
 * share one response callback. Subclasses supply the story list through getWarehouse.
 */
package mobi.valremex.nd;

import mobi.valremex.R;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import app.support.AnalyticsLogger;

import app.videochat.calls.CallFlowHelper;

import listeners.ClickListener;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.chat.media.ImageViewStyler;

import mobi.valremex.app.CoreApplication;
import mobi.valremex.app.CoreViewPagerFragment;
import mobi.valremex.core.view.NetworkFramedImageView;
import mobi.valremex.profile.NdUserProfileActivity;

import api.BlockReportApi;

import network.ApiRequests;

import org.json.JSONObject;

import permission.VideoPermissionHelper;

import app.core.UserReportManager;

import app.story.StoryListBase;
import app.story.StoryPagerAdapter;
import app.story.StoryManager;

import tr.com.pelmelin.support.permission.PermissionManager;
import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent;

import app.user.CurrentUser;

import app.core2.AppUtils;
import app.core2.FeatureFlags;

/**
 * Abstract base for story pages: currentPosition, viewPager and getItemList come from the pager
 * base class, and each item is read as a CurrentUser through the wrapped adapter. Implementing the
 * more-options listener lets the sheet opened by showMoreOptions call back into onToggleBlocked,
 * onSecondaryAction and onTertiaryAction here.
 */
public abstract class NdAStoryPagerFragment extends CoreViewPagerFragment<CurrentUser> implements NdStoryWatchMoreOptionsBottomSheet.OnMoreOptionsListener {

    public RelativeLayout contentLayout;
    public ConstraintLayout headerLayout;
    public SeekBar progressSeekBar;
    public ProgressBar loadingBar;
    public TextView captionText;
    public ImageView likeButton, closeButton, videoCallButton;
    public ProgressBar spinner;
    public ImageView avatarImage, badgeImage;
    public ConstraintLayout viewCountLayout;
    public TextView viewCountText;
    public ConstraintLayout footerLayout;
    public ImageView reportButton;
    public TextView statsText;
    public TextView ownStatsText;
    /**
     * Created on first use by getAdapter; loadPage uses this field directly rather than going
     * through getAdapter.
     */
    public StoryPagerAdapter playerPool;
    /**
     * Created in onResume, then cancelled and cleared in onPause; a cancelled java.util.Timer
     * cannot be scheduled again, so each resume builds a new one.
     */
    public Timer progressTimer;
    /**
     * Set by onPause and cleared by onResume; while it is true, loadPage still fills the views but
     * returns before starting or pausing any player.
     */
    public boolean paused;
    /**
     * Keyed by pager position and filled by applyProgress with boxed Long values, which is why
     * reads cast to Long. durations holds the last seen duration, lastPositions the last sampled
     * position, and accumulatedPositions the full durations added at each detected loop; all three
     * are passed to AnalyticsLogger in onDestroy.
     */
    public final SparseArray durations = new SparseArray<>();
    public final SparseArray accumulatedPositions = new SparseArray<>();
    public final SparseArray lastPositions = new SparseArray<>();
    /**
     * Shared by the block toggle and report requests; it casts the response to JSONObject and
     * passes it on to handleFlashResult.
     */
    public final ApiRequests.ResponseListener2 actionCallback =
            (response, success, e) -> handleFlashResult((JSONObject) response, success, e);

    @Override
    public void onToggleBlocked(boolean isBlocked) {
        CurrentUser user = (CurrentUser) getItemList().getWrappedAdapter().getItem(currentPosition);
        BlockReportApi.reportUser(this, user.getFirstName(), user.getLastName(), "-1", !isBlocked,
                getActivity() != null ? getActivity().getClass().getSimpleName() : "nullActivity", actionCallback);
    }

    /**
     * When the response has a non-empty "flash" text, it shows that text and flips the notified
     * flag of the item at currentPosition when the reply arrives, so the next showMoreOptions
     * opens the sheet with the new state. The session cache is cleared whether or not flash text
     * came back.
     */
    private void handleFlashResult(JSONObject result, boolean success, boolean e) {
        String flashText = result.optString("flash");
        if (!TextUtils.isEmpty(flashText)) {
            AppUtils.applyFlash(getActivity(), flashText);
            CurrentUser user = (CurrentUser) getItemList().getWrappedAdapter().getItem(currentPosition);
            user.setNotified(!user.isNotified());
        }
        CoreApplication.getInstance().getSessionCache().clear();
    }

    @Override
    public void showEmptyState() {
        finishActivity();
    }

    public final void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The header, view-count and close views all use this listener, but only a view with the close
     * button id leads to an action.
     */
    private void onControlClick(View v) {
        if (v.getId() == R.id.pageCloseButton) {
            onCloseClicked();
        }
    }

    @Override
    public void onPause() {
        progressTimer.cancel();
        progressTimer = null;
        getAdapter().pauseAt(getItemList().getWrappedAdapter().getRawPosition(currentPosition));
        paused = true;
        super.onPause();
    }

    public void onCloseClicked() {
        finishActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ticks every 5 ms after a 5 ms delay on the timer's background thread, and updateProgress
        // moves its view work to the UI thread. Any exception from a tick is swallowed, because an
        // exception escaping run would cancel a java.util.Timer.
        progressTimer = new Timer();
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    updateProgress();
                } catch (Exception ignored) {
                }
            }
        }, 5, 5);

        // Restarts the current page's player, then clears paused so that later page changes start
        // playback again.
        getAdapter().playAt(getItemList().getWrappedAdapter().getRawPosition(currentPosition));
        paused = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The per-position statistics collected by applyProgress are reported once, when the
        // fragment is destroyed.
        AnalyticsLogger.logArrays(accumulatedPositions, lastPositions, durations);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        contentLayout = rootView.findViewById(R.id.pageContentLayout);
        headerLayout = rootView.findViewById(R.id.pageHeaderLayout);

        progressSeekBar = rootView.findViewById(R.id.pageProgressSeekBar);
        // The seek bar counts in thousandths of the clip; applyProgress maps position/duration
        // onto 0..1000.
        progressSeekBar.setMax(1000);

        loadingBar = rootView.findViewById(R.id.pageLoadingProgressBar);
        captionText = rootView.findViewById(R.id.pageCaptionText);

        closeButton = rootView.findViewById(R.id.pageCloseButton);
        likeButton = rootView.findViewById(R.id.pageLikeButton);
        videoCallButton = rootView.findViewById(R.id.pageVideoCallButton);
        statsText = rootView.findViewById(R.id.pageStatsTextView);
        spinner = rootView.findViewById(R.id.pageSpinner);

        avatarImage = headerLayout.findViewById(R.id.pageHeaderAvatarView);
        badgeImage = headerLayout.findViewById(R.id.headerBadgeImageView);
        viewCountLayout = rootView.findViewById(R.id.pageViewCountLayout);
        viewCountText = viewCountLayout.findViewById(R.id.pageViewCountTextView);
        viewCountText.setVisibility(View.VISIBLE);
        viewCountText.setTextColor(getResources().getColor(R.color.white));
        // The eye icon inside the view-count layout is found by the same id as the call button and
        // given the eye drawable.
        ImageView eyeButton = viewCountLayout.findViewById(R.id.pageVideoCallButton);
        eyeButton.setVisibility(View.VISIBLE);
        eyeButton.setImageResource(R.drawable.ic_eye);

        footerLayout = rootView.findViewById(R.id.pageFooterLayout);
        reportButton = rootView.findViewById(R.id.pageReportButton);
        ownStatsText = rootView.findViewById(R.id.pageStatsOwnText);

        View.OnClickListener controlListener = this::onControlClick;

        // Tapping the story image opens the author's profile, subject to the checks in
        // openUserProfile.
        contentLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClicked(View view) {
                openUserProfile();
            }
        });
        headerLayout.setOnClickListener(controlListener);
        viewCountLayout.setOnClickListener(controlListener);

        // When the feature flag turns call buttons off, the button is removed and gets no
        // listener.
        if (FeatureFlags.areCallButtonsEnabled()) {
            videoCallButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClicked(View view) {
                    String id = getStoryId();
                    // The story-call click event is forwarded before the permission check, so it
                    // is sent even when permission is then refused.
                    CallFlowHelper.forwardServerEvent(VideoChatServerEvent.VIDEO_CHAT_STORY_CALL_CLICK, id, null, null, null);
                    boolean enabled = VideoPermissionHelper.hasCameraAndMicPermission(getContext());
                    if (enabled) {
                        openStoryDetail();
                    } else {
                        // If permission is granted, the call starts. If it is blocked, a
                        // "videoPermission" flag is stored in the user authentication data and, if
                        // still attached, the video permission dialog is shown. If it is denied,
                        // nothing happens.
                        VideoPermissionHelper.requestVideoPermission(getActivity(), isUnavailable(), new PermissionManager.PermissionListener() {
                            @Override
                            public void onPermissionBlocked() {
                                CoreApplication.getInstance().getUserAuthenticationData().putBoolean("videoPermission", true);
                                if (getActivity() != null) {
                                    VideoPermissionHelper.showVideoPermissionDialog(getActivity());
                                }
                            }

                            @Override
                            public void onPermissionDenied() {

                            }

                            @Override
                            public void onPermissionGranted() {
                                openStoryDetail();
                            }
                        });
                    }
                }
            });
        } else {
            videoCallButton.setVisibility(View.GONE);
        }

        closeButton.setOnClickListener(controlListener);
        // A tap on the like button opens the more-options sheet for the current item.
        likeButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClicked(View view) {
                showMoreOptions();
            }
        });
        // Opens the delete confirmation; loadPage shows this button only on the viewer's own
        // stories.
        reportButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClicked(View view) {
                showDeleteConfirmation();
            }
        });

        return rootView;
    }

    public final void openStoryDetail() {
        // Uses the current item's first-name field as the callee id, so it has to parse as a
        // decimal int, or Integer.parseInt throws NumberFormatException.
        String firstName = ((CurrentUser) getItemList().getWrappedAdapter().getItem(currentPosition)).getFirstName();
        int calleeId = Integer.parseInt(firstName);

        CallFlowHelper.sendInitiateCall(getView(), getNonNullContext(), getActivity(), calleeId, false, getParentFragmentManager());
    }

    public final void disableButton(ImageView button) {
        // A disabled button is dimmed to 38% opacity and stops taking clicks; enableButton
        // restores full opacity.
        button.setAlpha(0.38f);
        button.setEnabled(false);
    }

    public final void enableButton(ImageView button) {
        button.setAlpha(1);
        button.setEnabled(true);
    }

    public final void showDeleteConfirmation() {
        // Does nothing while isUnavailable() is true. Otherwise the positive button calls
        // deleteStory, which removes the story at whatever position is current when the button is
        // pressed.
        if (isUnavailable()) {
            return;
        }
        ConfirmDialog.ConfirmListener listener = this::deleteStory;
        Resources res = getResources();
        View deleteConfirmationView = getLayoutInflater().inflate(R.layout.delete_item_dialog, null);
        TextView dialogDeleteText = deleteConfirmationView.findViewById(R.id.deleteDialogTextView);
        dialogDeleteText.setText(res.getString(R.string.deleteDialogMessage));
        new ConfirmDialog.Builder()
                .setTitle(res.getString(R.string.actDeletePicture))
                .setView(deleteConfirmationView)
                .setPositiveButton(res.getString(R.string.alwaysOk), listener)
                .setNegativeButton(res.getString(R.string.alwaysCancel), null)
                .show(getActivity());
    }

    public void deleteStory() {
        getWarehouse().deleteStoryAt(currentPosition);
    }

    public final void showMoreOptions() {
        // Passes the current item's banned and notified flags so the sheet can show their state;
        // the sheet reports back to this fragment, and it is added only while an activity is
        // attached.
        CurrentUser item = (CurrentUser) getItemList().getWrappedAdapter().getItem(currentPosition);
        NdStoryWatchMoreOptionsBottomSheet bottomSheet = NdStoryWatchMoreOptionsBottomSheet.newInstance(item.isBanned(), item.isNotified());
        bottomSheet.setMoreOptionsListener(this);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager().beginTransaction().add(bottomSheet, "More_Options_Story").commit();
        }
    }

    @Override
    public void onSecondaryAction() {
        // The user is captured when the sheet opens, so the report goes to that user even if the
        // pager moves on before a reason is chosen.
        CurrentUser user = (CurrentUser) getItemList().getWrappedAdapter().getItem(currentPosition);
        if (getActivity() != null) {
            NdUserReportBottomSheet bottomSheet = NdUserReportBottomSheet.newInstance(UserReportManager.getInstance().getReportOptions());
            bottomSheet.setListener(reasonId -> {
                submitReport(user, reasonId);
            });
            getActivity().getSupportFragmentManager().beginTransaction().add(bottomSheet, "Story_Report_Bottom").commit();
        }
    }

    @Override
    public void onTertiaryAction() {
        CurrentUser user = (CurrentUser) getItemList().getWrappedAdapter().getItem(currentPosition);
        // Sharing is offered only for banned items; shareStory checks the flag again before
        // building anything.
        if (user.isBanned()) {
            shareStory();
        }
    }

    private void submitReport(CurrentUser user, String reasonId) {
        // Reports with flag true, the chosen reason and the user's email, and nothing is sent if
        // the fragment is detached by the time a reason is picked; the reply goes to
        // actionCallback.
        if (getActivity() != null) {
            BlockReportApi.sendReport(this, user.getFirstName(), user.getLastName(),
                    reasonId, true, getActivity().getClass().getSimpleName(), user.getEmail(), actionCallback);
        }
    }

    /**
     * Shares the current item's phone number as plain text through a chooser whose entries are put
     * in order by hand.
     */
    public final void shareStory() {
        CurrentUser user = (CurrentUser) getItemList().getWrappedAdapter().getItem(currentPosition);
        if (user.isBanned()) {
            String phone = user.getPhoneNumber();
            if (getActivity() != null) {
                Intent menuIntent = new Intent();
                menuIntent.setAction(Intent.ACTION_SEND);
                menuIntent.putExtra(Intent.EXTRA_TEXT, phone);

                // change the type of data you need to share,
                // for image use "image/*"
                menuIntent.setType("text/plain");

                Intent shareIntent;
                Intent writeIntent = null;
                // Nothing is shown when no activity can handle a text/plain send.
                final List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(menuIntent, 0);
                List<Intent> intentList = new ArrayList<>();
                Intent googleIntent = null;
                LabeledIntent instagramIntent = null;
                if (!matches.isEmpty()) {
                    for (final ResolveInfo resInfo : matches) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, phone);
                        // Each resolved activity gets its own explicit intent. The first two named
                        // packages are held back for the front, this app's own package is dropped,
                        // the two clipboard activities of the docs package are held back, and
                        // every other target is appended in query order.
                        switch (resInfo.activityInfo.packageName) {
                            case "com.whatsapp":
                                writeIntent = shareIntent;
                                break;
                            case "com.instagram.android":
                                instagramIntent = new LabeledIntent(shareIntent, resInfo.activityInfo.packageName, resInfo.nonLocalizedLabel, resInfo.icon);
                                break;
                            case "mobi.valremex":
                                // This app itself is not offered as a share target
                                break;
                            case "com.google.android.apps.docs":
                                switch (resInfo.activityInfo.name) {
                                    case "com.google.android.apps.docs.app.SendTextToClipboardActivity":
                                    case "com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity":
                                        googleIntent = shareIntent;
                                        break;
                                    default:
                                        intentList.add(shareIntent);
                                }
                                break;
                            default:
                                intentList.add(shareIntent);
                        }
                    }

                    // Each insert goes to index 0, so the front order ends up writeIntent,
                    // instagramIntent, googleIntent, then the rest. Example: matches A (other), B
                    // (first package) and C (a clipboard activity) give [A], then [C, A], then [B,
                    // C, A].
                    if (googleIntent != null) {
                        intentList.add(0, googleIntent);
                    }
                    if (instagramIntent != null) {
                        intentList.add(0, instagramIntent);
                    }
                    if (writeIntent != null) {
                        intentList.add(0, writeIntent);
                    }
                    // The last entry becomes the chooser's base intent and the rest become its
                    // initial intents; for [B, C, A] that is base A, with B and C listed first. If
                    // every match was skipped, the list is empty and remove(-1) throws
                    // IndexOutOfBoundsException.
                    Intent chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), getString(R.string.shareText));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));

                    AnalyticsLogger.logStoryShare();

                    startActivity(chooserIntent);
                }
            }
        }
    }

    @Override
    public void onLoadingStarted() {
        // Hides every control while loading. onLoadingFinished shows them all again, and loadPage
        // then sets visibility for each item.
        super.onLoadingStarted();

        contentLayout.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
        progressSeekBar.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        captionText.setVisibility(View.GONE);
        viewCountLayout.setVisibility(View.GONE);
        footerLayout.setVisibility(View.GONE);
        statsText.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        likeButton.setVisibility(View.GONE);
        reportButton.setVisibility(View.GONE);
        ownStatsText.setVisibility(View.GONE);
        viewCountText.setVisibility(View.GONE);
        spinner.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingFinished() {
        super.onLoadingFinished();

        contentLayout.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);
        progressSeekBar.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        captionText.setVisibility(View.VISIBLE);
        viewCountLayout.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.VISIBLE);
        statsText.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        likeButton.setVisibility(View.VISIBLE);
        reportButton.setVisibility(View.VISIBLE);
        ownStatsText.setVisibility(View.VISIBLE);
        viewCountText.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadPage(int position) {
        CurrentUser item;
        // If the item lookup fails, the warehouse state and the exception are logged, the pager
        // jumps to the first page, and the method returns without touching playback.
        try {
            item = (CurrentUser) getItemList().getWrappedAdapter().getItem(position);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(String.valueOf(getWarehouse()));
            FirebaseCrashlytics.getInstance().recordException(e);
            viewPager.setCurrentItem(0);
            return;
        }
        if (!item.isHidden()) {
            // An item with notifications enabled gets a dimmed, disabled like button and shows the
            // view-count row with its rank.
            if (item.isNotificationsEnabled()) {
                likeButton.setEnabled(false);
                disableButton(likeButton);
            } else {
                likeButton.setEnabled(true);
                enableButton(likeButton);
            }

            contentLayout.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            progressSeekBar.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            captionText.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.VISIBLE);

            if (item.isNotificationsEnabled()) {
                viewCountLayout.setVisibility(View.VISIBLE);
                viewCountText.setText(getString(R.string.storyViewCount, item.getRank()));
            } else {
                viewCountLayout.setVisibility(View.GONE);
            }

            ((NetworkFramedImageView) contentLayout.findViewById(R.id.pageNetworkImageView)).setDefaultImageResId(R.drawable.ph_headset);
            ((NetworkFramedImageView) contentLayout.findViewById(R.id.pageNetworkImageView)).setImageUrl(item.getSessionToken(), CoreApplication.getInstance().getImageLoader());

            ((TextView) headerLayout.findViewById(R.id.pageHeaderNameTextView)).setText(String.format("%s, %s", item.getNickname(), item.getStreak()));
            headerLayout.findViewById(R.id.pageHeaderStatsTextView).setVisibility(View.VISIBLE);
            ((TextView) headerLayout.findViewById(R.id.pageHeaderStatsTextView)).setText(item.getDeviceToken());

            captionText.setText(item.getDescription());

            // Comparing the item's first-name field with the signed-in user id tells the viewer's
            // own stories (delete button and own stats, no call or like) from other users'
            // stories.
            if (item.getFirstName().equals(CoreApplication.getInstance().getUserAuthenticationData().getUserId())) {
                reportButton.setVisibility(View.VISIBLE);

                ownStatsText.setVisibility(View.VISIBLE);
                ownStatsText.setText(String.valueOf(item.getUnreadCount()));

                videoCallButton.setVisibility(View.GONE);
                likeButton.setVisibility(View.GONE);

                statsText.setVisibility(View.GONE);
            } else {
                reportButton.setVisibility(View.GONE);
                ownStatsText.setVisibility(View.GONE);

                likeButton.setVisibility(View.VISIBLE);
                videoCallButton.setImageResource(R.drawable.ic_call_to_action);
                videoCallButton.setEnabled(true);

                statsText.setVisibility(View.GONE);
            }

            spinner.setVisibility(View.GONE);

            // For other users' stories, the call button appears only when the item is muted and
            // the call feature flag is on; this overrides the visibility set above.
            if (!item.getFirstName().equals(CoreApplication.getInstance().getUserAuthenticationData().getUserId())) {
                if (item.isMuted() && FeatureFlags.areCallButtonsEnabled()) {
                    videoCallButton.setVisibility(View.VISIBLE);
                } else {
                    videoCallButton.setVisibility(View.GONE);
                }
            }

            ((NetworkFramedImageView) contentLayout.findViewById(R.id.pageNetworkImageView)).setFrameDrawable(getResources().getDrawable(R.drawable.gr_rect_bg_light_white1));
            contentLayout.findViewById(R.id.pageLockNoticeImageView).setVisibility(View.GONE);

            if (item.isVerified2()) {
                badgeImage.setVisibility(View.VISIBLE);
            } else {
                badgeImage.setVisibility(View.GONE);
            }

            ImageViewStyler.applyBackgroundState(avatarImage, item.getScore(), item.getPoints(), 4);
        } else {
            // Hidden items clear the page; updateProgress then shows only the loading bar while
            // their player buffers.
            contentLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            progressSeekBar.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            captionText.setVisibility(View.GONE);
            viewCountLayout.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);
            likeButton.setVisibility(View.GONE);
            reportButton.setVisibility(View.GONE);
            ownStatsText.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            videoCallButton.setVisibility(View.GONE);
        }

        // While paused, the views are still filled but no player starts; onResume restarts
        // playback for the current page.
        if (paused) {
            return;
        }

        // Pager positions are mapped to raw adapter positions before any player is addressed.
        final int playbackPosition = getItemList().getWrappedAdapter().getRawPosition(position);

        playerPool.playAt(playbackPosition);

        // Marks the current page as watched before the neighbouring players are paused.
        syncCurrentIndex();

        // Pause previous page
        if (position > 0) {
            // Neighbours are paused only within bounds: with 5 pages, position 4 pauses only page
            // 3, and position 0 pauses only page 1.
            playerPool.pauseAt(getItemList().getWrappedAdapter().getRawPosition(position - 1));
        }

        // Pause next page
        if (position < getAdapter().getCount() - 1) {
            playerPool.pauseAt(getItemList().getWrappedAdapter().getRawPosition(position + 1));
        }
    }

    /**
     * -1 matches no page, so the first syncCurrentIndex call always notifies the warehouse.
     */
    public int lastLoadedIndex = -1;

    @Override
    public StoryPagerAdapter getAdapter() {
        // Builds the adapter once from the activity and item list, then returns the cached one.
        if (playerPool == null) {
            playerPool = new StoryPagerAdapter(getActivity(), getItemList());
        }
        return playerPool;
    }

    public final void syncCurrentIndex() {
        // Only the last notified position is remembered: staying on page 2 notifies once, but
        // going 2 → 3 → 2 notifies page 2 again.
        if (lastLoadedIndex != currentPosition) {
            // Only notify once per position
            getWarehouse().watchStoryAt(currentPosition);
            lastLoadedIndex = currentPosition;
        }
    }

    /**
     * Subclasses supply the story list that handles watch, delete and reload.
     */
    @Override
    public abstract StoryListBase getWarehouse();

    public final String getStoryId() {
        // The story id is the current item's first-name field, the same value openStoryDetail
        // parses as the callee id.
        CurrentUser item = (CurrentUser) getItemList().getWrappedAdapter().getItem(currentPosition);
        return item.getFirstName();
    }

    public final void openUserProfile() {
        // Runs only when profile navigation is enabled; a stale position that throws
        // IndexOutOfBoundsException is recorded and the list is reloaded instead.
        if (StoryManager.getInstance(getContext()).isNavigateProfileEnabled()) {
            try {
                CurrentUser item = (CurrentUser) getItemList().getWrappedAdapter().getItem(currentPosition);
                NdUserProfileActivity.start(getActivity(), item.getFirstName(), item.getLastName());
            } catch (IndexOutOfBoundsException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                getWarehouse().reload();
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_story_pager;
    }

    public final void updateProgress() {
        // Runs on the timer thread every tick and does nothing while the list is empty; the item
        // and raw index are read here, and the view work is posted to the UI thread.
        if (getItemList().getWrappedAdapter().getCount() > 0) {
            final CurrentUser user = (CurrentUser) getItemList().getWrappedAdapter().getItem(currentPosition);
            final int index = getItemList().getWrappedAdapter().getRawPosition(currentPosition);

            final Activity activity = getActivity();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {

                    private void hideSpinner() {
                        loadingBar.setVisibility(View.GONE);
                    }

                    private void showSpinner() {
                        loadingBar.setVisibility(View.VISIBLE);
                    }

                    private void applyProgress(Player player) {
                        // Example: 2500 ms into a 10000 ms clip gives 250 of 1000.
                        progressSeekBar.setProgress((int) (1000 * player.getCurrentPosition() / player.getDuration()));
                        // Missing entries count as 0. Example: with a duration of 10000 ms, a
                        // previous sample of 9990 and a current one of 10, the position went
                        // backwards, so 10000 is added.
                        long durationSum = accumulatedPositions.get(currentPosition) != null ? (Long) accumulatedPositions.get(currentPosition) : 0;
                        long accumulatedDuration = durationSum;
                        long updateMillis = lastPositions.get(currentPosition) != null ? (Long) lastPositions.get(currentPosition) : 0;
                        // Playback looped: add one full duration to the accumulated time
                        if (updateMillis > player.getCurrentPosition()) {
                            // A backwards jump is counted only when the content position is above
                            // 0.
                            if (player.getContentPosition() > 0) {
                                accumulatedDuration += player.getDuration();
                            }
                        }

                        accumulatedPositions.put(currentPosition, accumulatedDuration);
                        lastPositions.put(currentPosition, player.getCurrentPosition());
                        durations.put(currentPosition, player.getDuration());
                    }

                    @Override
                    public void run() {
                        // The player is looked up on the UI thread at the raw index captured on
                        // the timer thread.
                        final Player player = getAdapter().getPlayer(index);
                        if (user.isHidden()) {
                            // For hidden items, the loading bar shows while there is no player, it
                            // is buffering, or its duration is 0, and it is hidden otherwise.
                            if (player == null || player.getPlaybackState() == Player.STATE_BUFFERING || player.getDuration() == 0) {
                                loadingBar.post(() -> showSpinner());
                            } else {
                                loadingBar.post(() -> hideSpinner());
                            }
                        } else {
                            // Progress is applied only when the duration is known and non-zero
                            // (C.TIME_UNSET marks an unknown duration), which keeps the division
                            // in applyProgress valid, and not while the player is still loading at
                            // position 0.
                            if (player != null && !(player.isLoading() && player.getCurrentPosition() == 0) && player.getDuration() != 0 && player.getDuration() != C.TIME_UNSET) {
                                progressSeekBar.post(() -> applyProgress(player));
                            }
                        }
                    }
                });
            }
        }
    }
}
