package network;

/**
 * Listener shapes of the ApiClient2 responses. A response is the parsed JSON object, whether it is
 * a cached copy, and whether the fresh answer equals the cached copy delivered just before it.
 */
public final class ApiRequests {

    private ApiRequests() {
    }

    public interface ResponseListener {
        void onResult(Object response, boolean fromCache, boolean unchanged);
    }

    public interface ResponseListener2<T> extends ResponseListener {
        void onResponse(T response, boolean fromCache, boolean unchanged);

        @Override
        @SuppressWarnings("unchecked")
        default void onResult(Object response, boolean fromCache, boolean unchanged) {
            onResponse((T) response, fromCache, unchanged);
        }
    }
}
