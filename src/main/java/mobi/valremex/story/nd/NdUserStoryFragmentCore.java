/*
 * Shows a user's stories as a horizontal strip, loaded page by page from a list fetched by userId,
 * and tracks whether a story upload is running so the adapter header can be refreshed. On create
 * it builds a FileUploadInterceptor and binds to StoryUploadService; any listed upload in state 0
 * or 1 sets uploading. The upload callbacks then set or clear uploading, and each change is
 * followed by notifyHeaderChanged; a completed upload also reloads the list. On each list change
 * the header is hidden, and the empty text and optional empty container are toggled by the item
 * count.
 */
package mobi.valremex.story.nd;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pagination.Warehouse;
import app.story.UserStoryListFragment;
import app.user.CurrentUser;

import mobi.valremex.R;
import mobi.valremex.app.AppCoreRecyclerViewPaginatedFragment;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.core.recyclerview.CoreRecyclerViewAdapter;
import mobi.valremex.core.view.CircularNetworkImageView;
import mobi.valremex.core.view.NetworkRoundedRectImageView;
import mobi.valremex.nd.NdUserStoryPagerActivity;
import mobi.valremex.util.uploadservice.StoryUploadService;

import tr.com.pelmelin.support.uploadmanager.FileUploadInterceptor;
import tr.com.pelmelin.support.uploadmanager.FileUploadService;

public class NdUserStoryFragmentCore extends AppCoreRecyclerViewPaginatedFragment implements FileUploadInterceptor.FileUploadListener {
    private final static String ARG_USERID = "userid";

    /**
     * True while an upload is running or pending; only the service connection and the upload
     * callbacks write it.
     */
    public boolean uploading;

    public UserStoryListFragment dataLoader;

    public String userId;
    public StoryAdapter storyAdapter;

    public FileUploadInterceptor uploadInterceptor;
    public FileUploadService.FileUploadBinder uploadBinder;
    public ServiceConnection serviceConnection;
    public TextView emptyText;

    public ViewGroup emptyContainer;
    public RecyclerView recyclerView4;

