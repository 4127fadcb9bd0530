// Replacement of the app's backend for tests and local runs: the devices a user's pushes go to, the
// device ids of the anti-fraud sync.
package backend;

import static backend.Backend.failure;
import static backend.Backend.success;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * POST valremex/device/register_gcm and unregister_gcm (the signed-in user's FCM tokens), POST
 * app/device/update (hands out a device id and two generated ids, and keeps what the device sent
 * under its device id).
 */
public final class DeviceEndpoints {

    private static final Map<Store.User, Set<String>> TOKENS = new WeakHashMap<>();

    /**
     * What a device sent in its last update: the params of the request, and the user signed in
     * on it (null when none).
     */
    public static class Device {
        public final Map<String, String> sent = new LinkedHashMap<>();
        public Store.User user;
    }

    /** Devices by their device id, per backend. */
    private static final Map<Backend, Map<String, Device>> DEVICES = new WeakHashMap<>();

    private DeviceEndpoints() {
    }

    public static void register(Backend backend) {
        backend.add("POST", "valremex/device/register_gcm", DeviceEndpoints::registerToken);
        backend.add("POST", "valremex/device/unregister_gcm", DeviceEndpoints::unregisterToken);
        backend.add("POST", "app/device/update", DeviceEndpoints::deviceUpdate);
    }

    /**
     * The FCM tokens the user's devices registered.
     */
    public static synchronized Set<String> tokens(Store.User user) {
        return TOKENS.computeIfAbsent(user, u -> new LinkedHashSet<>());
    }

    public static synchronized Map<String, Device> devices(Backend backend) {
        return DEVICES.computeIfAbsent(backend, b -> new LinkedHashMap<>());
    }

    /**
     * The data message the server hands to FCM for the user: receiver, category, text and the
     * notification's JSON. Null when no device of the user registered a token, as then there is
     * nowhere to send it.
     */
    public static Map<String, String> push(Store.User user, String category, String message, Map<String, Object> data) {
        if (tokens(user).isEmpty()) {
            return null;
        }
        Map<String, String> fcm = new LinkedHashMap<>();
        fcm.put("username", user.username);
        fcm.put("category", category);
        fcm.put("message", message);
        fcm.put("data", Json.write(data));
        return fcm;
    }

    static Map<String, Object> registerToken(Backend.Request request) {
        Store.User user = request.user();
        String token = request.param("deviceToken");
        if (user == null || token == null || token.isEmpty()) {
            return failure(user == null ? "Please log in." : "No device token.");
        }
        synchronized (DeviceEndpoints.class) {
            tokens(user).add(token);
        }
        return success(null);
    }

    static Map<String, Object> unregisterToken(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        synchronized (DeviceEndpoints.class) {
            tokens(user).remove(request.param("deviceToken"));
        }
        return success(null);
    }

    /**
     * A device without a known device_id gets a new one; gen_id1 and gen_id2 are kept when sent
     * and made up when not. The answer carries the three ids the device is to keep.
     */
    static Map<String, Object> deviceUpdate(Backend.Request request) {
        Store store = request.backend.store;
        Map<String, String> params = request.params;
        Map<String, Object> answer = success(null);
        synchronized (DeviceEndpoints.class) {
            Map<String, Device> devices = devices(request.backend);
            String id = params.get("device_id");
            if (id == null || !devices.containsKey(id)) {
                id = store.newId();
                devices.put(id, new Device());
            }
            Device device = devices.get(id);
            device.sent.clear();
            device.sent.putAll(params);
            device.user = request.user();
            answer.put("device_id", id);
            answer.put("gen_id1", params.getOrDefault("gen_id1", store.newId()));
            answer.put("gen_id2", params.getOrDefault("gen_id2", store.newId()));
        }
        return answer;
    }
}
