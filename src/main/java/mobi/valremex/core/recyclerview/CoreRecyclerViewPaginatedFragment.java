/*
 * Adds paging to the base list fragment. Further pages are requested from a Pageable warehouse
 * when the adapter binds its footer, and when an item-add animation finishes while the footer is
 * the last visible position. When canLoadMore2 is false, the footer is hidden instead. The
 * paginated fragment decides between empty state and content itself, treating a list that holds
 * only its header as empty.
 */
package mobi.valremex.core.recyclerview;

import app.pagination.LoadObserver;
import app.pagination.Pageable;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import app.pagination.Warehouse;

public abstract class CoreRecyclerViewPaginatedFragment extends CoreRecyclerViewFragment implements CoreRecyclerViewAdapter.OnLoadMoreListener, LoadObserver {


    @Override
    public abstract CoreRecyclerViewAdapter getAdapter();

    @Override
    public abstract Pageable getWarehouse();

    /**
     * Installed as the item animator through createItemAnimator(). After each P callback it loads
     * more when layoutManager.findLastVisibleItemPosition() is the footer position.
     */
    public class LoadMoreScrollListener extends DefaultItemAnimator {

        @Override
        public void onAddFinished(RecyclerView.ViewHolder viewHolder) {
            super.onAddFinished(viewHolder);

            if (adapter.isFooterPosition(layoutManager.findLastVisibleItemPosition())) {
                tryLoadMore(CoreRecyclerViewPaginatedFragment.this);
            }
        }
    }

    public static void tryLoadMore(CoreRecyclerViewPaginatedFragment fragment) {
        fragment.loadNextPage();
    }

    private void loadNextPage() {
        if (getWarehouse().canLoadMore2()) {
            getWarehouse().loadMore();
        } else {
            // The footer removal is posted so that it runs after the current pass. This path can
            // be reached from bindFooter while RecyclerView is laying out, and changing the
            // adapter at that point is not allowed.
            recyclerView.post(this::hideLoadMore);
        }
    }

    private void hideLoadMore() {
        adapter.setFooterShown(false);
    }

    @Override
    public RecyclerView.ItemAnimator createItemAnimator() {
        return new LoadMoreScrollListener();
    }

    @Override
    public void onLoadMore() {
        loadNextPage();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CoreRecyclerViewAdapter adapter = getAdapter();
        adapter.setLoadMoreListener(this);
    }

    @Override
    public void onPaginatedLoaded(Warehouse warehouse) {
        refreshLayout.setRefreshing(false);

        // This groups as (header && one row && !shouldHideEmpty) || no rows. For example, a list
        // holding only its header row shows the empty state unless shouldHideEmpty returns true.
        if (adapter.hasHeader() && adapter.getItemCount() == 1 && !shouldHideEmpty() || adapter.getItemCount() == 0) {
            showEmptyState();
        } else {
            showContent();
        }
    }

    @Override
    public void onWarehouseChanged(Warehouse warehouse) {

        if (warehouse == getWarehouse()) {
            // The footer is shown exactly when another page can load, so that binding it triggers
            // loadMore.
            adapter.setFooterShown(getWarehouse().canLoadMore2());

            if (scrollOnResume) {
                scrollOnResume = false;
                recyclerView.scrollToPosition(0);
            }

            int top = this.recyclerView != null && this.recyclerView.getChildCount() != 0 ? this.recyclerView.getChildAt(0).getTop() : 0;

            refreshLayout.setEnabled(top >= 0);
            // Stopping the spinner and choosing between empty state and content are delegated
            // here, replacing the base class's item-count check.
            onPaginatedLoaded(warehouse);
        }
    }

}
