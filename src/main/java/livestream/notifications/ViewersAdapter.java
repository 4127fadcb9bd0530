/*
 * Binds a list of stream viewers into RecyclerView rows, each showing avatar, name, coin totals
 * and follow state. The mode is fixed at construction. In selection mode, tapping a row toggles
 * the viewer's id in the shared selectedUserIds list, and the row's selected state mirrors that
 * list. Otherwise each row offers a follow button, and a tap on the row hands the user to the
 * Listener. Follow requests go to Listener.onFollowRequested together with a ViewerFollowCallback
 * tied to the row position; that callback later sets the viewer's follow flag and rebinds the row.
 */
package livestream.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import api.FollowApi;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import listeners.ClickListener;

import mobi.valremex.app.CoreApplication;
import mobi.valremex.customviews.UserAvatarView;

import androidx.core.content.res.ResourcesCompat;

import tr.com.pelmelin.videochat.livestream.pojos.VideoChatUserInfo;
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatUserInfoAttributes;
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatViewerUserInfo;

import app.chat.media.RtlDrawableUtils;

public final class ViewersAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final Listener listener;
    /**
     * Untyped list whose elements are cast to VideoChatViewerUserInfo when bound and in the follow
     * callback. It is held by reference, so it is shared with the caller.
     */
    public final List viewers;
    /**
     * May be null, but it must be non-null whenever selectionMode is true, or binding fails its
     * null check. toggleSelection changes it in place, so the caller's list sees each toggle.
     */
    public final ArrayList<String> selectedUserIds;
    /**
     * When true, avatars are bound with the second flag false and no story flags; only the mute
     * state is passed.
     */
    public final boolean compactAvatars;
    public final boolean selectionMode;
    /**
     * Chosen once from the dark-theme flag in the constructor and applied to the name on each
     * bind.
     */
    public int nameTextColor;
    /**
     * Drawable set on the following label on each bind, also picked by theme.
     */
    public int followingBackgroundRes;

    /**
     * Host callbacks. onUserClick fires for row taps outside selection mode, and onFollowRequested
     * fires for follow-button taps. A row only shows the new follow state once the callback's
     * onSuccess runs.
     */
    public interface Listener {
        void onUserClick(VideoChatUserInfo userInfo);

        void onFollowRequested(VideoChatUserInfo userInfo, FollowApi.FollowCallback callback);
    }

    /**
     * Finds each child view once at construction, so binding reuses these references. Each lookup
     * is null-checked, so the inflated layout must contain all seven ids.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final View containerView;
        public final UserAvatarView avatarView;
        public final TextView nameText;
        public final TextView subText;
        public final TextView subText2;
        public final TextView followButton;
        public final TextView followingText;
        public ImageView premiumIcon;

        public final ImageView getPremiumIcon() {
            return this.premiumIcon;
        }

        public ViewHolder(View containerView) {
            super(containerView);
            Intrinsics.checkNotNullParameter(containerView, "mContainerView");
            this.containerView = containerView;
            View foundAvatar = this.itemView.findViewById(2131363124);
            Intrinsics.checkNotNullExpressionValue(foundAvatar, "itemView.findViewById(R.id.uav_avatar)");
            this.avatarView = (UserAvatarView) foundAvatar;
            // Avatar and name are made visible once here and never hidden by the adapter.
            this.avatarView.setVisibility(View.VISIBLE);
            View foundName = this.itemView.findViewById(2131363029);
            Intrinsics.checkNotNullExpressionValue(foundName, "itemView.findViewById(R.id.tv_name)");
            this.nameText = (TextView) foundName;
            this.nameText.setVisibility(View.VISIBLE);
            View foundSubText = this.itemView.findViewById(2131363073);
            Intrinsics.checkNotNullExpressionValue(foundSubText, "itemView.findViewById(R.id.tv_sub_text)");
            this.subText = (TextView) foundSubText;
            View foundSubText2 = this.itemView.findViewById(2131363074);
            Intrinsics.checkNotNullExpressionValue(foundSubText2, "itemView.findViewById(R.id.tv_sub_text2)");
            this.subText2 = (TextView) foundSubText2;
            View foundFollow = this.itemView.findViewById(2131362987);
            Intrinsics.checkNotNullExpressionValue(foundFollow, "itemView.findViewById(R.id.tv_follow)");
            this.followButton = (TextView) foundFollow;
            View foundFollowing = this.itemView.findViewById(2131362992);
            Intrinsics.checkNotNullExpressionValue(foundFollowing, "itemView.findViewById(R.id.tv_following)");
            this.followingText = (TextView) foundFollowing;
            View foundPremium = this.itemView.findViewById(2131362338);
            Intrinsics.checkNotNullExpressionValue(foundPremium, "itemView.findViewById(R.id.iv_premium_choose)");
            this.premiumIcon = (ImageView) foundPremium;
        }

        public final View getContainerView() {
            return this.containerView;
        }

        public final TextView getFollowButton() {
            return this.followButton;
        }

        public final TextView getSubText() {
            return this.subText;
        }

        public final TextView getSubText2() {
            return this.subText2;
        }

        public final TextView getFollowingText() {
            return this.followingText;
        }

        public final TextView getNameText() {
            return this.nameText;
        }

        public final UserAvatarView getAvatarView() {
            return this.avatarView;
        }
    }

    public ViewersAdapter(Context mContext, Listener mInteractionListener, boolean mDarkTheme, List mViewers, ArrayList mSelectedUsers, boolean mCompactAvatars, boolean mSelectionMode) {
        super();
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        Intrinsics.checkNotNullParameter(mInteractionListener, "mInteractionListener");
        Intrinsics.checkNotNullParameter(mViewers, "mViewers");
        this.context = mContext;
        this.listener = mInteractionListener;
        this.viewers = mViewers;
        this.selectedUserIds = mSelectedUsers;
        this.compactAvatars = mCompactAvatars;
        this.selectionMode = mSelectionMode;
        // The theme only picks the name colour and the following-label drawable.
        if (mDarkTheme) {
            this.nameTextColor = ResourcesCompat.getColor(mContext.getResources(), 2131100527, null);
            this.followingBackgroundRes = 2131231012;
        } else {
            this.nameTextColor = ResourcesCompat.getColor(mContext.getResources(), 2131099711, null);
            this.followingBackgroundRes = 2131231011;
        }
    }

    /**
     * Static click target taking the adapter explicitly; position is the value captured when the
     * row was bound.
     */
    public static final void onSelectClick(ViewersAdapter adapter, int position, VideoChatViewerUserInfo viewerUserInfo, View view) {
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        Intrinsics.checkNotNullParameter(viewerUserInfo, "$viewerUserInfo");
        adapter.toggleSelection(position, viewerUserInfo.getUserId());
    }

    /**
     * The request is sent and the row is rebound at once, before the callback reports back. The
     * followed state itself only flips in ViewerFollowCallback.onSuccess.
     */
    public static final void onFollowClick(ViewersAdapter adapter, VideoChatViewerUserInfo viewerUserInfo, int position, View view) {
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        Intrinsics.checkNotNullParameter(viewerUserInfo, "$viewerUserInfo");
        adapter.listener.onFollowRequested(viewerUserInfo, new ViewerFollowCallback(adapter, position));
        adapter.refreshItem(position);
    }

    /**
     * These accessors let ViewerFollowCallback and the row click listener reach the adapter's
     * context, listener and list.
     */
    public static final Context getContext(ViewersAdapter adapter) {
        return adapter.context;
    }

    public static final Listener getListener(ViewersAdapter adapter) {
        return adapter.listener;
    }

    public static final List getViewers(ViewersAdapter adapter) {
        return adapter.viewers;
    }

    @Override
    public int getItemCount() {
        return this.viewers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        ViewHolder viewHolder = (ViewHolder)holder;
        // Attributes may be null; each flag read from them then defaults to false.
        final VideoChatViewerUserInfo viewerUserInfo = (VideoChatViewerUserInfo)this.viewers.get(position);
        boolean isFollowing = false;
        VideoChatUserInfoAttributes attributes = viewerUserInfo.getAttributes();
        if (attributes != null) {
            isFollowing = attributes.isFollowing();
        }
        // Both branches load the medium square photo. Only the non-compact branch passes true as
        // the second flag plus the two story flags.
        if (this.compactAvatars) {
            UserAvatarView avatarView = viewHolder.getAvatarView();
            String photoUrl = viewerUserInfo.getPhoto().urlMediumSquare();
            VideoChatUserInfoAttributes mutedAttributes = viewerUserInfo.getAttributes();
            boolean isMuted = mutedAttributes != null ? mutedAttributes.isMuted() : false;
            avatarView.bind(photoUrl, false, false, false, false, isMuted);
        } else {
            UserAvatarView avatarView = viewHolder.getAvatarView();
            String photoUrl = viewerUserInfo.getPhoto().urlMediumSquare();
            VideoChatUserInfoAttributes storyAttributes = viewerUserInfo.getAttributes();
            boolean hasStory = storyAttributes != null ? storyAttributes.getHasStory() : false;
            VideoChatUserInfoAttributes unwatchedAttributes = viewerUserInfo.getAttributes();
            boolean hasUnwatchedStory = unwatchedAttributes != null ? unwatchedAttributes.getHasUnwatchedStory() : false;
            VideoChatUserInfoAttributes mutedAttributes = viewerUserInfo.getAttributes();
            boolean isMuted = mutedAttributes != null ? mutedAttributes.isMuted() : false;
            avatarView.bind(photoUrl, true, false, hasStory, hasUnwatchedStory, isMuted);
        }
        viewHolder.getNameText().setText(viewerUserInfo.getDisplayName());
        // A positive in-stream coin count shows as "+N" with a leading icon; for example, 25 gives
        // "+25". MessageFormat applies locale number formatting, so 1500 can become "+1,500". Zero
        // or a negative count hides the line, which also clears anything a recycled row showed for
        // an earlier viewer.
        if (viewerUserInfo.getInStreamSpentCoins() > 0) {
            RtlDrawableUtils.setCompoundDrawablesRtl(this.context, viewHolder.getSubText(), 2131231478, 0, 0, 0);
            String inStreamCoinsText = MessageFormat.format("+{0}", Integer.valueOf(viewerUserInfo.getInStreamSpentCoins()));
            viewHolder.getSubText().setText(inStreamCoinsText);
            viewHolder.getSubText().setVisibility(View.VISIBLE);
            viewHolder.getSubText().setTextColor(this.context.getResources().getColor(2131099816));
        } else {
            viewHolder.getSubText().setVisibility(View.GONE);
        }
        if (viewerUserInfo.getTotalSpentCoins() > 0) {
            RtlDrawableUtils.setCompoundDrawablesRtl(this.context, viewHolder.getSubText2(), 2131231206, 0, 0, 0);
            // String.valueOf adds no grouping, so 1500 shows as "1500", unlike the in-stream line.
            String totalCoinsText = String.valueOf(viewerUserInfo.getTotalSpentCoins());
            viewHolder.getSubText2().setText(totalCoinsText);
            viewHolder.getSubText2().setVisibility(View.VISIBLE);
            viewHolder.getSubText2().setTextColor(ResourcesCompat.getColor(this.context.getResources(), 2131099816, null));
        } else {
            viewHolder.getSubText2().setVisibility(View.GONE);
        }
        // In selection mode, the selected state comes from membership in selectedUserIds, the
        // premium icon is shown, the following label appears only for followed viewers, and a tap
        // toggles selection.
        if (this.selectionMode) {
            View containerView = viewHolder.getContainerView();
            // Throws NullPointerException when selection mode is on but no selection list was
            // supplied.
            Intrinsics.checkNotNull(this.selectedUserIds);
            containerView.setSelected(this.selectedUserIds.contains(viewerUserInfo.getUserId()));
            viewHolder.getPremiumIcon().setVisibility(View.VISIBLE);
            // 0 and 8 are the values of View.VISIBLE and View.GONE.
            viewHolder.getFollowingText().setVisibility(isFollowing ? 0 : 8);
            viewHolder.getContainerView().setOnClickListener(v -> onSelectClick(this, position, viewerUserInfo, v));
        } else {
            bindFollowState(viewHolder, viewerUserInfo, isFollowing, position);
        }
        // Applied after both branches, so rows in either mode get the theme colour and the
        // following drawable.
        viewHolder.getNameText().setTextColor(this.nameTextColor);
        RtlDrawableUtils.setCompoundDrawablesRtl(this.context, viewHolder.getFollowingText(), this.followingBackgroundRes, 0, 0, 0);
    }

    public final void bindFollowState(ViewHolder viewHolder, VideoChatViewerUserInfo viewerUserInfo, boolean isFollowing, int position) {
        // The signed-in user's own row shows neither the follow button nor the following label.
        // Other rows show exactly one of them: the button when not followed, the label when
        // followed.
        boolean isCurrentUser = Intrinsics.areEqual(viewerUserInfo.getUserId(), CoreApplication.getInstance().getUserAuthenticationData().getUserId());
        if (isCurrentUser) {
            viewHolder.getFollowButton().setVisibility(View.GONE);
            viewHolder.getFollowingText().setVisibility(View.GONE);
        } else {
            viewHolder.getFollowButton().setVisibility(isFollowing ? 8 : 0);
            viewHolder.getFollowingText().setVisibility(isFollowing ? 0 : 8);
        }
        // Listeners are replaced on each bind, so a recycled row calls back with the viewer and
        // position it now shows.
        viewHolder.getFollowButton().setOnClickListener(v -> onFollowClick(this, viewerUserInfo, position, v));
        viewHolder.getContainerView().setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Intrinsics.checkNotNullParameter(v, "v");
                ViewersAdapter.getListener(ViewersAdapter.this).onUserClick(viewerUserInfo);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // The view type is ignored and every row uses one layout. attachToRoot is false because
        // RecyclerView adds the row view itself.
        View view = LayoutInflater.from(this.context).inflate(2131558815, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new ViewHolder(view);
    }

    public final void refreshItem(int position) {
        // A range of one item starting at position, which rebinds just that row.
        this.notifyItemRangeChanged(position, 1);
    }

    /**
     * Rebinds the first row whose viewer id equals userId, found by a linear scan. If no viewer
     * matches, index ends as -1 and nothing is notified. For example, with ids [a, b, c] and
     * userId b, the loop stops at index 1.
     */
    public final void notifyUserChanged(final String userId) {
        Iterator iterator = this.viewers.iterator();
        int index = 0;
        while (true) {
            if (!iterator.hasNext()) {
                index = -1;
                break;
            }
            if (Intrinsics.areEqual(((VideoChatViewerUserInfo)iterator.next()).getUserId(), userId)) {
                break;
            }
            index++;
        }
        if (index != -1) {
            this.notifyItemChanged(index);
        }
    }

    /**
     * Removes the id if present and adds it if absent, so an id added only through here appears at
     * most once. With a null selection list nothing changes and no row is notified. Only the
     * toggled row is rebound, to refresh its selected state.
     */
    public final void toggleSelection(int position, String userId) {
        ArrayList arrayList = this.selectedUserIds;
        if (arrayList != null) {
            if (arrayList.contains(userId)) {
                arrayList.remove(userId);
            } else {
                arrayList.add(userId);
            }

            this.notifyItemChanged(position);
        }
    }

    public final ArrayList getSelectedUserIds() {
        return this.selectedUserIds;
    }

    // Default-arguments constructor: bits 0x10, 0x20 and 0x40 mark omitted trailing arguments.
    public ViewersAdapter(Context context, Listener listener, boolean darkTheme, List viewers, ArrayList selectedUserIds, boolean compactAvatars, boolean selectionMode, int defaultsMask, DefaultConstructorMarker marker) {
        // For example, mask 0x30 passes null for selectedUserIds and false for compactAvatars but
        // keeps the given selectionMode.
        this(context, listener, darkTheme, viewers, (defaultsMask & 16) != 0 ? null : selectedUserIds,
                (defaultsMask & 32) != 0 ? false : compactAvatars,
                (defaultsMask & 64) != 0 ? false : selectionMode);
    }
}
