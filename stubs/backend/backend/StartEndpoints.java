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
        captcha(request.backend, answer);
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
        if (captchaMissing(request)) {
            answer.put("success", false);
            answer.put("flash", CAPTCHA_MISSING);
            return answer;
        }
        Store.User user = request.backend.store.findUser(request.param("username"));
        if (user == null || !user.password.equals(request.param("password"))) {
            answer.put("success", false);
            answer.put("flash", "Wrong username or password.");
            return answer;
        }
        session.userId = user.id;
        // A new sign-in's app has no story settings yet.
        user.storyConfigChanged = true;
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
        answer.put("new_message_count", MessageEndpoints.unreadCount(request.backend.store, user));
        answer.put("profile_notif_count", 0);
        answer.put("history_notif_count", CallEndpoints.newCalls(request.backend.store, user));
        answer.put("sendFbEvent", Arrays.asList());
        answer.put("sendFirebaseEvent", Arrays.asList());
        ShellEndpoints.panel(request, user, answer);
        CallEndpoints.panel(request, user, answer);
        return answer;
    }

    /** hCaptcha's test site key, under which the forms ask for a captcha when the setting is on. */
    static final String HCAPTCHA_SITE_KEY = "10000000-ffff-ffff-ffff-000000000001";
    static final String CAPTCHA_MISSING = "Please complete the captcha.";

    /** The captcha keys of the login and register forms, from the backend's hcaptcha setting. */
    static void captcha(Backend backend, Map<String, Object> form) {
        form.put("hcaptcha_enabled", backend.hcaptcha);
        form.put("hcaptcha_site_key", backend.hcaptcha ? HCAPTCHA_SITE_KEY : "");
        form.put("forceVisibleChallenge", false);
    }

    /** Whether the backend asks for a captcha and the form came without its token. */
    static boolean captchaMissing(Backend.Request request) {
        String token = request.param("h-captcha-response");
        return request.backend.hcaptcha && (token == null || token.isEmpty());
    }

    static Map<String, Object> userData(Store.User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", user.id);
        data.put("username", user.username);
        data.put("profile_photo", user.profilePhoto);
        return data;
    }
}
