package app.chat.media;

import java.util.LinkedList;

/**
 * Queue holding at most capacity items. Adding to a full queue drops the oldest item and hands it
 * to the callback.
 */
public class EvictingQueue<E> {

    public final int capacity;
    public final ResultCallback2 evictionCallback;
    public final LinkedList<E> items = new LinkedList<>();

    public EvictingQueue(int capacity, ResultCallback2 evictionCallback) {
        this.capacity = capacity;
        this.evictionCallback = evictionCallback;
    }

    @SuppressWarnings("unchecked")
    public boolean add(E item) {
        items.addLast(item);
        while (items.size() > capacity) {
            E evicted = items.removeFirst();
            if (evictionCallback != null) {
                evictionCallback.onResult(evicted);
            }
        }
        return true;
    }

    public boolean remove(Object item) {
        return items.remove(item);
    }
}
