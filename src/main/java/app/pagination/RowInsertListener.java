/*
 * Receives one call per row position that ObservableWarehouse reports as changed.
 */
package app.pagination;

public interface RowInsertListener {
    void onItemInserted(final int pos);
}
