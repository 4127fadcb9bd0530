// Replacement of the app's backend for tests and local runs: the endpoints of the video-chat
// library's core (the signalling identity it logs in to RTM with, the upload of its local logs)
// and the server's RTM health checker.
package backend;

import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * GET videochat/get_signaling_data, POST videochat/locallogs.
 */
public final class VideoChatEndpoints {

    /**
     * The RTM user the health check pings; the backend logs in under this name when it starts and
     * sends each ping back.
     */
    public static final String HEALTH_CHECKER = "rtm_health_checker";

    /**
     * The server's health checker: sends each peer message back to its sender, unless silenced.
     */
    static class HealthChecker extends StreamEndpoints.Silent {
        final RtmClient client;
        volatile boolean silenced;

        HealthChecker() throws Exception {
            client = RtmClient.createInstance(null, "health-checker", this);
            client.login("", HEALTH_CHECKER, null);
        }

        @Override
        public void onMessageReceived(RtmMessage message, String peerId) {
            if (!silenced) {
                client.sendMessageToPeer(peerId, client.createMessage(message.getText()), new SendMessageOptions(), null);
            }
        }
    }

    /**
     * A user's signalling identity, made on first use, and the log uploads received from them.
     */
    public static class UserState {
        public final String signalingUsername;
        public final String signalingToken;
        public final String rtmToken;
        /**
         * The "logs" text of each upload, in arrival order.
         */
        public final List<String> localLogs = new CopyOnWriteArrayList<>();

        UserState(String signalingUsername, String signalingToken, String rtmToken) {
            this.signalingUsername = signalingUsername;
            this.signalingToken = signalingToken;
            this.rtmToken = rtmToken;
        }
    }

    private static final Map<Store.User, UserState> STATES = new WeakHashMap<>();
    private static final Map<Backend, HealthChecker> CHECKERS = new WeakHashMap<>();

    private VideoChatEndpoints() {
    }

    public static void register(Backend backend) {
        backend.add("GET", "videochat/get_signaling_data", VideoChatEndpoints::signalingData);
        backend.add("POST", "videochat/locallogs", VideoChatEndpoints::localLogs);
        try {
            HealthChecker checker = new HealthChecker();
            synchronized (VideoChatEndpoints.class) {
                CHECKERS.put(backend, checker);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The health checker stays logged in but answers no ping, as when the server's checker fails.
     */
    public static synchronized void silenceHealthChecker(Backend backend) {
        CHECKERS.get(backend).silenced = true;
    }

    public static synchronized UserState of(Store store, Store.User user) {
        return STATES.computeIfAbsent(user, u -> new UserState("u" + u.id + "-" + store.newId().substring(0, 8), store.newId(), store.newId()));
    }

    /**
     * The signed-in user's signalling identity and the health check settings (times in ms).
     */
    static Map<String, Object> signalingData(Backend.Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        Store.User user = request.user();
        if (user == null) {
            return failure(answer, "Please log in.");
        }
        UserState state = of(request.backend.store, user);
        Map<String, Object> healthCheck = new LinkedHashMap<>();
        healthCheck.put("enabled", true);
        healthCheck.put("username", HEALTH_CHECKER);
        healthCheck.put("timeout", 3000);
        healthCheck.put("checkInterval", 60000);
        answer.put("success", true);
        answer.put("signalingUsername", state.signalingUsername);
        answer.put("signalingToken", state.signalingToken);
        answer.put("rtmToken", state.rtmToken);
        answer.put("rtmHealthCheckConfig", healthCheck);
        return answer;
    }

    /**
     * Keeps the uploaded logs of the signed-in user.
     */
    static Map<String, Object> localLogs(Backend.Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        Store.User user = request.user();
        if (user == null) {
            return failure(answer, "Please log in.");
        }
        String logs = request.param("logs");
        if (logs == null) {
            return failure(answer, "No logs were sent.");
        }
        of(request.backend.store, user).localLogs.add(logs);
        answer.put("success", true);
        return answer;
    }

    private static Map<String, Object> failure(Map<String, Object> answer, String flash) {
        answer.put("success", false);
        answer.put("flash", flash);
        return answer;
    }
}
