/*
 * Shows a user's profile photos as a horizontal strip of tiles, including one tile for adding a
 * photo. Taps on the tiles and on the close button go to the host activity, which must implement
 * PhotoActionListener. The photo list is a PhotoListPage fetched once by userId; its change
 * callback refreshes the adapter, sets the load-more footer and switches between empty state and
 * content. More pages load from the adapter's load-more callback, or from the item animator when
 * an animation ends with the footer as the last visible item. The page's flash listener is removed
 * in onPause and set again in onResume.
 */
package mobi.valremex.profile.edit.nd;

import app.pagination.LoadObserver;
import app.pagination.Warehouse;
import app.social.PhotoListPage;
import app.user.Photo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.valremex.R;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.core.recyclerview.CoreRecyclerViewAdapter;
import mobi.valremex.core.recyclerview.CoreRecyclerViewFragment;
import mobi.valremex.core.view.NetworkImageView;

import org.json.JSONObject;

import listeners.ClickListener;

public class NdEditProfilePhotosFragment
        extends CoreRecyclerViewFragment
implements PhotoListPage.FlashListener, LoadObserver, CoreRecyclerViewAdapter.OnLoadMoreListener{

    /**
     * Key under which newInstance stores the user id and onExtractArguments reads it back.
     */
    private static final String ARG_USERID_TAG = "userId";
    /**
     * Host activity, set in onAttach and cleared in onDetach; each click handler checks it for
     * null, so a click arriving while detached does nothing.
     */
    public PhotoActionListener listener = null;
    public PhotoAdapter photoAdapter;

    public PhotoListPage dataLoader;

    public String userId;
    public RecyclerView recyclerView3;

    /**
     * userId reaches the fragment only through the arguments Bundle, so instances should come from
     * this factory.
     */
    public static NdEditProfilePhotosFragment newInstance(String userId) {
        NdEditProfilePhotosFragment fragment = new NdEditProfilePhotosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USERID_TAG, userId);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public PhotoAdapter getAdapter() {
        if(photoAdapter == null){
            photoAdapter = new PhotoAdapter();
        }
        return photoAdapter;
    }

    @Override
    public PhotoListPage getWarehouse() {
        // The page is looked up once and cached, so userId must already be extracted when this
        // first runs; the adapter constructor calls it, so the first getAdapter call counts too.
        if(dataLoader == null){
            dataLoader = CoreApplication.getInstance().getProfileRegistry().getEntry(userId, null);
            // Registers for flash callbacks when the page is created; onPause and onResume later
            // remove and restore this.
            dataLoader.setFlashListener(this);
        }
        return dataLoader;
    }

    @Override
    public void onWarehouseChanged(Warehouse warehouse) {
        // Change events from any other warehouse are ignored.
        if (warehouse != getWarehouse()) {
            return;
        }
        this.photoAdapter.notifyDataSetChanged();
        // The footer stays only while the page reports more to load.
        this.photoAdapter.setFooterShown(getWarehouse().canLoadMore());
        // scrollOnResume is a one-shot flag: it is cleared before scrolling, so only the first
        // change after it was set jumps back to the first tile.
        if (scrollOnResume) {
            scrollOnResume = false;
            recyclerView3.scrollToPosition(0);
        }
        // Runs last so the choice between empty state and content sees the refreshed item count.
        onPaginatedLoaded(warehouse);
    }

    public void onCloseClicked() {
        if (listener == null) {
            return;
        }
        listener.onClose();
    }

    public void onAddPhotoClicked() {
        if (listener == null) {
            return;
        }
        listener.onAddPhoto();
    }

    public void onPhotoSelected(int position) {
        if (listener == null) {
            return;
        }
        listener.onPhotoSelected(position);
    }

    public final void reloadData() {
        // With more pages, a fetch starts and onWarehouseChanged later updates the footer; with
        // none, the footer is hidden directly.
        if (getWarehouse().canLoadMore()) {
            getWarehouse().loadMore();
        } else {
            final NdEditProfilePhotosFragment self = NdEditProfilePhotosFragment.this;
            // Posting moves hiding the footer to a later turn of the main loop, outside the
            // animator or load-more callback that called reloadData.
            recyclerView3.post(() -> self.stopLoading());
        }
    }

    @Override
    public void onPaginatedLoaded(Warehouse warehouse) {
        // Shows the empty state when the adapter has no items at all, or when its only item is the
        // header and shouldHideEmpty is false.
        if ((photoAdapter.hasHeader() && photoAdapter.getItemCount() == 1 && !shouldHideEmpty()) || photoAdapter.getItemCount() == 0) {
            showEmptyState();
        } else {
            showContent();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement PhotoActionListener; any other host fails here with a
        // RuntimeException.
        if (context instanceof PhotoActionListener) {
            listener = (PhotoActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating the adapter here also triggers getWarehouse, through the adapter constructor.
        this.photoAdapter = getAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_nd_edit_profile_photos, container, false);

        recyclerView3 = v.findViewById(R.id.content_recycler_view);
        recyclerView3.setAdapter(getAdapter());
        // Horizontal strip; this layout manager turns off predictive item animations.
        NoScrollLinearLayoutManager layoutManager = new NoScrollLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView3.setLayoutManager(layoutManager);

        v.findViewById(R.id.close).setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                onCloseClicked();
            }
        });


        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onExtractArguments(Bundle arguments) {
        super.onExtractArguments(arguments);
        this.userId = arguments.getString(ARG_USERID_TAG);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.core_layout_recycler_view;
    }

    @Override
    public void onPause() {
        super.onPause();
        PhotoListPage loader = this.dataLoader;
        if (loader != null) {
            // Stops flash callbacks while the screen is not visible; does nothing if the page was
            // never created.
            loader.clearFlashListener();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PhotoListPage loader = this.dataLoader;
        if (loader != null) {
            loader.setFlashListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the adapter call onLoadMore when it wants the next page.
        getAdapter().setLoadMoreListener(NdEditProfilePhotosFragment.this);

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void showFlash(String message) {

    }

    @Override
    public void dispatchEvent(String event, JSONObject payload) {

    }

    public interface PhotoActionListener {
        void onAddPhoto();
        void onPhotoSelected(int position);
        void onClose();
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

    @Override
    public RecyclerView.ItemAnimator createItemAnimator() {
        // The returned animator also triggers pagination; see LoadMoreScrollListener.
        return new LoadMoreScrollListener();
    }

    /**
     * After each item animation, checks whether the footer is the last visible item in the
     * inherited layoutManager and, if so, asks for more data.
     */
    public class LoadMoreScrollListener extends DefaultItemAnimator {
        @Override
        public void onAnimationFinished(RecyclerView.ViewHolder viewHolder) {
            super.onAnimationFinished(viewHolder);
            if (NdEditProfilePhotosFragment.this.photoAdapter.isFooterPosition(NdEditProfilePhotosFragment.this.layoutManager.findLastVisibleItemPosition())) {
                NdEditProfilePhotosFragment.this.reloadData();
            }
        }
    }

    /**
     * Hides the load-more footer once no further pages exist.
     */
    private void stopLoading() {
        this.photoAdapter.setFooterShown(false);
    }

    @Override
    public void onLoadMore() {
        reloadData();
    }

    /**
     * Turns the photo list into tiles: the data count adds one slot for an add tile and never
     * drops below MIN_COUNT. With three or more photos, the add tile sits at data position 0 and
     * photo i at position i + 1. With fewer, photos fill positions from 0 and the remaining slots
     * are add tiles. For example, one photo gives three tiles (photo, add, add), and four photos
     * give five tiles (add, then photos 0 to 3).
     */
    public class PhotoAdapter extends CoreRecyclerViewAdapter {
        /**
         * typeAdd and typePhoto are final fields with constant initializers, which is what lets
         * onItemClicked use them as switch case labels.
         */
        public final int typeAdd = 1;
        public final int typePhoto = 2;
        public final int MIN_COUNT = 3;

        public PhotoAdapter() {
            super(getActivity(), NdEditProfilePhotosFragment.this.getWarehouse().getAdBoard());
            // The footer starts shown, so a loading indicator appears until the first change event
            // decides otherwise.
            setFooterShown(true);
        }


        @Override
        public HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
            // The header tile reuses the photo footer layout.
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.grid_item_profile_photo_footer, parent, false);
            return new HeaderViewHolder(view);
        }

        public Photo getPhotoAt(int dataPosition) {
            // Add tiles carry no photo.
            if (getDataItemViewType(dataPosition) == typeAdd) {
                return null;
            }
            // Undoes the shift added by the leading add tile: with four photos, data position 2
            // maps to photo index 1; with two photos, position 1 stays index 1.
            int photoIndex = super.getDataCount() >= MIN_COUNT ? dataPosition - 1 : dataPosition;
            return getPhotoByIndex(photoIndex);
        }

        public final Photo getPhotoByIndex(int photoIndex) {
            // Indexes past the real photo count return null instead of reaching getItem.
            if (photoIndex >= super.getDataCount()) {
                return null;
            } else {
                return (Photo) super.getItem(photoIndex);
            }
        }

        public void onItemClicked(int type, int dataPosition) {
            switch (type) {
                // An add tile starts the add flow, whichever slot it fills.
                case typeAdd:
                    onAddPhotoClicked();
                    break;
                case typePhoto:
                    // Same shift as getPhotoAt: with at least MIN_COUNT photos the leading add
                    // tile is skipped, so position 3 selects photo 2.
                    if (super.getDataCount() < MIN_COUNT) {
                        onPhotoSelected(dataPosition);
                    } else {
                        onPhotoSelected(dataPosition - 1);
                    }
                    break;
            }
        }


        @Override
        public PhotoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext2()).inflate(R.layout.grid_item_profile_photo, parent, false);
            return new PhotoViewHolder(view);
        }

        // With enough photos the add tile comes first, otherwise it fills the trailing slots
        @Override
        public int getDataItemViewType(int dataPosition) {
            if (super.getDataCount() >= MIN_COUNT) {
                if (dataPosition == 0) {
                    return typeAdd;
                }
            } else {
                if (super.getDataCount() <= dataPosition) {
                    return typeAdd;
                }
            }
            return typePhoto;
        }

        // One extra tile for adding, never fewer than MIN_COUNT tiles
        @Override
        public int getDataCount() {
            return Math.max(super.getDataCount() + 1, MIN_COUNT);
        }

        @Override
        public int toDataPosition(int layoutPosition) {
            return super.toDataPosition(layoutPosition);
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int dataPosition) {
            PhotoViewHolder view = (PhotoViewHolder) holder;
            // Both branches set addIcon visibility, so a recycled holder that last showed one tile
            // type is reset for the other.
            if (getItemViewType(dataPosition) == typePhoto) {
                Photo photo = getPhotoAt(dataPosition);
                // The default image shows while loading, and stays when the photo has no small
                // file name.
                view.image.setDefaultImageResId(R.drawable.ic_default_photo_26dp);
                if (photo != null && photo.getSmallFileName() != null) {
                    view.image.setImageUrl(photo.getSmallFileName(), CoreApplication.getInstance().getImageLoader());
                }
                view.addIcon.setVisibility(View.GONE);
            } else {
                view.addIcon.setVisibility(View.VISIBLE);
            }
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            public NetworkImageView image;
            public ImageView addIcon;
            public PhotoViewHolder(View v) {
                super(v);
                image = v.findViewById(R.id.photo);
                addIcon = v.findViewById(R.id.add);
                // A tap reports the holder's view type and layout position to the adapter, which
                // turns them into an add or photo action.
                v.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View view) {
                        getOuterAdapter().onItemClicked(getItemViewType(), getLayoutPosition());
                    }
                });

            }

            /**
             * Exposes the enclosing adapter so the click listener can reach onItemClicked.
             */
            final PhotoAdapter getOuterAdapter() {
                return PhotoAdapter.this;
            }
        }
    }

    /**
     * A plain linear layout with predictive item animations switched off.
     */
    public class NoScrollLinearLayoutManager extends LinearLayoutManager {
        public NoScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }

}
