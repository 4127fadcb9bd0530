/*
 * Shows a paginated list of users taken from the application's followers cache for one user id,
 * with a follow or unfollow button on each row. onExtractArguments settles the user id first.
 * getWarehouse then looks up the FriendListProvider once and keeps it, and the adapter binds rows
 * from that provider's ad board. Tapping a row stores its position and opens the profile screen
 * with request code 100; on return, the "following" flag is written back to that item and the row
 * is redrawn. While the fragment is attached to an EmptyStateHost, each warehouse change pushes
 * the empty-state image and message to that host.
 */
package mobi.valremex.friends.nd;

import mobi.valremex.R;
import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.media.ImageViewStyler;
import app.core2.AppUtils;
import app.friends.EmptyStateHost;
import app.pagination.Warehouse;
import app.social.FriendListProvider;
import app.user.UserSummary;
import mobi.valremex.app.AppCoreRecyclerViewPaginatedFragment;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.core.recyclerview.CoreRecyclerViewAdapter;
import mobi.valremex.core.view.NetworkFramedImageView;
import mobi.valremex.profile.NdUserProfileActivity;

public class NdFollowersFragmentCore extends AppCoreRecyclerViewPaginatedFragment {

    /**
     * Row index of the last tapped profile. onItemClick writes it just before the profile screen
     * opens, and onActivityResult reads it back; a later tap overwrites it, so only the latest
     * launch is tracked.
     */
    public int clickedPosition;

    /**
     * Whose followers are listed. It must be set by onExtractArguments before the first
     * getWarehouse call, because the provider looked up with it is cached and never looked up
     * again.
     */
    public String userId;

    public FollowersAdapter adapter;

    public FriendListProvider friendList;

    /**
     * Non-null only between onAttach with an EmptyStateHost context and onDetach, which is why
     * onWarehouseChanged checks it first.
     */
    public EmptyStateHost listener;

    /**
     * Stores the id under "userId", the key onExtractArguments reads; a null or empty id makes the
     * fragment show the logged-in user's list.
     */
    public static Fragment newInstance(String userId) {
        Fragment result = new NdFollowersFragmentCore();

        Bundle args = new Bundle();
        args.putString("userId", userId);
        result.setArguments(args);
        return result;
    }

    /**
     * The resources are read from getWarehouse() rather than the passed warehouse, and the host
     * update is skipped when no host is attached.
     */
    @Override
    public void onWarehouseChanged(Warehouse warehouse) {
        super.onWarehouseChanged(warehouse);

        if (this.listener != null) {
            this.listener.setFollowersEmptyImageRes(this.getWarehouse().getEmptyImageRes());
            this.listener.setEmptyMessageRes(this.getWarehouse().getEmptyMessageRes());
        }
    }

    /**
     * Created on first call; its constructor calls getWarehouse, so userId has to be known by
     * then.
     */
    @Override
    public FollowersAdapter getAdapter() {
        if (this.adapter == null) {
            this.adapter = new FollowersAdapter();
        }

        return this.adapter;
    }

    /**
     * The first call fetches the provider for userId from the followers cache; later calls return
     * that same object even if userId changes.
     */
    @Override
    public FriendListProvider getWarehouse() {
        if (this.friendList == null) {
            this.friendList = CoreApplication.getInstance().getFollowersCache().forUser(userId);
        }

        return this.friendList;
    }

