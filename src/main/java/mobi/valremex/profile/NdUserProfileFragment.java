/*
 * Shows one user's profile, reading all user data from a ProfileEditPage loader that getWarehouse
 * fetches lazily for the userId and username taken from the arguments. onCreate and onCreateView
 * ask the loader to reload. When it reports back through onWarehouseChanged, the avatar, bio,
 * counts, follow state and action buttons are filled from the loaded FullUser. Touches on the
 * message, call and follow buttons first play a press animation, then act when it ends: chat and
 * call requests go to the hosting activity, which must implement ProfileActionListener, and follow
 * touches call refreshProfile on the loader. Stories and photos are shown by child fragments that
 * are added once by tag. A second loader for the current profile is observed only between onResume
 * and onPause, and the scroll position is mirrored onto a seek bar.
 */
package mobi.valremex.profile;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MessageComposeApi;

import app.chat.media.GiftListCache;
import app.chat.media.ViewAnimations;
import app.core2.FeatureFlags;
import app.pagination.BaseWarehouse;
import app.pagination.Warehouse;
import app.social.ProfileEditPage;
import app.social.ProfileUpdateListener;
import app.user.FullUser;
import app.user.Gift;
import app.videochat.calls.CallFlowHelper;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import listeners.ClickListener;

import contract.MessageTarget;

import mobi.valremex.R;
import mobi.valremex.activities.nd.NdFollowActivity;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.app.CoreFragment;
import mobi.valremex.nd.NdStoryCaptureActivity;
import mobi.valremex.story.nd.NdUserStoryFragmentCore;
import mobi.valremex.user.NdPhotoView;

import org.json.JSONObject;

import prefs.PreferencesStore;

import tr.com.pelmelin.support.uploadmanager.FileUploadInterceptor;
import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent;

public class NdUserProfileFragment extends CoreFragment implements View.OnClickListener, ProfileUpdateListener, FileUploadInterceptor.FileUploadListener, View.OnTouchListener {

    public NetworkImageView avatarView;
    public TextView bioText;
    /**
     * Loader for the viewed user, fetched on the first getWarehouse call and then reused.
     */
    public ProfileEditPage profileLoader;
    public ProfileActionListener actionListener;
    public String userId;
    public String username;
    public RecyclerView photoList;
    public ProfilePhotoAdapter photoAdapter;
    public ImageView messageButton;
    public ImageView callButton;
    public RelativeLayout actionsLayout;
    public TextView followingCount;
    public TextView followersCount;
    /**
     * Loader for the current profile, fetched on first use by getSubscriptionLoader; this fragment
     * observes it only while resumed.
     */
    public ProfileEditPage subscriptionLoader;
    public View followLayout;
    public View unfollowLayout;
    /**
     * Set when the avatar opens the photo viewer and cleared in onResume, so repeated taps before
     * returning to this screen open only one viewer.
     */
    public boolean clickLocked;
    public ImageView storyIcon;
    public TextView storyCountText;
    public View storiesHeader;
    public View photosHeader;
    public View headerDivider;
    public ViewGroup storiesContainer;
    public ViewGroup photosContainer;

    public ViewGroup photosSection;

    public ScrollView scrollView;
    public SeekBar scrollSeekBar;

    /**
     * Any pending callbacks and messages are removed, and the field nulled, in onDestroyView.
     */
    public Handler uiHandler;

    public TextView nameText;

    public NdUserProfileFragment() {
    }

