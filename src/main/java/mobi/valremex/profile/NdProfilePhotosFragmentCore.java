/*
 * Shows one user's photos in a horizontal RecyclerView, paging them from a PhotoListPage that is
 * fetched lazily from the profile registry by userId. The adapter is built in onCreate and reads
 * that page's ad board, so userId should already be set when getAdapter first runs.
 * Warehouse-change callbacks refresh the adapter, switch the empty text and the optional header
 * container, and set the footer from canLoadMore. Two paths start the next page: the adapter's
 * load-more callback, and the item animator once the footer is the last visible item. Tapping a
 * photo passes its layout position to the selection listener.
 */
package mobi.valremex.profile;

import mobi.valremex.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.valremex.app.AppCoreRecyclerViewPaginatedFragment;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.core.recyclerview.CoreRecyclerViewAdapter;
import mobi.valremex.core.view.NetworkRoundedRectImageView;

import org.json.JSONObject;

import app.social.PhotoListPage;
import listeners.ClickListener;
import app.user.Photo;
import app.pagination.Warehouse;

public class NdProfilePhotosFragmentCore extends AppCoreRecyclerViewPaginatedFragment implements PhotoListPage.FlashListener {

    private static final String USER_ID_PARAM = "userId";
    public PhotoListPage photoModel;
    public String userId;
    public PhotosAdapter photosAdapter;
    public RecyclerView recyclerView2;
    public PhotoSelectionListener selectionListener = null;
    public TextView emptyView2;
    public ViewGroup headerContainer;

    public static NdProfilePhotosFragmentCore newInstance(final String userId) {
        final NdProfilePhotosFragmentCore fr = new NdProfilePhotosFragmentCore();
        final Bundle args = new Bundle();
        args.putString(USER_ID_PARAM, userId);
        fr.setArguments(args);
        return fr;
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
        // Returns an animator that also drives paging, so a page can load when an animation
        // settles with the footer in view.
        return new PaginationListener();
    }

    /**
     * Shared by onLoadMore and the animator. When nothing is left, the footer is hidden instead of
     * loading.
     */
    public final void loadNextPage() {
        if (getWarehouse().canLoadMore()) {
            getWarehouse().loadMore();
        } else {
            // Posted to the RecyclerView so the adapter change runs after the current layout or
            // animation pass; RecyclerView rejects adapter changes made while it is computing a
            // layout.
            recyclerView2.post(this::hideLoadMore);
        }
    }

    private void hideLoadMore() {
        photosAdapter.setFooterShown(false);
    }

    @Override
    public void onWarehouseChanged(Warehouse bo) {
        // Callbacks for any other warehouse are ignored.
        if (bo == getWarehouse()) {
            if(headerContainer != null){
                // The header and the empty text are opposites: with 3 photos the header is VISIBLE
                // and the empty text GONE, and with 0 photos it is the reverse.
                headerContainer.setVisibility(bo.getAdBoard().getWrappedAdapter().getCount() > 0 ? View.VISIBLE : View.GONE);

            }
            emptyView2.setVisibility(bo.getAdBoard().getWrappedAdapter().getCount() > 0 ? View.GONE : View.VISIBLE);
            photosAdapter.notifyDataSetChanged();
            // Footer stays up only while another page can be fetched, so a finished list shows no
            // loading row.
            photosAdapter.setFooterShown(getWarehouse().canLoadMore());
            // One-shot flag: it is cleared before scrolling, so only the first change after it was
            // set jumps back to position 0.
            if (scrollOnResume) {
                scrollOnResume = false;
                recyclerView2.scrollToPosition(0);
            }
            onPaginatedLoaded(bo);
        }
    }

    @Override
    public void onPaginatedLoaded(Warehouse warehouse) {
        // Empty state when the adapter has no rows, or when its single row is the header and
        // shouldHideEmpty is false. Example: header plus 0 photos gives getItemCount 1, so the
        // empty state shows.
        if ((photosAdapter.hasHeader() && photosAdapter.getItemCount() == 1 && !shouldHideEmpty()) || photosAdapter.getItemCount() == 0) {
            showEmptyState();
        } else {
            showContent();
        }
    }

    @Override
    public PhotosAdapter getAdapter() {
        if (photosAdapter == null) {
            photosAdapter = new PhotosAdapter();
        }
        return photosAdapter;
    }

    @Override
    public PhotoListPage getWarehouse() {
        if (photoModel == null) {
            // Created once per fragment with a null second argument. The flash listener is
            // attached here on first fetch and again in onResume.
            photoModel = CoreApplication.getInstance().getProfileRegistry().getEntry(userId, null);
            photoModel.setFlashListener(this);
        }
        return photoModel;
    }


    @Override
    public void dispatchEvent(String id, JSONObject data) {

    }

    @Override
    public void showFlash(String msg) {

    }

