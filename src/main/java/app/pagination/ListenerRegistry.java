package app.pagination;

import app.support.ItemList;
import mobi.valremex.core.app.CoreWarehousePagerAdapter;

/**
 * A Warehouse that also accepts pager-adapter pagination listeners, exposes its page source, and
 * takes callbacks for item requests and fetched pages.
 */
public interface ListenerRegistry extends Warehouse {
    void addPaginationListener(CoreWarehousePagerAdapter adapter);

    ItemList getPageSource();

    void onItemRequested(int position);

    void onPageFetched(int position);

    void removePaginationListener(CoreWarehousePagerAdapter adapter);
}
