package eventregistry;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.LinkedHashMap;
import java.util.Map;

import events.EventHub;

import org.json.JSONObject;

/**
 * Event listeners registered for a lifecycle owner. A listener is held once, however often it is
 * added, and is dropped when its owner is destroyed.
 */
public abstract class EventRegistry {

    public static final Map<EventHub.EventListener, LifecycleOwner> listeners = new LinkedHashMap<>();

    public static synchronized void addListener(LifecycleOwner owner, EventHub.EventListener listener) {
        if (listeners.containsKey(listener)) {
            return;
        }
        listeners.put(listener, owner);
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                removeListener(listener);
            }
        });
    }

    /**
     * Hands an event to each registered listener.
     */
    public static void dispatch(JSONObject data, boolean fromCache, boolean isFinal) {
        EventHub.EventListener[] registered;
        synchronized (EventRegistry.class) {
            registered = listeners.keySet().toArray(new EventHub.EventListener[0]);
        }
        for (EventHub.EventListener listener : registered) {
            listener.onEvent(data, fromCache, isFinal);
        }
    }

    public static synchronized void removeListener(EventHub.EventListener listener) {
        listeners.remove(listener);
    }
}
