/*
 * Paginated warehouse that also drives pager adapters and row-level listeners. Structural changes
 * (inserted or removed ranges, whole-data changes, cursor updates) send onDataChanged to each
 * registered CoreWarehousePagerAdapter after the base notifications. Item and range changes are
 * instead translated into page-source positions and sent one at a time to observers that implement
 * RowInsertListener. onItemRequested triggers loadMore as the reader nears the end of the page
 * source.
 */
package app.pagination;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import repository.StoryRepository;
import app.support.ItemList;
import mobi.valremex.core.app.CoreWarehousePagerAdapter;

import org.json.JSONObject;

public abstract class ObservableWarehouse extends PaginatedWarehouse implements ListenerRegistry {
    public final Set pageListeners = new HashSet();

    @Override
    public synchronized void notifyItemUpdated(int position) {
        super.notifyItemUpdated(position);
        // The adapter position is mapped through the ad board's raw position and then the page
        // source's data position, so getAdBoard must not return null here.
        int wrapperPosition = getPageSource().getWrappedAdapter().getDataPosition(getAdBoard().getWrappedAdapter().getRawPosition(position));
        Iterator it = this.observers.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof RowInsertListener) {
                ((RowInsertListener) obj).onItemInserted(wrapperPosition);
            }
        }
    }

    @Override
    public void addPaginationListener(CoreWarehousePagerAdapter listener) {
        this.pageListeners.add(listener);
    }

    @Override
    public void removePaginationListener(CoreWarehousePagerAdapter listener) {
        this.pageListeners.remove(listener);
    }

    @Override
    public synchronized void notifyDataChanged() {
        super.notifyDataChanged();
        Iterator it = this.pageListeners.iterator();
        while (it.hasNext()) {
            ((CoreWarehousePagerAdapter) it.next()).onDataChanged();
        }
    }

    @Override // app.pagination.BaseWarehouse
    public synchronized void notifyRangeChanged(int positionStart, int itemCount) {
        super.notifyRangeChanged(positionStart, itemCount);
        int wrapperPosition = getPageSource().getWrappedAdapter().getDataPosition(getAdBoard().getWrappedAdapter().getRawPosition(positionStart));
        // Both ends are mapped and the loop is half-open: with mappings that leave positions
        // unchanged, start 2 and count 3 call onItemInserted for 2, 3 and 4.
        int wrapperPosition2 = getPageSource().getWrappedAdapter().getDataPosition(getAdBoard().getWrappedAdapter().getRawPosition(positionStart + itemCount));
        Iterator it = this.observers.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof RowInsertListener) {
                for (int i = wrapperPosition; i < wrapperPosition2; i++) {
                    ((RowInsertListener) obj).onItemInserted(i);
                }
            }
        }
    }

    @Override
    public synchronized void notifyRangeInserted(int positionStart, int itemCount) {
        super.notifyRangeInserted(positionStart, itemCount);
        Iterator it = this.pageListeners.iterator();
        while (it.hasNext()) {
            ((CoreWarehousePagerAdapter) it.next()).onDataChanged();
        }
    }

    @Override
    public synchronized void notifyRangeRemoved(int positionStart, int itemCount) {
        super.notifyRangeRemoved(positionStart, itemCount);
        Iterator it = this.pageListeners.iterator();
        while (it.hasNext()) {
            ((CoreWarehousePagerAdapter) it.next()).onDataChanged();
        }
    }

    @Override
    public synchronized void notifyItemRemoved(int itemCount) {
        super.notifyItemRemoved(itemCount);
        Iterator it = this.pageListeners.iterator();
        while (it.hasNext()) {
            ((CoreWarehousePagerAdapter) it.next()).onDataChanged();
        }
    }

    /**
     * BaseWarehouse.updatePageInternal already calls the overridden notify methods, so page
     * listeners can get onDataChanged from that step and again here.
     */
    @Override // app.pagination.PaginatedWarehouse
    public void updatePageWithCursor(List list, JSONObject response, String arrayKey, String nextPageKey, String pageSizeKey, StoryRepository itemParser, ItemList loadingAdapter, ItemList cancelledAdapter, boolean inProgress, boolean isCancelled) {
        super.updatePageWithCursor(list, response, arrayKey, nextPageKey, pageSizeKey, itemParser, loadingAdapter, cancelledAdapter, inProgress, isCancelled);
        Iterator it = this.pageListeners.iterator();
        while (it.hasNext()) {
            ((CoreWarehousePagerAdapter) it.next()).onDataChanged();
        }
    }

    @Override
    public void onItemRequested(int position) {
        // Fires only at exactly three before the end: with 20 items, requesting position 17 calls
        // loadMore, which itself ignores calls while loading or past the last page.
        if (position == getPageSource().getWrappedAdapter().getCount() - 3) {
            loadMore();
        }
    }

    @Override
    public void onPageFetched(int pageIndex) {
    }
}
