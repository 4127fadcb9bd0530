/*
 * Callback receiving the warehouse each time a load finishes and observers are notified.
 */
package app.pagination;

public interface WarehouseObserver {
    void onWarehouseChanged(Warehouse warehouse);
}
