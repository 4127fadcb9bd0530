// Replacement of the app's backend for tests and local runs: the devices a user's pushes go to, the
// device ids of the anti-fraud sync, and the story settings and gift catalogue the app preloads.
package backend;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * POST valremex/device/register_gcm and unregister_gcm (the signed-in user's FCM tokens), POST
 * app/device/update (hands out a device id and two generated ids, and keeps what the device sent
 * under its device id), GET story/config (the story recording settings; StoryEndpoints of the
 * stories issue serves the same path), GET gift/list.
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
        backend.add("GET", "story/config", DeviceEndpoints::storyConfig);
        backend.add("GET", "gift/list", DeviceEndpoints::giftList);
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
        return success();
    }

    static Map<String, Object> unregisterToken(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        synchronized (DeviceEndpoints.class) {
            tokens(user).remove(request.param("deviceToken"));
        }
        return success();
    }

    /**
     * A device without a known device_id gets a new one; gen_id1 and gen_id2 are kept when sent
     * and made up when not. The answer carries the three ids the device is to keep.
     */
    static Map<String, Object> deviceUpdate(Backend.Request request) {
        Store store = request.backend.store;
        Map<String, String> params = request.params;
        Map<String, Object> answer = success();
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

    static Map<String, Object> storyConfig(Backend.Request request) {
        Map<String, Object> answer = success();
        answer.put("is_story_enabled", true);
        answer.put("is_flash_enabled", true);
        answer.put("default_camera", 0);
        answer.put("max_video_width", 720);
        answer.put("min_capture_duration_ms", 3000);
        answer.put("max_capture_duration_ms", 15000);
        answer.put("story_gallery_enabled", true);
        answer.put("navigate_profile_enabled", true);
        return answer;
    }

    static Map<String, Object> giftList(Backend.Request request) {
        Map<String, Object> answer = success();
        answer.put("gifts", List.of(
                gift("1", "Rose", "rose", "10"),
                gift("2", "Teddy bear", "teddy", "50"),
                gift("3", "Diamond ring", "ring", "200")));
        return answer;
    }

    private static Map<String, Object> gift(String id, String title, String type, String price) {
        Map<String, Object> gift = new LinkedHashMap<>();
        gift.put("id", id);
        gift.put("title", title);
        gift.put("longTitle", title);
        gift.put("type", type);
        gift.put("price", price);
        gift.put("points", price);
        gift.put("image", "");
        return gift;
    }

    private static Map<String, Object> success() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        return answer;
    }

    private static Map<String, Object> failure(String flash) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", false);
        answer.put("flash", flash);
        return answer;
    }
}
