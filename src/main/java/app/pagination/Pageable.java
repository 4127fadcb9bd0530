package app.pagination;

/**
 * A warehouse that can fetch further pages on demand.
 */
public interface Pageable extends Warehouse {
    boolean canLoadMore();

    void loadMore();
}
