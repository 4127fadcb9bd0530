/*
 * Shows online users in a three-column grid, backed by a VipPromotionUsersList taken from the
 * application's holder. When the view is created, the host toolbar is replaced with the
 * online-users toolbar and the list is reloaded; loading on create and refreshing on resume are
 * both turned off. After each list change, whitelisted users see the ranking button, which opens
 * FansActivity, and see badge counts on rows. A row's call button stores that user's id as the
 * list position and starts a call with it. Tapping the row itself opens the user's story or
 * profile.
 */
package mobi.valremex.videochat.fragments.nd;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;

import lg.OnlineUser;

import lists.VipPromotionUsersList;

import mobi.valremex.R;
import mobi.valremex.activities.nd.FansActivity;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.app.AppRecyclerViewFragment;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.nd.NdUserStoryPagerActivity;
import mobi.valremex.profile.NdUserProfileActivity;

import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent;

import app.core2.AppUtils;
import app.core2.FeatureFlags;

import app.pagination.Warehouse;

import app.videochat.calls.CallFlowHelper;

import ui.recycler.HeaderFooterAdapter;

import listeners.ClickListener;

public class NdVideoChatOnlineUsersFragment extends
        AppRecyclerViewFragment {

    public VipPromotionUsersList warehouse;
    public OnlineUsersAdapter adapter;
    public ImageView fansButton;

    @Override
    public int getLayoutRes() {

        return R.layout.frgmnt_online_users;
    }

    @Override
    public HeaderFooterAdapter getAdapter() {
        if (adapter == null) {
            adapter = new OnlineUsersAdapter();
        }
        return adapter;

    }

    @Override
    public VipPromotionUsersList getWarehouse() {
        if (warehouse == null) {
            // Fetched from the application's holder on first use and then kept in this field.
            warehouse = CoreApplication.getInstance().getVipPromotionUsersHolder().get();
        }
        return warehouse;
    }

    @Override
    public int getEmptyMessageRes() {
        return 0;
    }

    @Override
    public int getEmptyImageRes() {
        return 0;
    }

    @Override
    public int getEmptyTitleRes() {
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reported once for each fragment creation, not on each resume.
        CallFlowHelper.forwardServerEvent(
                VideoChatServerEvent.VIDEO_CHAT_ONLINE_USERS_SEEN, null, null, null, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // inflateHeader assigns fansButton, which onWarehouseChanged uses, so it runs before the
        // reload.
        inflateHeader();
        getWarehouse().reload();
    }

    @Override
    public boolean shouldLoadOnCreate() {

        return false;
    }

    @Override
    public boolean isResumeRefresh() {

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    @Override
    public void onExtractArguments(@NonNull Bundle arguments) {

        super.onExtractArguments(arguments);
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public LinearLayoutManager createLayoutManager() {

        // GridLayoutManager is a LinearLayoutManager subclass, which satisfies the return type
        // while laying rows out in 3 columns.
        return new GridLayoutManager(getNonNullContext(), 3);
    }

    @Override
    public boolean hasEmptyView() {

        return false;
    }

    @Override
    public void onRetry() {

    }

    /**
     * Sets "startedFromOnlineUsers" in the persistent authentication data, then starts a call to
     * the id stored as the warehouse position by the row's call button.
     */
    public final void startRandomCall() {
        CoreApplication.getInstance().getUserAuthenticationDataPersistent()
                .putBoolean("startedFromOnlineUsers", true);
        CallFlowHelper.sendInitiateCall(getView(), getNonNullContext(), getActivity(), getWarehouse().getPosition(), false, getFragmentManager());
    }

    @Override
    public void onWarehouseChanged(Warehouse warehouse) {

        super.onWarehouseChanged(warehouse);
        // The whitelisted state decides both this ranking button and the badges drawn in bindItem.
        boolean isPaidUser = ((VipPromotionUsersList) warehouse).isWhitelisted();
        if (isPaidUser) {
            fansButton.setVisibility(View.VISIBLE);
            fansButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        FansActivity.launchFromActivity(getActivity());
                    }
                }
            });
        } else {
            fansButton.setVisibility(View.GONE);
        }
    }

    public final void inflateHeader() {
        // Assumes the host is MainContainerActivity; when it has no toolbar, fansButton stays
        // unassigned.
        ViewGroup toolbar = ((MainContainerActivity) getActivity()).getToolbar();
        if (toolbar == null) {
            return;
        }
        toolbar.removeAllViews();
        View toolbarView = LayoutInflater.from(getContext())
                .inflate(R.layout.toolbar_video_chat_online_users, toolbar);
        View refreshButton = toolbarView.findViewById(R.id.imgRefresh);
        fansButton = toolbarView.findViewById(R.id.btnRanking);
        // The refresh button scrolls back to the top before reloading, so the reloaded list is
        // shown from its first row.
        refreshButton.setOnClickListener(v -> onHeaderClicked(v));
    }

    private void onHeaderClicked(View v) {
        recyclerView.scrollToPosition(0);
        reloadUsers();
    }

    public void reloadUsers() {
        getWarehouse().reload();
    }

    public class OnlineUsersAdapter extends HeaderFooterAdapter {

        public OnlineUsersAdapter() {
            // The adapter reads items from the warehouse's ad board.
            super(getWarehouse().getAdBoard());
        }

        @Override
        public void bindHeader(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int position) {

            final UserViewHolder heldHolder = (UserViewHolder) holder;
            final OnlineUser user = (OnlineUser) getItem(position);

            heldHolder.nameView.setText(user.getName());
            heldHolder.nameView.bringToFront();
            heldHolder.subtitleView.setText(user.getSubtitle());
            heldHolder.subtitleView.bringToFront();
            heldHolder.avatarView.setDefaultImageResId(R.drawable.ic_default_avatar_3);
            heldHolder.avatarView.setImageUrl(user.getAvatarUrl(),
                    CoreApplication.getInstance().getImageLoader());
            heldHolder.callButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClick(View v) {
                    CallFlowHelper.forwardServerEvent(VideoChatServerEvent.ONLINE_USERS_LIST_CALL_CLICK,
                            user.getUserId(), null, null, null);
                    // The user's string id is parsed and stored as the warehouse position, which
                    // startRandomCall passes on as the call target.
                    getWarehouse().setPosition(Integer.valueOf(user.getUserId()));
                    startRandomCall();
                }
            });
            heldHolder.itemView.setOnClickListener(new ClickListener() {
                @Override
                public void onClick(View v) {
                    CallFlowHelper.forwardServerEvent(VideoChatServerEvent.ONLINE_USERS_LIST_ITEM_CLICK,
                            user.getUserId(), null, null, null);
                    // Users who have a story open the story pager, keyed by the story's email; all
                    // other users open the profile.
                    if (user.getStory() == null) {
                        NdUserProfileActivity.start(getNonNullContext(),
                                user.getUserId(), user.getUsername());
                    } else {
                        NdUserStoryPagerActivity.startWithStory(getNonNullContext(),
                                user.getUserId(), user.getStory().getEmail());
                    }
                }
            });
            // Badge counts are shown only to whitelisted users; for everyone else the badge is
            // hidden on every bind, which also resets recycled rows.
            if (getWarehouse().isWhitelisted()) {
                heldHolder.badgeView.setText(String.valueOf(user.getBadgeCount()));
                heldHolder.badgeView.setVisibility(View.VISIBLE);
            } else {
                heldHolder.badgeView.setVisibility(View.GONE);
            }
        }

        @Override
        public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent) {

            // The footer is a loading-progress layout wrapped in this file's HeaderViewHolder.
            View footer = AppUtils.inflate(getActivity(), R.layout.view_loading_progress_2, parent, false);
            return new HeaderViewHolder(footer);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

            View item = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_online_user, parent, false);
            return new UserViewHolder(item);
        }

        @Override
        public int getBaseCount() {
            return 3;
        }
    }

    /**
     * Holds an optional title view looked up by id; here it wraps the loading footer.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;

        public HeaderViewHolder(View itemView) {

            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
        }
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        public final NetworkImageView avatarView;
        public final TextView nameView;
        public final TextView subtitleView;
        public final View callButton;
        public final TextView badgeView;

        public UserViewHolder(View itemView) {

            super(itemView);
            avatarView = itemView.findViewById(R.id.imgAvatar);
            avatarView.setDefaultImageResId(R.drawable.ic_default_avatar_3);
            nameView = itemView.findViewById(R.id.tvName);
            subtitleView = itemView.findViewById(R.id.tvSubtitle);
            callButton = itemView.findViewById(R.id.btnCall);
            badgeView = itemView.findViewById(R.id.imgBadge);
            // The feature flag is read once, when the holder is created, so recycled holders keep
            // the visibility chosen then.
            if (FeatureFlags.areCallButtonsEnabled()) {
                callButton.setVisibility(View.VISIBLE);
            } else {
                callButton.setVisibility(View.GONE);
            }

        }
    }
}
