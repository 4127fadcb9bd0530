package support;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process event bus: every posted event goes to each subscriber, in the posting thread.
 */
public abstract class EventBus {

    public interface Subscriber {
        void onEvent(Object event);
    }

    public static final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    public static void post(Object event) {
        for (Subscriber subscriber : subscribers) {
            subscriber.onEvent(event);
        }
    }
}
