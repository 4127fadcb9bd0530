package events;

import org.json.JSONObject;

/**
 * App events carrying a server JSON payload, in the shape of the app's response listeners.
 */
public abstract class EventHub {

    public interface EventListener {
        void onEvent(JSONObject data, boolean fromCache, boolean isFinal);
    }
}