    /**
     * The keys written here are the same keys that onExtractArguments reads back into userId and
     * username, so both places must change together.
     */
    public static NdUserProfileFragment newInstance(String userId, String username) {
        NdUserProfileFragment fragment = new NdUserProfileFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("username", username);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetches the loader once and caches it, so userId and username must already be set by the
     * first call; otherwise a loader for null values is cached and kept for the rest of this
     * fragment's life.
     */
    @Override
    public ProfileEditPage getWarehouse() {
        if (profileLoader == null) {
            profileLoader = CoreApplication.getInstance().getProfileProvider().getProfile(userId, username);
        }
        return profileLoader;
    }

    /**
     * The seek bar's maximum is the scrollable distance, that is, content height minus viewport
     * height. For example, a 2400 px child in a 1600 px view gives a max of 800, and a scrollY of
     * 200 shows one quarter. The scroll view needs at least one child.
     */
    private void syncScrollProgress() {
        scrollSeekBar.setMax(scrollView.getChildAt(0).getHeight() - scrollView.getHeight());
        int scrolly = scrollView.getScrollY();
        scrollSeekBar.setProgress(scrolly);
    }

    /**
     * The three named dialog callbacks are dropped here, and every other filter goes on to the
     * base class.
     */
    @Override
    public void onCallbackEvent(String filter, JSONObject data) {
        if (!filter.equals("verify_email_dialog") && !filter.equals("candidate_dialog") && !filter.equals("greenlist_prevention_dialog"))
            super.onCallbackEvent(filter, data);
    }

    /**
     * The tag lookup stops a second photos fragment being added, for example when the view is
     * recreated while the child is still held by the child fragment manager. Without an activity
     * nothing is added.
     */
    public final void addPhotosFragment() {
        if (getActivity() != null) {
            if (getChildFragmentManager().findFragmentByTag("UserPhotos") == null) {
                NdProfilePhotosFragmentCore photosFragment = NdProfilePhotosFragmentCore.newInstance(userId);
                // A selection in the child opens the full photo viewer at the chosen position.
                photosFragment.setSelectionListener(this::openPhotoViewer);
                photosFragment.setHeaderContainer(photosContainer);

                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.user_photos, photosFragment, "UserPhotos")
                        .commit();
            }
        }
    }

