/*
 * Warehouse that can report whether more pages exist and load the next one.
 */
package app.pagination;

public interface Pageable extends Warehouse {
    boolean canLoadMore();

    // Callers use both names.
    default boolean canLoadMore2() {
        return canLoadMore();
    }

    void loadMore();
}