    /**
     * Compares the shown id with the logged-in id, so "42" against "42" gives true; userId must be
     * non-null here.
     */
    public final boolean isOwnProfile() {
        String loginId = CoreApplication.getInstance().getUserAuthenticationData().getUserId();
        return userId.equals(loginId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the launch with request code 100 updates a row; a missing
        // "following" extra counts as false.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                boolean following = data.getBooleanExtra("following", false);
                // The write is skipped when the provider is not initialized or the list has
                // shrunk. For example, with 3 items a stored position of 3 is out of range and is
                // ignored.
                if (this.getWarehouse().isInitialized2() && this.getWarehouse().getAdBoard().getCount() > this.clickedPosition) {
                    ((UserSummary) this.getWarehouse().getAdBoard().getItem(this.clickedPosition)).setFollowing(following);
                    this.getAdapter().notifyItemChanged(this.clickedPosition);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement EmptyStateHost leaves listener null and gets no
        // empty-state updates.
        if (context instanceof EmptyStateHost) {
            this.listener = (EmptyStateHost) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so warehouse changes after detach are not forwarded to the old host.
        this.listener = null;
    }

    @Override
    public void onExtractArguments(Bundle args) {
        super.onExtractArguments(args);
        this.userId = args.getString("userId");
        // A missing or empty id falls back to the logged-in user, which makes isOwnProfile true.
        if (TextUtils.isEmpty(this.userId)) {
            this.userId = CoreApplication.getInstance().getUserAuthenticationData().getUserId();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRetry() {
    }

    @Override
    public int getEmptyTitleRes() {
        return 0;
    }

    // The empty-state image and message are only shown on the user's own list
    @Override
    public int getEmptyImageRes() {
        return isOwnProfile() ? 2131231087 : 0;
    }

    @Override
    public int getEmptyMessageRes() {
        return isOwnProfile() ? 2132017366 : 0;
    }

    @Override
    public int getLayoutRes() {
        return 2131558651;
    }

    /**
     * Binds UserSummary items from the provider's ad board into profile cells. As an inner class
     * it reads the fragment's warehouse and writes its clickedPosition.
     */
    public class FollowersAdapter extends CoreRecyclerViewAdapter {
        public FollowersAdapter() {
            super(NdFollowersFragmentCore.this.getActivity(), NdFollowersFragmentCore.this.getWarehouse().getAdBoard());
        }

        /**
         * The position is recorded before launching so onActivityResult can find the row; the
         * result comes back to this fragment under code 100.
         */
        private void onItemClick(final int position, final UserSummary user, View v) {
            NdFollowersFragmentCore.this.clickedPosition = position;
            NdUserProfileActivity.startForResult(NdFollowersFragmentCore.this, user.getUserId(), user.getUsername(), 100);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View v = AppUtils.inflate(NdFollowersFragmentCore.this.getActivity(), R.layout.cell_user_profile, parent, false);
            return new FollowersViewHolder(v);
        }

        /**
         * Each bind resets the recycled views: name, online icon, badge, avatar frame, country,
         * photo and buttons. The name uses "%s, %s", so display name "Sam" with age 25 becomes
         * "Sam, 25".
         */
        @Override
        public void bindItem(RecyclerView.ViewHolder vh, final int position) {
            FollowersViewHolder holder = (FollowersViewHolder) vh;
            final UserSummary user = (UserSummary) this.getItem(position);

            holder.getNameView().setText(String.format("%s, %s", user.getDisplayNameOrUsername(), user.getAge()));

            ImageViewStyler.applyBackgroundState(holder.getLevelIcon(), user.getOnlineIcon(), user.getOnlineColor(), 4);
            holder.getBadge().setVisibility(View.GONE);
            holder.getAvatar().setFrameDrawable(null);

            holder.getSubtitle().setText(user.getCountry());
            holder.getAvatar().setImageUrl(user.getPhoto(), CoreApplication.getInstance().getImageLoader());
            // The lambda captures the position and user of this bind; a rebind replaces it with
            // current values.
            holder.itemView.setOnClickListener((v) -> {
                this.onItemClick(position, user, v);
            });

            // The logged-in user's own row gets neither button. Any other row shows exactly one:
            // unfollow when already followed, follow otherwise.
            if (user.getUserId().equals(CoreApplication.getInstance().getUserAuthenticationData().getUserId())) {
                holder.getFollowButton().setVisibility(View.GONE);
                holder.getUnfollowButton().setVisibility(View.GONE);
            } else {
                holder.getFollowButton().setVisibility(user.isFollowing() ? View.GONE : View.VISIBLE);
                holder.getUnfollowButton().setVisibility(user.isFollowing() ? View.VISIBLE : View.GONE);
            }

            holder.getUnfollowButton().setOnClickListener((v) -> {
                this.onFollowClick(position, v);
            });
            holder.getFollowButton().setOnClickListener((v) -> {
                this.onUnfollowClick(position, v);
            });

            // Fan points are written and made visible only when the provider asks for them.
            if (getWarehouse().shouldShowFanPoints()) {
                holder.getCountView().setText(String.valueOf(user.getFanPoints()));
                holder.getCountView().setVisibility(View.VISIBLE);
            }

        }

        private void onFollowClick(int position, View v) {
            NdFollowersFragmentCore.this.getWarehouse().updateFollowState(position, false);
        }

        private void onUnfollowClick(int position, View v) {
            NdFollowersFragmentCore.this.getWarehouse().updateFollowState(position, false);
        }

        /**
         * Looks up each view once per inflated cell and sets what never changes per row: avatar,
         * name, country and level container visible, a default avatar image and grey country text.
         */
        public class FollowersViewHolder extends RecyclerView.ViewHolder {
            public final NetworkFramedImageView avatar;
            public final ImageView badge;
            public final TextView nameView;
            public final ImageView levelIcon;
            public final TextView subtitle;
            public final RelativeLayout levelContainer;
            public final TextView followButton;
            public final TextView unfollowButton;
            public final TextView countView;

            public FollowersViewHolder(View itemView) {
                super(itemView);
                this.avatar = itemView.findViewById(R.id.image_view_avatar);
                this.avatar.setVisibility(View.VISIBLE);
                this.avatar.setDefaultImageResId(R.drawable.sv_default_avatar);
                this.badge = itemView.findViewById(R.id.headerImageFlag);
                this.nameView = itemView.findViewById(R.id.text_view_name);
                this.nameView.setVisibility(View.VISIBLE);
                this.levelIcon = itemView.findViewById(R.id.headerOnlineIcon);
                this.subtitle = itemView.findViewById(R.id.text_view_country);
                this.subtitle.setVisibility(View.VISIBLE);
                this.levelContainer = itemView.findViewById(R.id.container_level2);
                this.levelContainer.setVisibility(View.VISIBLE);
                this.followButton = itemView.findViewById(R.id.tv_follow);
                this.unfollowButton = itemView.findViewById(R.id.tv_unfollow);
                this.subtitle.setTextColor(Color.parseColor("#929096"));
                countView = itemView.findViewById(R.id.text_view_level);
            }

            public NetworkFramedImageView getAvatar() {
                return avatar;
            }

            public ImageView getBadge() {
                return badge;
            }


            public TextView getCountView() {
                return countView;
            }

            public ImageView getLevelIcon() {
                return levelIcon;
            }

            public TextView getNameView() {
                return nameView;
            }

            public TextView getSubtitle() {
                return subtitle;
            }

            public TextView getFollowButton() {
                return followButton;
            }

            public TextView getUnfollowButton() {
                return unfollowButton;
            }
        }
    }
}
