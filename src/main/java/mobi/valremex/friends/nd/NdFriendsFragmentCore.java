/*
 * Shows a paginated list of users from the application's friends cache for one user id. Each row
 * has an action icon that starts a call for online users when calls are enabled, and sends a
 * message request otherwise. onExtractArguments sets the user id, getWarehouse caches the provider
 * for it, and the adapter binds rows from that provider's ad board. Tapping a row stores its
 * position and opens the profile with request code 100, and the returned "following" flag is
 * written back to that item. Only the empty-state image is pushed to an attached EmptyStateHost
 * when the warehouse changes.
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

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.chat.media.ImageViewStyler;
import app.core2.AppUtils;
import app.core2.FeatureFlags;
import app.friends.EmptyStateHost;
import app.pagination.Warehouse;
import app.social.FriendListProvider;
import listeners.ClickListener;
import app.user.UserSummary;
import app.videochat.calls.CallFlowHelper;
import mobi.valremex.app.AppCoreRecyclerViewPaginatedFragment;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.core.recyclerview.CoreRecyclerViewAdapter;
import mobi.valremex.core.view.NetworkFramedImageView;
import mobi.valremex.nd.CoreActivity;
import mobi.valremex.profile.NdUserProfileActivity;

public class NdFriendsFragmentCore extends AppCoreRecyclerViewPaginatedFragment {

    /**
     * Index of the row whose profile was last opened; onActivityResult relies on it still pointing
     * at the same user.
     */
    public int clickedPosition;

    /**
     * Set in onExtractArguments and used once by getWarehouse to pick the cached provider, so it
     * must be known before the adapter or provider is first requested.
     */
    public String userId;

    public FriendsAdapter adapter;

    public FriendListProvider friendList;

    /**
     * Non-null only while attached to a context implementing EmptyStateHost.
     */
    public EmptyStateHost listener;

    public static Fragment newInstance(String userId) {
        Fragment result = new NdFriendsFragmentCore();

        Bundle args = new Bundle();
        args.putString("userId", userId);
        result.setArguments(args);
        return result;
    }

    @Override
    public void onWarehouseChanged(Warehouse warehouse) {
        super.onWarehouseChanged(warehouse);

        // Only the image resource is forwarded here; the host is not given a message resource.
        if (this.listener != null) {
            this.listener.setEmptyImageRes(this.getWarehouse().getEmptyImageRes());
        }
    }

    @Override
    public FriendsAdapter getAdapter() {
        if (this.adapter == null) {
            this.adapter = new FriendsAdapter();
        }

        return this.adapter;
    }

    @Override
    public FriendListProvider getWarehouse() {
        if (this.friendList == null) {
            // Looked up from the friends cache on first use and kept, so later changes to userId
            // do not switch lists.
            this.friendList = CoreApplication.getInstance().getFriendsCache().forUser(this.userId);
        }

        return this.friendList;
    }

    /**
     * Compares the listed id with the logged-in id; userId must be non-null by this point.
     */
    public final boolean isOwnProfile() {
        String loginId = CoreApplication.getInstance().getUserAuthenticationData().getUserId();
        return userId.equals(loginId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Applies the returned flag directly. This relies on clickedPosition still indexing
            // the same user in the ad board and on result data being present; a missing
            // "following" extra counts as false.
            if (requestCode == 100) {
                boolean following = data.getBooleanExtra("following", false);
                ((UserSummary) this.getWarehouse().getAdBoard().getItem(this.clickedPosition)).setFollowing(following);
                this.getAdapter().notifyItemChanged(this.clickedPosition);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof EmptyStateHost) {
            this.listener = (EmptyStateHost) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onExtractArguments(Bundle args) {
        super.onExtractArguments(args);
        this.userId = args.getString("userId");
        // An empty or absent id selects the logged-in user, which makes isOwnProfile true.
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
        return isOwnProfile() ? 2132017364 : 0;
    }

    @Override
    public int getLayoutRes() {
        return 2131558651;
    }

    /**
     * Adapter over the provider's ad board; as an inner class it shares the fragment's
     * clickedPosition and warehouse.
     */
    public class FriendsAdapter extends CoreRecyclerViewAdapter {
        public FriendsAdapter() {
            super(NdFriendsFragmentCore.this.getActivity(), NdFriendsFragmentCore.this.getWarehouse().getAdBoard());
        }

        /**
         * Saves the row index before opening the profile, so the code 100 result can be mapped
         * back to it.
         */
        private void onItemClick(final int position, final UserSummary user, View v) {
            NdFriendsFragmentCore.this.clickedPosition = position;
            NdUserProfileActivity.startForResult(NdFriendsFragmentCore.this, user.getUserId(), user.getUsername(), 100);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View v = AppUtils.inflate(NdFriendsFragmentCore.this.getActivity(), R.layout.cell_user_profile, parent, false);
            return new FriendsViewHolder(v);
        }

        /**
         * Resets each recycled cell from its user. Display name "Sam" with age 25 shows as "Sam,
         * 25", the country goes into the subtitle, and the badge is hidden.
         */
        @Override
        public void bindItem(RecyclerView.ViewHolder vh, final int position) {
            FriendsViewHolder holder = (FriendsViewHolder) vh;
            final UserSummary user = (UserSummary) this.getItem(position);

            holder.getNameView().setText(String.format("%s, %s", user.getDisplayNameOrUsername(), user.getAge()));

            // The online state is drawn on actionIcon, the headerOnlineIcon view, not on the
            // action button.
            ImageViewStyler.applyBackgroundState(holder.getActionIcon(), user.getOnlineIcon(), user.getOnlineColor(), 4);
            holder.getBadge().setVisibility(View.GONE);
            holder.getAvatar().setFrameDrawable(null);

            holder.getSubtitle().setText(user.getCountry());
            holder.getAvatar().setImageUrl(user.getPhoto(), CoreApplication.getInstance().getImageLoader());
            holder.itemView.setOnClickListener((v) -> {
                this.onItemClick(position, user, v);
            });

            // A call icon appears only when the user is online and call buttons are enabled. An
            // online user with calls disabled, or an offline user, gets the message icon instead.
            if (user.isOnline() && FeatureFlags.areCallButtonsEnabled()) {
                holder.getLevelIcon().setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_chat_call, null));
                holder.getLevelIcon().setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClicked(View view) {
                        // The user id must parse as a decimal int, or this click throws
                        // NumberFormatException.
                        CallFlowHelper.sendInitiateCall(view, getContext2(), NdFriendsFragmentCore.this.getActivity(), Integer.parseInt(user.getUserId()), false, NdFriendsFragmentCore.this.getChildFragmentManager());
                    }
                });
            } else {
                holder.getLevelIcon().setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.message_send, null));
                holder.getLevelIcon().setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClicked(View view) {
                        // If the host is not a CoreActivity or sending fails, the error is logged
                        // to Crashlytics and nothing else happens.
                        try {
                            ((CoreActivity) NdFriendsFragmentCore.this.getActivity()).sendMessageRequest(user);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                });
            }

            // Fan points are written on every bind, with no provider check; the holder made the
            // count view visible when it was created.
            holder.getCountView().setText(String.valueOf(user.getFanPoints()));

        }

        /**
         * Looks up the cell's views once per inflation and makes the avatar, name, country, level
         * container, action button and count view visible.
         */
        public class FriendsViewHolder extends RecyclerView.ViewHolder {
            public final NetworkFramedImageView avatar;
            public final ImageView badge;
            public final TextView nameView;
            public final ImageView actionIcon;
            public final TextView subtitle;
            public final RelativeLayout levelContainer;
            public final ImageView levelIcon;
            public final TextView countView;

            public FriendsViewHolder(View itemView) {
                super(itemView);
                this.avatar = itemView.findViewById(R.id.image_view_avatar);
                this.avatar.setVisibility(View.VISIBLE);
                this.avatar.setDefaultImageResId(R.drawable.sv_default_avatar);
                this.badge = itemView.findViewById(R.id.headerImageFlag);
                this.nameView = itemView.findViewById(R.id.text_view_name);
                this.nameView.setVisibility(View.VISIBLE);
                this.actionIcon = itemView.findViewById(R.id.headerOnlineIcon);
                this.subtitle = itemView.findViewById(R.id.text_view_country);
                this.subtitle.setVisibility(View.VISIBLE);
                this.levelContainer = itemView.findViewById(R.id.container_level2);
                this.levelContainer.setVisibility(View.VISIBLE);
                this.levelIcon = itemView.findViewById(R.id.action_button_container);
                this.levelIcon.setVisibility(View.VISIBLE);
                this.subtitle.setTextColor(Color.parseColor("#929096"));
                this.countView = itemView.findViewById(R.id.text_view_level);
                this.countView.setVisibility(View.VISIBLE);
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

            public ImageView getActionIcon() {
                return actionIcon;
            }

            public TextView getNameView() {
                return nameView;
            }

            public TextView getSubtitle() {
                return subtitle;
            }
        }
    }
}
