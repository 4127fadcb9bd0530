/*
 * Shows a paginated, ranked list of fans, with a thin divider drawn under each row. newInstance
 * stores a mode and an online-only flag in the arguments, and onExtractArguments copies them into
 * fields. The first getWarehouse call then asks the application's fans factory for a MyFansList
 * built from those values, and getAdapter wraps that list's ad board in a FansAdapter. Each row
 * shows rank, name with coins and a video count, plus an action button that either starts a call
 * or sends a message request. When the fragment is destroyed, the list's online filter is reset.
 */
package mobi.valremex.videochat.fragments.nd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import lists.MyFansList;

import lg.UserProfile;

import mobi.valremex.R;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.app.AppCoreRecyclerViewPaginatedFragment;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.core.recyclerview.CoreRecyclerViewAdapter;
import mobi.valremex.core.view.NetworkFramedImageView;
import mobi.valremex.nd.CoreActivity;
import mobi.valremex.profile.NdUserProfileActivity;

import app.support.ItemList;

import app.core2.FeatureFlags;

import app.videochat.calls.CallFlowHelper;

import listeners.ClickListener;

public class FansFragmentCore extends AppCoreRecyclerViewPaginatedFragment {

    /**
     * Argument keys shared by newInstance, which writes them, and onExtractArguments, which reads
     * them back.
     */
    private static final String EXTRA_MODE = "MODE";
    private static final String EXTRA_ONLY_ONLINE_USERS = "ONLY_ONLINE_USERS";

    /**
     * Only read when the warehouse is first created, so changing this field later does not
     * refilter the list; setOnlineOnly changes the filter on the list itself.
     */
    public boolean onlyOnlineUsers;

    public MyFansList warehouse;
    public FansAdapter adapter;
    public int mode;