    public static NdUserStoryFragmentCore newInstance(final String userId) {
        final NdUserStoryFragmentCore fragment = new NdUserStoryFragmentCore();
        final Bundle args = new Bundle();
        args.putString(ARG_USERID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Optional; when never set, onWarehouseChanged toggles only emptyText.
     */
    public void setEmptyContainer(ViewGroup emptyContainer) {
        this.emptyContainer = emptyContainer;
    }

    @Override
    public LinearLayoutManager createLayoutManager() {
        // Horizontal list that never scrolls vertically.
        return new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return super.canScrollHorizontally();
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
    }

    @Override
    public boolean hasEmptyView() {
        // This fragment toggles emptyText and emptyContainer itself in onWarehouseChanged.
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.core_layout_recycler_view;
    }

    @Override
    public CoreRecyclerViewAdapter getAdapter() {
        if (this.storyAdapter == null) {
            this.storyAdapter = new StoryAdapter();
        }
        return this.storyAdapter;
    }

    @Override
    public void onWarehouseChanged(final Warehouse warehouse) {
        if (warehouse == getWarehouse()) {
            // Hides the header on every change event for this list.
            getAdapter().setHeaderShown(false);
            if (emptyContainer != null) {
                // The container is shown only while there are stories, the reverse of emptyText
                // below; with zero items the container is gone and the text is visible.
                emptyContainer.setVisibility(warehouse.getAdBoard().getWrappedAdapter().getCount() > 0 ? View.VISIBLE : View.GONE);
            }
            emptyText.setVisibility(warehouse.getAdBoard().getWrappedAdapter().getCount() > 0 ? View.GONE : View.VISIBLE);
            this.storyAdapter.notifyDataSetChanged();
            // The footer stays only while more pages can be loaded.
            this.storyAdapter.setFooterShown(getWarehouse().canLoadMore());
        }
    }

    @Override
    public UserStoryListFragment getWarehouse() {
        if (dataLoader == null) {
            // Fetched once and cached, so userId must be set before the first call; the
            // StoryAdapter constructor makes that call.
            this.dataLoader = CoreApplication.getInstance().getEventCache().getList(userId);
        }
        return this.dataLoader;
    }

    @Override
    public void onExtractArguments(final Bundle arguments) {
        this.userId = arguments.getString(ARG_USERID);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getAdapter().setLoadMoreListener(NdUserStoryFragmentCore.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.uploadInterceptor = new FileUploadInterceptor(getActivity(), this);
        uploadInterceptor.onCreate(savedInstanceState);

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                uploadBinder = (FileUploadService.FileUploadBinder) service;
                // Each listed upload whose state is 0 or 1 sets uploading and refreshes the
                // header; this loop never clears the flag.
                for (FileUploadService.FileUploadProgress progress : uploadBinder.getProgressList()) {
                    if (progress.getState() == 1 || progress.getState() == 0) {
                        uploading = true;
                        getAdapter().notifyHeaderChanged();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

        };
        Intent intent = new Intent(getActivity(), StoryUploadService.class);
        // The binding is made on the activity, so onDestroy unbinds through getActivity() as well.
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.recycler_view_horizontally, container, false);

        recyclerView4 = v.findViewById(R.id.content_recycler_view_horizontal);
        recyclerView4.setAdapter(getAdapter());
        FixedLinearLayoutManager layoutManager = new FixedLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView4.setLayoutManager(layoutManager);

        emptyText = v.findViewById(R.id.empty_text);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shuts down the interceptor and releases the service binding made in onCreate.
        uploadInterceptor.onDestroy();
        getActivity().unbindService(serviceConnection);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter may not exist yet; when it does, the header is re-bound to pick up upload
        // changes made while paused.
        if (storyAdapter != null) {
            this.storyAdapter.notifyHeaderChanged();
        }
    }

    @Override
    public void onUploadStarted(String uploadId, Bundle params) {

    }

    @Override
    public void onUploadProgress(String uploadId, int progress, Bundle params) {
        // Only the first progress event refreshes the header; later percentages leave it alone.
        if (!uploading) {
            uploading = true;
            getAdapter().notifyHeaderChanged();
        }

    }

    @Override
    public void onUploadCompleted(String uploadId, String downloadUrl, Bundle params) {
        uploading = false;
        getAdapter().notifyHeaderChanged();
        // Reloads the list so the finished story appears.
        getWarehouse().reload();
    }

    @Override
    public void onUploadError(String uploadId, Exception error, Bundle params) {
        uploading = false;
        getAdapter().notifyHeaderChanged();
    }

    @Override
    public void onUploadPending(String uploadId, Bundle params) {
        // A pending upload counts as uploading, so the header updates before any progress arrives.
        uploading = true;
        getAdapter().notifyHeaderChanged();
    }

    @Override
    public void onRetry() {

    }

    @Override
    public int getEmptyTitleRes() {
        return 0;
    }

    @Override
    public int getEmptyImageRes() {
        return 0;
    }

    @Override
    public int getEmptyMessageRes() {
        return 0;
    }

    /**
     * Linear layout manager with predictive item animations turned off; onCreateView installs it
     * on the strip.
     */
    public class FixedLinearLayoutManager extends LinearLayoutManager {
        public FixedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }

    /**
     * Binds each story entry, cast to CurrentUser, to a tile, and opens the story pager at that
     * tile's position when tapped.
     */
    public class StoryAdapter extends CoreRecyclerViewAdapter {

        public StoryAdapter() {
            super(getActivity(), NdUserStoryFragmentCore.this.getWarehouse().getAdBoard());
        }

        @Override
        public StoryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_story, parent, false);
            return new StoryViewHolder(v);
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int position) {
            // Holders of any other type are skipped.
            if (holder instanceof StoryViewHolder) {
                StoryViewHolder viewHolder = (StoryViewHolder) holder;
                final CurrentUser item = (CurrentUser) getItem(position);
                // Verified items use the avatar_1 view and others the avatar view; each branch
                // hides the other, so a recycled holder shows only one.
                if (item.isVerified()) {
                    viewHolder.circleImage.setImageUrl(item.getSessionToken(), CoreApplication.getInstance().getImageLoader());
                    viewHolder.circleImage.setVisibility(View.VISIBLE);
                    viewHolder.imageView.setVisibility(View.GONE);
                } else {
                    viewHolder.imageView.setImageUrl(item.getSessionToken(), CoreApplication.getInstance().getImageLoader());
                    viewHolder.imageView.setVisibility(View.VISIBLE);
                    viewHolder.circleImage.setVisibility(View.GONE);
                }
                // The title shows the unread count through the story_items_count string.
                viewHolder.titleText.setText(getString(R.string.story_items_count, item.getUnreadCount()));
                // The badge shows only for verified items with notifications disabled.
                viewHolder.badge.setVisibility(item.isVerified() && !item.isNotificationsEnabled() ? View.VISIBLE : View.GONE);
                viewHolder.thumbnail.setImageUrl(item.getLocation(), CoreApplication.getInstance().getImageLoader());

                // The subtitle view is never bound in the holder, so it may be missing
                if (item.isNotificationsEnabled() && viewHolder.subtitleText != null) {
                    viewHolder.subtitleText.setText(getResources().getString(R.string.story_items_count, item.getStreak()));
                }

                // The listener is replaced on every bind, so a recycled view opens the position it
                // currently shows.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NdUserStoryPagerActivity.startWithPosition(StoryAdapter.this.getContext2(), userId, position);
                    }
                });
            }
        }

        @Override
        public int getDataCount() {
            return super.getDataCount();
        }

        public class StoryViewHolder extends RecyclerView.ViewHolder {
            public CircularNetworkImageView imageView;
            public CircularNetworkImageView circleImage;
            public TextView titleText;
            public TextView subtitleText;
            public NetworkRoundedRectImageView thumbnail;
            public View badge;

            public StoryViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.avatar);
                circleImage = itemView.findViewById(R.id.avatar_1);
                thumbnail = itemView.findViewById(R.id.thumbnail);
                titleText = itemView.findViewById(R.id.title);
                badge = itemView.findViewById(R.id.badge);
            }
        }
    }
}
