// Replacement of the app's backend for tests and local runs: the endpoints of the app's start
// (welcome, login, main panel).
package backend;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POST valremex/welcome/index, GET and POST panel/login, GET panel.
 */
public final class StartEndpoints {

    private StartEndpoints() {
    }

    public static void register(Backend backend) {
        backend.add("POST", "valremex/welcome/index", StartEndpoints::welcome);
        backend.add("GET", "panel/login", StartEndpoints::loginForm);
        backend.add("POST", "panel/login", StartEndpoints::login);
        backend.add("GET", "panel", StartEndpoints::panel);
    }

    /**
     * A known token signs the user straight in; anything else sends the app to login/register.
     */
    static Map<String, Object> welcome(Backend.Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        Store.User user = request.backend.store.userByToken(request.param("token"));
        if (user != null) {
            answer.put("register", false);
            answer.put("token", user.token);
            answer.put("userData", userData(user));
        } else {
            answer.put("register", true);
            answer.put("registerSteps", Arrays.asList("gender", "birthday", "name", "email", "password", "photo", "aboutMe"));
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("preSelectedGender", "");
            config.put("preSelectedLookingFor", "");
            answer.put("registerStepsConfig", config);
        }
        return answer;
    }

    /**
     * Gives the session (the caller's, or a new one) a fresh login key.
     */
    static Map<String, Object> loginForm(Backend.Request request) {
        Store.Session session = request.session();
        if (session == null) {
            session = request.backend.store.newSession();
        }
        session.loginRandomKey = request.backend.store.newId();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("login_random_key", session.loginRandomKey);
        answer.put("hcaptcha_enabled", false);
        answer.put("hcaptcha_site_key", "");
        answer.put("forceVisibleChallenge", false);
        answer.put("session_id", session.id);
        return answer;
    }

    /**
     * Needs the session's current login key; the key is used up either way. Signs the session in
     * when username (or e-mail) and password match.
     */
    static Map<String, Object> login(Backend.Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        Store.Session session = request.session();
        String key = request.param("login_random_key");
        if (session == null || session.loginRandomKey == null || !session.loginRandomKey.equals(key)) {
            answer.put("success", false);
            answer.put("flash", "Your login form has expired. Please try again.");
            return answer;
        }
        session.loginRandomKey = null;
        Store.User user = request.backend.store.findUser(request.param("username"));
        if (user == null || !user.password.equals(request.param("password"))) {
            answer.put("success", false);
            answer.put("flash", "Wrong username or password.");
            return answer;
        }
        session.userId = user.id;
        answer.put("success", true);
        answer.put("user_id", user.id);
        answer.put("session_id", session.id);
        answer.put("gender", user.gender);
        answer.put("namesurname", user.namesurname);
        answer.put("username", user.username);
        answer.put("token", user.token);
        answer.put("profile_photo", user.profilePhoto);
        return answer;
    }

    /**
     * The signed-in user's counters and feature switches.
     */
    static Map<String, Object> panel(Backend.Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        Store.User user = request.user();
        if (user == null) {
            answer.put("success", false);
            answer.put("flash", "Please log in.");
            return answer;
        }
        answer.put("success", true);
        answer.put("isGiftsEnabled", false);
        answer.put("support_request_enabled", false);
        answer.put("new_message_count", user.newMessageCount);
        answer.put("profile_notif_count", user.profileNotificationCount);
        answer.put("history_notif_count", user.historyNotificationCount);
        answer.put("sendFbEvent", Arrays.asList());
        answer.put("sendFirebaseEvent", Arrays.asList());
        ShellEndpoints.panel(request, user, answer);
        CallEndpoints.panel(request, user, answer);
        return answer;
    }

    static Map<String, Object> userData(Store.User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", user.id);
        data.put("username", user.username);
        data.put("profile_photo", user.profilePhoto);
        return data;
    }
}
