/*
 * Observer that also hears when a paginated warehouse finishes loading.
 */
package app.pagination;

public interface LoadObserver extends WarehouseObserver {
    void onPaginatedLoaded(Warehouse warehouse);
}
