/*
 * Contract for a data source that loads once or on reload, notifies observers and adapter
 * listeners, and counts reference holders so it can release itself; isInitialized2 defaults to
 * isInitialized.
 */
package app.pagination;

import app.support.ItemList;
import ui.recycler.HeaderFooterAdapter;

public interface Warehouse {

    boolean isInitialized();

    // Callers use both names.
    default boolean isInitialized2() {
        return isInitialized();
    }

    void initialize();

    void reload();

    void addObserver(WarehouseObserver observer);

    void removeObserver(WarehouseObserver observer);

    void addListener(HeaderFooterAdapter listener);

    void removeListener(HeaderFooterAdapter listener);

    void registerReference(ReferenceHolder referenceHolder);

    void unregisterReference(ReferenceHolder referenceHolder);

    ItemList getAdBoard();
}