    public void notifySelected(int position) {
        if (selectionListener == null) {
            return;
        }
        selectionListener.onPhotoSelected(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the adapter early, which also creates the warehouse through the adapter's
        // constructor.
        photosAdapter = getAdapter();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.nd_profile_photos_fragment, container, false);

        View leftArrow = view.findViewById(R.id.leftArrow);
        // The left arrow in this layout is always hidden here.
        leftArrow.setVisibility(View.GONE);

        recyclerView2 = view.findViewById(R.id.recycler_view);
        recyclerView2.setAdapter(getAdapter());
        // Horizontal and not reversed; this manager turns off predictive item animations.
        NonScrollLayoutManager layout = new NonScrollLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView2.setLayoutManager(layout);
        emptyView2 = view.findViewById(R.id.emptyText);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so clicks after detaching reach no old host.
        this.selectionListener = null;
    }

    @Override
    public void onExtractArguments(Bundle bundle) {
        super.onExtractArguments(bundle);
        userId = bundle.getString(USER_ID_PARAM);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The model is created lazily, so it may not exist yet when the fragment pauses or
        // resumes.
        if (photoModel != null) {
            photoModel.clearFlashListener();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (photoModel != null) {
            photoModel.setFlashListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Makes this fragment receive the adapter's load-more and retry callbacks.
        getAdapter().setLoadMoreListener(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.nd_common_empty_nested_recycler;
    }

    @Override
    public void onLoadMore() {
        loadNextPage();
    }

    @Override
    public void onRetry() {

    }

    public void setSelectionListener(PhotoSelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setHeaderContainer(ViewGroup headerContainer) {
        this.headerContainer = headerContainer;
    }

    public class PhotosAdapter extends CoreRecyclerViewAdapter {

        public final int layoutType;

        public PhotosAdapter() {
            // Wraps the warehouse's ad board. The footer starts shown until the first warehouse
            // change sets it from canLoadMore.
            super(NdProfilePhotosFragmentCore.this.getActivity(), NdProfilePhotosFragmentCore.this.getWarehouse().getAdBoard());
            this.layoutType = 2;
            setFooterShown(true);
        }

        public final Photo getPhotoItem(int position) {
            // Positions at or past the data count give null instead of reading the list.
            if (position >= super.getDataCount()) {
                return null;
            }
            return (Photo) super.getItem(position);
        }

        @Override
        public CoreRecyclerViewAdapter.FooterViewHolder createHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(NdProfilePhotosFragmentCore.this.getActivity()).inflate(R.layout.nd_profile_photos_fragment_header, parent, false);
            // The header row reuses the footer holder type with its own layout.
            return new FooterViewHolder(view);
        }

        @Override
        public int getDataItemViewType(int position) {
            // Every data row gets view type 2, so all photos share one layout.
            return layoutType;
        }

        @Override
        public PhotoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext2()).inflate(R.layout.nd_item_user_store, parent, false);
            return new PhotoViewHolder(view);
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int position) {
            final PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            // Clears the recycled holder's old image before loading the new URL, so a reused row
            // does not flash the previous photo.
            photoViewHolder.photoImage.setImageDrawable(null);

            final Photo photo = this.getPhoto(position);
            photoViewHolder.photoImage.setImageUrl(photo.getSmallFileName(), CoreApplication.getInstance().getImageLoader());
        }

        public Photo getPhoto(int position) {
            return getPhotoItem(position);
        }

        @Override
        public int toDataPosition(int position) {
            return super.toDataPosition(position);
        }

        public void onPhotoClicked(int position) {
            notifySelected(position);
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            public NetworkRoundedRectImageView photoImage;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                photoImage = itemView.findViewById(R.id.userImage);
                itemView.setOnClickListener(new ClickListener() {

                    @Override
                    public void onViewClicked(View v) {
                        // Sends the holder's current layout position unchanged to the fragment's
                        // selection listener.
                        getPhotosAdapter().onPhotoClicked(getLayoutPosition());
                    }

                });
            }

            private PhotosAdapter getPhotosAdapter() {
                return PhotosAdapter.this;
            }
        }
    }

    // Loads the next page once the footer becomes the last visible item.
    public class PaginationListener extends androidx.recyclerview.widget.DefaultItemAnimator {

        @Override
        public void onAnimationFinished(RecyclerView.ViewHolder viewHolder) {
            super.onAnimationFinished(viewHolder);
            // When the adapter's footer is the last visible row after an animation ends, the next
            // page is requested.
            if (photosAdapter.isFooterPosition(layoutManager.findLastVisibleItemPosition())) {
                loadNextPage();
            }
        }
    }

    public class NonScrollLayoutManager extends LinearLayoutManager {

        public NonScrollLayoutManager(Context context, int linearLayout, boolean b) {
            super(context,linearLayout,b);
        }

        @Override public boolean supportsPredictiveItemAnimations()
        {
            // Off so that item animations do not use predictive layout.
            return false;
        }
    }

    /**
     * Receives the tapped row's layout position.
     */
    public interface PhotoSelectionListener {
        void onPhotoSelected(int position);
    }


}