    /**
     * Works like addPhotosFragment: the stories child is added only when none is tagged yet, and
     * it gets the container to use for its empty state.
     */
    public final void addStoriesFragment() {
        if (getActivity() != null) {
            if (getChildFragmentManager().findFragmentByTag("UserStories") == null) {
                NdUserStoryFragmentCore storiesFragment = NdUserStoryFragmentCore.newInstance(userId);
                storiesFragment.setEmptyContainer(storiesContainer);
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.user_stories, storiesFragment, "UserStories")
                        .commit();
            }
        }
    }

    /**
     * Hides the native scroll bar, since the seek bar updated on each scroll change takes its
     * place.
     */
    public final void observeScroll() {
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            syncScrollProgress();
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Texts come from the given user, but follow button visibility is read from the loader's user:
     * owners see neither layout, a user already followed shows the unfollow layout, and anyone
     * else shows the follow layout.
     */
    public final void bindProfile(FullUser fullUser) {
        nameText.setText(fullUser.getDisplayNameOrUsername());
        avatarView.setImageUrl(fullUser.getAvatarUrl(), CoreApplication.getInstance().getImageLoader());

        bioText.setText(fullUser.getUserInfo());
        followersCount.setText(String.valueOf(fullUser.getFollowingCount()));
        followingCount.setText(String.valueOf(fullUser.getFollowersCount()));

        if (((FullUser) getWarehouse().getUser()).isOwner()) {
            followLayout.setVisibility(View.GONE);
            unfollowLayout.setVisibility(View.GONE);

        } else {
            if (((FullUser) getWarehouse().getUser()).isFollowing()) {
                followLayout.setVisibility(View.GONE);
                unfollowLayout.setVisibility(View.VISIBLE);
            } else {
                followLayout.setVisibility(View.VISIBLE);
                unfollowLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Order matters: the base class runs first, then the avatar and bio, and only for a
     * ProfileEditPage are the host notified, the buttons updated and the full profile bound.
     */
    @Override
    public void onWarehouseChanged(Warehouse warehouse) {
        super.onWarehouseChanged(warehouse);
        onWarehouseAvailable(warehouse);

        if (warehouse instanceof ProfileEditPage) {
            FullUser fullUser = (FullUser) getWarehouse().getUser();
            actionListener.onProfileLoaded(fullUser);
            updateButtons(fullUser);

            // Only the owner's own country and age are cached in preferences.
            if (fullUser.isOwner()) {
                PreferencesStore prefs = CoreApplication.getInstance().getPreferences();
                prefs.putString2("user_country", fullUser.getCountry());
                prefs.putInt2("user_age", fullUser.getAge());
            }

           bindProfile((FullUser) getWarehouse().getUser());
        }
    }

    /**
     * Large avatar and bio are shown for every loaded user. The gift strip is built only for the
     * owner when they have stories, and it is hidden whenever gifts are off or the gift cache
     * holds none.
     */
    @Override
    public void onWarehouseAvailable(Warehouse warehouse) {
        FullUser fullUser = (FullUser) getWarehouse().getUser();
        avatarView.setImageUrl(fullUser.getPhotoLarge(), CoreApplication.getInstance().getImageLoader());
        showBio(fullUser);
        if (fullUser.isOwner() && !fullUser.stories.isEmpty()) {
            showPhotos(fullUser);
        }

        if (!FeatureFlags.isGiftsEnabled() || !GiftListCache.getInstance(getContext()).hasGifts())
            photoList.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code with a successful result starts story capture. Other results just
        // reach the base class.
        if (requestCode == 8899 && resultCode == Activity.RESULT_OK) {
            NdStoryCaptureActivity.start(getContext());
        }
    }

    /**
     * The host context must implement ProfileActionListener. If it does not, a ClassCastException
     * naming the context is thrown at attach time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            actionListener = (ProfileActionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement NdSteppedRegisterContinueButtonListener");
        }
    }


    /**
     * Opens the photo viewer at the first photo, but only when the user has at least one photo and
     * no earlier tap is still holding the lock.
     */
    public final View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // block spam click
            if (!clickLocked) {
                if (((FullUser) getWarehouse().getUser()).getPhotoCount() > 0) {
                    clickLocked = true;

                    NdPhotoView.startWithoutOrder(getActivity(), userId, username, 0);
                }
            }
        }
    };

    /**
     * Reloads only for a fresh creation of an already initialized loader. A restored fragment
     * keeps the loader's data as it is.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWarehouse().isInitialized2() && savedInstanceState == null) {
            getWarehouse().reload();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the view and wires its listeners. It also requests a reload on every view creation,
     * independent of the check in onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_nd_user_profile_core, container, false);

        avatarView = (NetworkImageView) v.findViewById(R.id.user_avatar);
        bioText = (TextView) v.findViewById(R.id.me_bio);
        scrollView = (ScrollView) v.findViewById(R.id.user_profile_nestedScrollView);
        headerDivider = v.findViewById(R.id.user_profile_divider);

        avatarView.setDefaultImageResId(R.drawable.intro_default_profile_image);
        avatarView.setOnClickListener(avatarClickListener);

        getWarehouse().reload();

        scrollView.smoothScrollTo(0, 0);

        // True only for landscape on a tablet-sized screen. It is passed as reverseLayout, so the
        // horizontal gift list then runs from the opposite end.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && getResources().getBoolean(R.bool.is_tablet_600);

        photoList = v.findViewById(R.id.user_gift_list);
        photoList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, isLandscape));

        messageButton = v.findViewById(R.id.user_profile_message_button);
        callButton = v.findViewById(R.id.user_profile_call_buton);
        // When call buttons are off, the call button gets no touch listener and is hidden.
        if (FeatureFlags.areCallButtonsEnabled()) {
            callButton.setOnTouchListener(this);
        } else {
            callButton.setVisibility(View.GONE);
        }
        actionsLayout = v.findViewById(R.id.user_profile_buttons_ly);

        messageButton.setOnTouchListener(this);

        storyIcon = v.findViewById(R.id.user_profile_story_icon);
        storyCountText = v.findViewById(R.id.user_profile_story_count);

        nameText = v.findViewById(R.id.user_profile_name);
        followersCount = v.findViewById(R.id.user_profile_follower_count);
        followingCount = v.findViewById(R.id.user_profile_following_count);
        followLayout = v.findViewById(R.id.user_profile_follow_ly);
        unfollowLayout = v.findViewById(R.id.user_profile_unfollow_ly);

        View followingLayout = v.findViewById(R.id.followers_section);
        View followersLayout = v.findViewById(R.id.following_section);

        unfollowLayout.setOnTouchListener(this);
        followLayout.setOnTouchListener(this);

        // The user is read now, before any reload finishes, so the owner-only links below depend
        // on the loader's current data.
        FullUser user = (FullUser) getWarehouse().getUser();
        if (user.isOwner()) {
            followingLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    // Both sections open the same follow screen for this user, differing only in
                    // the mode value passed.
                    NdFollowActivity.start(getActivity(), user.getUserId(), 1);
                }
            });
            followersLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    NdFollowActivity.start(getActivity(), user.getUserId(), 0);
                }
            });
        }

        storiesHeader = v.findViewById(2131362220);
        photosHeader = v.findViewById(R.id.user_profile_photo_title);
        photosSection = v.findViewById(R.id.photos_section);

        scrollSeekBar = v.findViewById(R.id.user_profile_seekbar);
        storiesContainer = v.findViewById(R.id.user_stories);
        photosContainer = v.findViewById(R.id.user_photos);

        // Marks in shared preferences that the profile screen was shown.
        CoreApplication.getInstance().getPreferences().putBoolean("ComingFromProfile", true);

        // These run after storiesContainer and photosContainer are assigned, because both child
        // fragments receive those containers.
        addStoriesFragment();
        addPhotosFragment();

        // Applies button state from whatever data the loader already holds. onWarehouseChanged
        // applies it again after a load.
        updateButtons((FullUser) getWarehouse().getUser());

        return v;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        observeScroll();
    }


    /**
     * Dropping pending handler work here keeps queued tasks from touching views that no longer
     * exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a detached host. The touch handlers check for null before
        // using it.
        this.actionListener = null;
    }

    @Override
    public void onExtractArguments(Bundle args) {
        this.userId = args.getString("userId");
        this.username = args.getString("username");
    }

    /**
     * Stops observing the current-profile loader while paused. The matching addObserver is in
     * onResume.
     */
    @Override
    public void onPause() {
        if (getSubscriptionLoader() != null) {
            getSubscriptionLoader().removeObserver(this);
        }

        super.onPause();
        MessageComposeApi.resetApi();
    }

    /**
     * The observer is re-registered and the loader reloaded on each resume, so changes made
     * elsewhere show up. Resetting clickLocked lets the avatar open the viewer again.
     */
    @Override
    public void onResume() {
        super.onResume();

        clickLocked = false;
        BaseWarehouse subscriptionLoader = getSubscriptionLoader();
        if (subscriptionLoader != null) {
            subscriptionLoader.addObserver(this);
            subscriptionLoader.reload();
        }

        observeScroll();
    }

    /**
     * Stores this fragment's hashCode under the key "warehouse". Any NullPointerException raised
     * while saving is ignored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            outState.putInt("warehouse", hashCode());
        } catch (NullPointerException exception) {
        }
    }

    @Override
    public void onProfileAction() {
        actionListener.onProfileAction();
    }

    /**
     * A user update refreshes only the counts and follow buttons, not the rest of the profile.
     */
    @Override
    public void onUserUpdated() {
        updateCounts((FullUser) getWarehouse().getUser());
    }

    /**
     * Only down, up and cancel events are consumed and animated. Any other action returns false so
     * the view can handle it. The button's action runs in onAnimationEnd, after the press
     * animation.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            ViewAnimations.animateTouch(v, event, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    switch (v.getId()) {
                        // A chat is requested only for a loaded profile of someone other than the
                        // owner, and only while a host is attached.
                        case R.id.user_profile_message_button:
                            if (actionListener != null) {
                                if (getWarehouse().isInitialized2()) {
                                    final FullUser user = (FullUser) getWarehouse().getUser();

                                    if (!user.isOwner()) {
                                        actionListener.onChatRequested(user);
                                    }
                                }
                            }
                            break;
                        // The click is reported to the video chat server before the host is asked
                        // to start a call.
                        case R.id.user_profile_call_buton:
                            trackCallClick();
                            if (actionListener != null) {
                                actionListener.onCallRequested();
                            }
                            break;
                        // Follow and unfollow share one path, and both pass false to
                        // refreshProfile.
                        case R.id.user_profile_follow_ly:
                        case R.id.user_profile_unfollow_ly:
                            if (getWarehouse().isInitialized2()) {
                                if (!((FullUser) getWarehouse().getUser()).isOwner()) {
                                    requestFollowState(false);
                                }
                            }
                            break;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            return false;
        }

        return true;
    }

    /**
     * Reports the profile call click together with the viewed userId; the other event fields are
     * left null.
     */
    public final void trackCallClick() {
        CallFlowHelper.forwardServerEvent(VideoChatServerEvent.VIDEO_CHAT_PROFILE_CALL_CLICK, userId, null, null, null);
    }

    /**
     * Hands the flag straight to the loader's refreshProfile; the result arrives later through the
     * loader's callbacks.
     */
    public final void requestFollowState(boolean f) {
        getWarehouse().refreshProfile(f);
    }

    /**
     * Uses the same three-way follow visibility rule as bindProfile, with the owner check and
     * follow state read from the loader's user.
     */
    public final void updateCounts(FullUser user) {
        followingCount.setText(String.valueOf(user.getFollowersCount()));
        followersCount.setText(String.valueOf(user.getFollowingCount()));

        if (((FullUser) getWarehouse().getUser()).isOwner()) {
            followLayout.setVisibility(View.GONE);
            unfollowLayout.setVisibility(View.GONE);
        } else if (((FullUser) getWarehouse().getUser()).isFollowing()) {
            followLayout.setVisibility(View.GONE);
            unfollowLayout.setVisibility(View.VISIBLE);
        } else {
            followLayout.setVisibility(View.VISIBLE);
            unfollowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while gifts are disabled. The adapter is created on the first call, and later
     * calls swap in the user's gift list.
     */
    public final void showPhotos(FullUser user) {
        if (!FeatureFlags.isGiftsEnabled()) {
            return;
        }
        photosHeader.setVisibility(View.VISIBLE);
        photosSection.setVisibility(View.VISIBLE);

        if (photoList.getAdapter() == null) {
            photoList.setAdapter(getPhotoAdapter(user));
        } else {
            ((ProfilePhotoAdapter) photoList.getAdapter()).setItems(user.getGifts());
        }

        TextView title = photosHeader.findViewById(R.id.user_profile_list_header);
        title.setText(getResources().getString(R.string.profile_photo_title));
    }

    /**
     * The bio is hidden when details are null or their info is empty. The stories header and
     * divider are shown only while the bio is still visible.
     */
    public final void showBio(FullUser user) {
        if (user.getDetails() != null && !TextUtils.isEmpty(user.getDetails().getInfo())) {
            this.bioText.setText(user.getDetails().getInfo());
        } else {
            this.bioText.setVisibility(View.GONE);
        }

        if (bioText.getVisibility() != View.GONE) {
            TextView storiesTitle = storiesHeader.findViewById(R.id.user_profile_list_header);
            storiesTitle.setText(getResources().getString(R.string.profile_story_title));
            storiesHeader.setVisibility(View.VISIBLE);
            headerDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Owners get no message, call or action row. For others, the call button needs both a callable
     * user and call buttons enabled, and the story label shows the count; for example, 3 stories
     * fills the format string with 3.
     */
    public final void updateButtons(FullUser user) {
        if (user.isOwner()) {
            messageButton.setVisibility(View.GONE);
            callButton.setVisibility(View.GONE);
            actionsLayout.setVisibility(View.GONE);
        } else {
            if (user.isCallable() && FeatureFlags.areCallButtonsEnabled()) {
                callButton.setVisibility(View.VISIBLE);
            } else {
                callButton.setVisibility(View.GONE);
            }

            if (!user.stories.isEmpty()) {
                storyCountText.setText(getResources().getString(R.string.nd_profile_story_summary, user.stories.size()));
                storyIcon.setVisibility(View.VISIBLE);
                storyCountText.setVisibility(View.VISIBLE);
            } else {
                storyIcon.setVisibility(View.GONE);
                storyCountText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A finished upload reloads the profile so the new media appears. The other upload callbacks
     * do nothing.
     */
    @Override
    public void onUploadCompleted(String id, String filePath, @Nullable Bundle extras) {
        getWarehouse().reload();
    }

    @Override
    public void onUploadPending(String id, @Nullable Bundle extras) {

    }

    @Override
    public void onUploadStarted(String id, @Nullable Bundle extras) {

    }

    @Override
    public void onUploadProgress(String id, int progress, @Nullable Bundle extras) {

    }

    @Override
    public void onUploadError(String id, Exception e, @Nullable Bundle extras) {

    }

    @Override
    public void onSettingsChanged() {

    }

    /**
     * Callbacks the hosting activity must provide. onAttach checks for them and onDetach drops the
     * reference.
     */
    public interface ProfileActionListener {
        void onChatRequested(MessageTarget user);

        void onCallRequested();

        void onProfileAction();

        void onProfileLoaded(FullUser profile);
    }

    /**
     * Builds the adapter once, from the first profile's gifts. Later gift lists reach it through
     * setItems in showPhotos.
     */
    public final ProfilePhotoAdapter getPhotoAdapter(FullUser profile) {
        if (photoAdapter == null) {
            photoAdapter = new ProfilePhotoAdapter(profile.getGifts());
        }
        return photoAdapter;
    }

    /**
     * Horizontal list of Gift items kept in an untyped list. Each item is cast to Gift when bound.
     */
    public class ProfilePhotoAdapter extends RecyclerView.Adapter<ProfilePhotoAdapter.PhotoViewHolder> {
        public ArrayList items;

        public ProfilePhotoAdapter(ArrayList items) {
            this.items = items;
        }

        /**
         * Replaces the list reference and redraws every row, since no finer change is reported.
         */
        public void setItems(ArrayList gifts) {
            this.items = gifts;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            final Gift photo = (Gift) items.get(position);
            holder.countLabel.setText(getResources().getString(R.string.profile_photo_gift_count, photo.getCount()));
            // A zero count is made INVISIBLE rather than GONE, so the row keeps its layout.
            if (photo.getCount() == 0) {
                holder.countLabel.setVisibility(View.INVISIBLE);
            } else {
                holder.countLabel.setVisibility(View.VISIBLE);
            }
            // Setting a null URL first clears the image request left on a recycled holder, so the
            // new gift does not briefly show the previous one.
            holder.thumbnail.setImageUrl(null, CoreApplication.getInstance().getImageLoader());
            holder.thumbnail.setImageUrl(photo.getImageUrl(), CoreApplication.getInstance().getImageLoader());
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_photo_nd_list_item, parent, false);
            return new PhotoViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            public NetworkImageView thumbnail;
            public TextView countLabel;

            public PhotoViewHolder(View v) {
                super(v);
                thumbnail = (NetworkImageView) v.findViewById(R.id.photo_thumbnail);
                countLabel = (TextView) v.findViewById(R.id.photo_gift_count);
            }
        }
    }

    /**
     * Used as the photos child fragment's selection listener, opening the viewer at the tapped
     * position.
     */
    private void openPhotoViewer(int position) {
        NdPhotoView.startWithoutOrder(getActivity(), userId, username, position);
    }

    /**
     * Lazily fetches the loader for the current profile, which onResume and onPause use to add and
     * remove this fragment as an observer.
     */
    public final ProfileEditPage getSubscriptionLoader() {
        if (this.subscriptionLoader == null) {
            this.subscriptionLoader = CoreApplication.getInstance().getProfileProvider().getCurrentProfile();
        }
        return this.subscriptionLoader;
    }
}
