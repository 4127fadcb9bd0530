package listener;

/**
 * Told when items are inserted into or removed from a range of a list.
 */
public interface RangeChangeListener {

    void onRangeInserted(int start, int end);

    void onRangeRemoved(int start, int end);
}
