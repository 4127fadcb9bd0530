/*
 * Adds page-number paging. nextPage holds the page index from the last response, with -1 meaning
 * no more pages, and loadMore checks inProgress and canLoadMore before calling the subclass's
 * loadNextPage. Full replacements go from updatePage to updateWithKeys to updatePageWithCursor,
 * which stores the next page and then runs BaseWarehouse's updatePageInternal. Appends go through
 * appendPageInternal, which adds items after the current ones and reports only the inserted range,
 * and notifyWarehouseLoaded ends a load for LoadObserver observers.
 */
package app.pagination;

import java.util.Iterator;
import java.util.List;

import repository.StoryRepository;
import app.support.ItemList;
import mobi.valremex.core.recyclerview.CoreRecyclerViewAdapter;
import ui.recycler.HeaderFooterAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PaginatedWarehouse extends BaseWarehouse implements Pageable {
    /**
     * Starts at 0, so canLoadMore is true before any response; it becomes -1 when a response lacks
     * a numeric next-page value.
     */
    public int nextPage = 0;

    /**
     * Called by loadMore with inProgress already set to true.
     */
    public abstract void loadNextPage();

    @Override
    public void updatePage(List list, JSONObject response, String arrayKey, StoryRepository itemParser, ItemList itemList, boolean inProgress, boolean isCancelled) {
        updateWithKeys(list, response, arrayKey, "next_page", "page_size", itemParser, itemList, inProgress, isCancelled);
    }

    public void appendPageInternal(List list, JSONObject response, String arrayKey, String nextPageKey, String pageSizeKey, StoryRepository itemParser, ItemList loadingAdapter, ItemList adLoadingAdapter, boolean inProgress, boolean isCancelled, String adRowsKey, StoryRepository adParser) {
        // An append is dropped when the inProgress argument is true, before the next page is even
        // read.
        if (inProgress) {
            return;
        }
        // The next page is stored before the array is checked, so even a response without items
        // updates canLoadMore and the footers.
        parseNextPage(response, nextPageKey);
        JSONArray classNameArray = response.optJSONArray(arrayKey);
        JSONObject adRow = null;
        JSONArray adRowsArray = adRowsKey != null ? response.optJSONArray(adRowsKey) : null;
        if (classNameArray != null) {
            // Count before appending; the inserted range starts here.
            int rangeSize = loadingAdapter.getWrappedAdapter().getCount();
            // max is at least the array length, so the loop covers every entry of the array
            // whatever the page size.
            int max = Math.max(response.optInt(pageSizeKey, classNameArray.length()), classNameArray.length());
            int i = 0;
            for (int i2 = 0; i2 < max && i2 < classNameArray.length(); i2++) {
                JSONObject item = classNameArray.optJSONObject(i2);
                if (adRowsArray != null) {
                    // i numbers ad rows from 0 within this response, while the position test below
                    // subtracts adRowCount accumulated over earlier pages as well.
                    adRow = adRowsArray.optJSONObject(i);
                }
                int adIndex = adRow != null ? adRow.optInt("row") : 0;
                if (item.isNull("native_ad") && adRow != null) {
                    // With 10 rows holding 1 ad and an ad at row 8, (10 - 1) / 2 = 4 is below 8,
                    // so the item is added without the ad.
                    if ((list.size() - this.adRowCount) / 2 < adIndex) {
                        list.add(itemParser.parse(item));
                    } else {
                        list.add(adParser.parse(adRow));
                        i++;
                        this.adRowCount++;
                        list.add(itemParser.parse(item));
                    }
                } else if (item.isNull("native_ad") && adRow == null) {
                    list.add(itemParser.parse(item));
                }
            }
            // Only the appended range is announced: growing from 10 to 15 rows calls
            // notifyRangeInserted(10, 5).
            notifyRangeInserted(rangeSize, loadingAdapter.getWrappedAdapter().getCount() - rangeSize);
        } else {
            // Without the array, the whole data set is refreshed instead.
            notifyDataChanged();
        }
    }

    public void appendPageWithAdRows(List list, JSONObject response, String arrayKey, StoryRepository itemParser, ItemList loadingAdapter, ItemList adpLoadingAdapter, boolean inProgress, boolean isCancelled) {
        appendPageInternal(list, response, arrayKey, "next_page", "page_size", itemParser, loadingAdapter, adpLoadingAdapter, inProgress, isCancelled, null, null);
    }

    public void appendPage(List list, JSONObject response, String arrayKey, StoryRepository itemParser, ItemList loadingAdapter, boolean inProgress, boolean isCancelled) {
        appendPageInternal(list, response, arrayKey, "next_page", "page_size", itemParser, loadingAdapter, null, inProgress, isCancelled, null, null);
    }

    /**
     * Like onLoadFinished, but only LoadObserver observers hear it; other observers get nothing.
     */
    public synchronized void notifyWarehouseLoaded() {
        Iterator it = this.observers.iterator();
        while (it.hasNext()) {
            Object listener = it.next();
            if (listener instanceof LoadObserver) {
                ((LoadObserver) listener).onPaginatedLoaded(this);
            }
        }
        setInProgress(false);
    }

    public void updatePageWithCursor(List adRowList, JSONObject response, String arrayKey, String nextPageKey, String pageSizeKey, StoryRepository itemParser, ItemList loadingAdapter, ItemList cancelledAdapter, boolean inProgress, boolean isCancelled) {
        // The super call is needed because this class's own updatePageInternal throws, so the call
        // goes straight to BaseWarehouse's version.
        parseNextPage(response, nextPageKey);
        super.updatePageInternal(adRowList, response, arrayKey, pageSizeKey, itemParser, loadingAdapter, cancelledAdapter, inProgress, isCancelled, null, null);
    }

    public void updateFromResponse(List list, JSONObject response, String arrayKey, StoryRepository itemParser, ItemList loadingAdapter, ItemList cancelledAdapter, boolean inProgress, boolean isCancelled) {
        updatePageWithCursor(list, response, arrayKey, "next_page", "page_size", itemParser, loadingAdapter, cancelledAdapter, inProgress, isCancelled);
    }

    public int getNextPage() {
        return this.nextPage;
    }

    /**
     * Besides storing the index, shows or hides the footer of each CoreRecyclerViewAdapter
     * listener to match canLoadMore.
     */
    public void setNextPage(int nextPageIndex) {
        this.nextPage = nextPageIndex;
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            HeaderFooterAdapter adapter = (HeaderFooterAdapter) it.next();
            if (adapter instanceof CoreRecyclerViewAdapter) {
                adapter.setFooterShown(canLoadMore());
            }
        }
    }

    @Override
    public boolean canLoadMore() {
        return this.nextPage != -1;
    }

    @Override
    public void loadMore() {
        // Setting the flag before loadNextPage keeps a second call from starting another page
        // until the load ends.
        if (isInProgress() || !canLoadMore()) {
            return;
        }
        setInProgress(true);
        loadNextPage();
    }

    @Override
    public String toString() {
        return super.toString() + ", canLoadMore()=" + canLoadMore();
    }

    @Override
    public void updatePageInternal(List list, JSONObject response, String arrayKey, String pageSizeKey, StoryRepository itemParser, ItemList loadingAdapter, ItemList cancelledAdapter, boolean inProgress, boolean isCancelled, String adRowsKey, StoryRepository adParser) {
        // Always throws; the update path in this class reaches BaseWarehouse.updatePageInternal
        // through super instead.
        throw new RuntimeException();
    }

    public void updateWithKeys(List list, JSONObject response, String arrayKey, String nextPageKey, String pageSizeKey, StoryRepository itemParser, ItemList loadingAdapter, boolean inProgress, boolean isCancelled) {
        updatePageWithCursor(list, response, arrayKey, nextPageKey, pageSizeKey, itemParser, loadingAdapter, null, inProgress, isCancelled);
    }

    public void parseNextPage(JSONObject response, String nextPageKey) {
        // optInt returns -1 for a missing or non-numeric value, which ends paging.
        setNextPage(response.optInt(nextPageKey, -1));
    }

    @Override
    public void reload() {
        super.reload();
    }
}