    public static FansFragmentCore newInstance(int mode, boolean onlyOnline) {
        FansFragmentCore fragment = new FansFragmentCore();
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_MODE, mode);
        arguments.putBoolean(EXTRA_ONLY_ONLINE_USERS, onlyOnline);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_fans;
    }

    @Override
    public CoreRecyclerViewAdapter getAdapter() {
        // Built lazily and kept for the fragment's life; building it also creates the warehouse,
        // because the adapter reads the warehouse's ad board.
        if (adapter == null) {
            adapter = new FansAdapter(getActivity(), getWarehouse().getAdBoard());
        }
        return adapter;
    }

    @Override
    public MyFansList getWarehouse() {
        // Created once, using the mode and flag current at the first call, so this must run after
        // onExtractArguments has filled them.
        if (warehouse == null) {
            warehouse = CoreApplication.getInstance().getFansFactory().getInstance(getContext(), mode, onlyOnlineUsers);
        }
        return warehouse;
    }

    /**
     * NEW_TASK together with CLEAR_TASK discards the current task, so MainContainerActivity starts
     * as its only activity, receiving the "video_chat" navigation extra.
     */
    public final void openVideoChat() {
        Intent intent = new Intent(getNonNullContext(), MainContainerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("navigation", "video_chat");
        startActivity(intent);
    }

    @Override
    public int getEmptyMessageRes() {
        return R.string.text_empty_fans;
    }

    @Override
    public int getEmptyImageRes() {
        return R.drawable.icon_ic_empty_cup_2;
    }

    @Override
    public int getEmptyTitleRes() {
        return R.string.text_ranking;
    }

    /**
     * The online filter is reset on the list this fragment used, after the superclass has finished
     * its own teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getWarehouse().resetOnlineFilter();
    }

    /**
     * Retrying from the empty state does not reload the list; it sends the user to the video chat
     * screen instead.
     */
    @Override
    public void onRetry() {
        openVideoChat();
    }

    @Override
    public void onExtractArguments(@NonNull Bundle args) {
        super.onExtractArguments(args);
        mode = args.getInt(EXTRA_MODE);
        onlyOnlineUsers = args.getBoolean(EXTRA_ONLY_ONLINE_USERS);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adds a 1 dp divider in the light divider color beneath every row.
        recyclerView.addItemDecoration(new FansFragmentCore.DividerDecoration(getNonNullContext(),
                ResourcesCompat.getColor(getResources(), R.color.divider_color_light, null),
                1.0f));
    }

    /**
     * Applies the filter to the already-built warehouse, which creates the warehouse first if it
     * does not exist yet.
     */
    public void setOnlineOnly(boolean onlineOnly) {
        getWarehouse().setOnlyOnline(onlineOnly);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Binds UserProfile rows, with the header inflated from item_fan_header.
     */
    public class FansAdapter extends CoreRecyclerViewAdapter {

        public FansAdapter(Activity activity, ItemList warehouse) {
            super(activity, warehouse);
        }

        @Override
        public CoreRecyclerViewAdapter.HeaderViewHolder createHeaderViewHolder(ViewGroup viewGroup) {
            
            View view = LayoutInflater.from(FansFragmentCore.this.getActivity())
                    .inflate(R.layout.item_fan_header, viewGroup, false);
            return new CoreRecyclerViewAdapter.HeaderViewHolder(view);
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int position) {
            // The row's rank comes from its position, for example position 0 shows "1." and
            // position 9 shows "10.".
            UserProfile fan = (UserProfile) getItem(position);

            FansViewHolder heldHolder = (FansViewHolder) holder;
            heldHolder.rankView.setText((position + 1) + ".");
            heldHolder.nameView.setText(getString(R.string.text_fan_name_coins, fan.getDisplayName(), fan.getCoins()));
            heldHolder.countView.setText(getString(R.string.text_fan_video_count, fan.getCount()));
            // The call button and badge are used only when the fan is callable and the
            // call-buttons feature flag is on; in every other case the button sends a video
            // message request.
            if (fan.isCallable() && FeatureFlags.areCallButtonsEnabled()) {
                heldHolder.badgeView.setVisibility(View.VISIBLE);
                heldHolder.actionButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ic_call, null));
                heldHolder.actionButton.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fan's string id is converted with Integer.parseInt, because the call
                        // helper takes a numeric id.
                        CallFlowHelper.sendInitiateCall(v, getContext2(), FansFragmentCore.this.getActivity(), Integer.parseInt(fan.getUserId()), false, getChildFragmentManager());
                    }
                });
            } else {
                heldHolder.badgeView.setVisibility(View.GONE);
                heldHolder.actionButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ic_video_message, null));
                heldHolder.actionButton.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The host activity is cast to CoreActivity here; any exception from the
                        // cast or the request is reported to Crashlytics rather than thrown out of
                        // the click.
                        try {
                            ((CoreActivity) FansFragmentCore.this.getActivity()).sendMessageRequest(fan);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                });
            }
            heldHolder.avatarView.setImageUrl(fan.getAvatarUrl(), CoreApplication.getInstance().getImageLoader());
            // Tapping anywhere on the row opens the fan's profile, separately from the action
            // button.
            heldHolder.itemView.setOnClickListener(new ClickListener() {
                @Override
                public void onClick(View v) {
                    NdUserProfileActivity.start(FansFragmentCore.this.getActivity(), fan.getUserId(), fan.getUsername());
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext2())
                    .inflate(R.layout.item_fan, parent, false);
            return new FansViewHolder(view);
        }

        /**
         * Looks up the item_fan child views once, so bindItem can fill them without searching the
         * layout again.
         */
        public class FansViewHolder extends RecyclerView.ViewHolder {

            public final TextView rankView;
            public final TextView nameView;
            public final TextView countView;
            public final ImageView badgeView;
            public final NetworkFramedImageView avatarView;
            public final ImageView actionButton;

            public FansViewHolder(View view) {
                super(view);

                rankView = view.findViewById(R.id.tvRank);
                nameView = view.findViewById(R.id.tvFanName);
                countView = view.findViewById(R.id.tvCount);
                badgeView = view.findViewById(R.id.imgBadgeLock);
                avatarView = view.findViewById(R.id.imgFramedAvatar);
                actionButton = view.findViewById(R.id.btnAction);
            }
        }
    }

    /**
     * Reserves dividerHeight pixels below every child and paints that gap with a filled rectangle.
     */
    public static class DividerDecoration extends RecyclerView.ItemDecoration {
        public final int dividerHeight;
        public final Paint paint = new Paint();

        /**
         * Creates a divider {@link RecyclerView.ItemDecoration} that can be used with a
         * {@link RecyclerView}.
         *
         * @param color  color of the divider.
         * @param height height of the divider. The unit is dp.
         */
        public DividerDecoration(Context context, int color, float height) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            final Resources resources = context.getResources();
            // Converts dp to pixels and truncates the result, for example 1 dp at density 3.0
            // gives 3 px, while 1 dp at density 0.75 gives 0 px and no visible divider.
            dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                    resources.getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            parent.getChildAdapterPosition(view);
            // Only the bottom offset is set, which opens the gap that onDraw fills for each child.
            outRect.set(0, 0, 0, dividerHeight);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final int childCount = parent.getChildCount();
            // Only children currently laid out are drawn; each rectangle spans the child's width,
            // from its bottom edge down by dividerHeight, matching the offset.
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(),
                        child.getBottom() + dividerHeight, paint);
            }
        }
    }

}
