// Replacement of the app's backend for tests and local runs: the settings endpoints (e-mail,
// user name, password, notification options, feedback), kept per user.
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GET and POST profile/change_email, profile/change_username and app/notification/options, POST
 * profile/change_password and msg/feedback, GET and POST profile/phone_number, POST
 * profile/phone_number/send_code. Each needs a signed-in user.
 */
public final class SettingsEndpoints {
    /** The notification options a user has, by post_name, with their titles; all on at first. */
    static final Map<String, String> NOTIFICATION_OPTIONS = new LinkedHashMap<>();

    static {
        NOTIFICATION_OPTIONS.put("notify_messages", "New messages");
        NOTIFICATION_OPTIONS.put("notify_visitors", "Profile visitors");
        NOTIFICATION_OPTIONS.put("notify_likes", "Likes");
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private SettingsEndpoints() {
    }

    public static void register(Backend backend) {
        backend.add("GET", "profile/change_email", signedIn(SettingsEndpoints::emailState));
        backend.add("POST", "profile/change_email", signedIn(SettingsEndpoints::changeEmail));
        backend.add("GET", "profile/change_username", signedIn(SettingsEndpoints::usernameState));
        backend.add("POST", "profile/change_username", signedIn(SettingsEndpoints::changeUsername));
        backend.add("POST", "profile/change_password", signedIn(SettingsEndpoints::changePassword));
        backend.add("GET", "app/notification/options", signedIn(SettingsEndpoints::notificationOptions));
        backend.add("POST", "app/notification/options", signedIn(SettingsEndpoints::setNotificationOption));
        backend.add("POST", "msg/feedback", signedIn(SettingsEndpoints::feedback));
        backend.add("GET", "profile/phone_number", signedIn(SettingsEndpoints::phoneNumber));
        backend.add("POST", "profile/phone_number/send_code", signedIn(SettingsEndpoints::sendPhoneCode));
        backend.add("POST", "profile/phone_number", signedIn(SettingsEndpoints::changePhone));
    }

    interface UserEndpoint {
        Map<String, Object> handle(Backend.Request request, Store.User user, Map<String, Object> answer);
    }

    private static Backend.Endpoint signedIn(UserEndpoint endpoint) {
        return request -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            Store.User user = request.user();
            if (user == null) {
                answer.put("success", false);
                answer.put("flash", "Please log in.");
                return answer;
            }
            return endpoint.handle(request, user, answer);
        };
    }

    static Map<String, Object> emailState(Backend.Request request, Store.User user, Map<String, Object> answer) {
        answer.put("confirmed", user.emailConfirmed);
        answer.put("user_email", user.email);
        return answer;
    }

    /**
     * A well-formed address no other user has becomes the user's, not yet confirmed.
     */
    static Map<String, Object> changeEmail(Backend.Request request, Store.User user, Map<String, Object> answer) {
        String email = AccountEndpoints.trim(request.param("email"));
        Store.User owner = request.backend.store.findUser(email);
        if (!"1".equals(request.param("change")) || !AccountEndpoints.EMAIL.matcher(email).matches()) {
            answer.put("success", false);
            answer.put("flash", "Please enter a valid e-mail address.");
        } else if (owner != null && owner != user) {
            answer.put("success", false);
            answer.put("flash", "This e-mail address is already in use.");
        } else {
            user.email = email;
            user.emailConfirmed = false;
            answer.put("success", true);
            answer.put("flash", "We have sent a confirmation link to " + email + ".");
        }
        return answer;
    }

    static Map<String, Object> usernameState(Backend.Request request, Store.User user, Map<String, Object> answer) {
        answer.put("text", "Your user name is " + user.username + ". Letters, digits and _ only, 3 to 20 characters.");
        return answer;
    }

    /**
     * success "1" when the new name is well formed and free (another user's name is taken).
     */
    static Map<String, Object> changeUsername(Backend.Request request, Store.User user, Map<String, Object> answer) {
        String username = AccountEndpoints.trim(request.param("username"));
        synchronized (request.backend.store) {
            Store.User owner = request.backend.store.findUser(username);
            if (!"1".equals(request.param("save")) || !username.matches("[A-Za-z0-9_]{3,20}")) {
                answer.put("success", 0);
                answer.put("flash", "A user name has 3 to 20 letters, digits or _.");
            } else if (owner != null && owner != user) {
                answer.put("success", 0);
                answer.put("flash", "This user name is already taken.");
            } else {
                user.username = username;
                answer.put("success", 1);
                answer.put("flash", "Your user name is now " + username + ".");
            }
        }
        return answer;
    }

    /**
     * The old password must be right, the new one at least 6 characters and typed twice alike;
     * refused fields are named in wrong_fields.
     */
    static Map<String, Object> changePassword(Backend.Request request, Store.User user, Map<String, Object> answer) {
        String password = request.param("password");
        List<String> wrong = new ArrayList<>();
        String flash;
        if (!user.password.equals(request.param("oldpassword"))) {
            wrong.add("oldpassword");
            flash = "Your current password is wrong.";
        } else if (password == null || password.length() < 6) {
            wrong.add("password");
            flash = "Your new password must have at least 6 characters.";
        } else if (!password.equals(request.param("passwordagain"))) {
            wrong.add("passwordagain");
            flash = "The new passwords do not match.";
        } else {
            flash = "Your password has been changed.";
        }
        if (wrong.isEmpty() && "1".equals(request.param("save"))) {
            user.password = password;
        }
        answer.put("success", wrong.isEmpty() ? 1 : 0);
        answer.put("flash", flash);
        answer.put("wrong_fields", wrong);
        return answer;
    }

    static Map<String, Object> notificationOptions(Backend.Request request, Store.User user, Map<String, Object> answer) {
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, String> option : NOTIFICATION_OPTIONS.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("title", option.getValue());
            item.put("post_name", option.getKey());
            item.put("user_value", user.notificationOptions.getOrDefault(option.getKey(), true));
            data.add(item);
        }
        answer.put("data", data);
        return answer;
    }

    static Map<String, Object> setNotificationOption(Backend.Request request, Store.User user, Map<String, Object> answer) {
        String name = request.param("post_name");
        String value = request.param("user_value");
        if (!NOTIFICATION_OPTIONS.containsKey(name) || !Arrays.asList("true", "false").contains(value)) {
            answer.put("success", false);
            answer.put("flash", "Unknown notification option.");
            return answer;
        }
        user.notificationOptions.put(name, Boolean.parseBoolean(value));
        answer.put("success", true);
        return answer;
    }

    static Map<String, Object> feedback(Backend.Request request, Store.User user, Map<String, Object> answer) {
        String body = AccountEndpoints.trim(request.param("body"));
        if (body.isEmpty() || !"1".equals(request.param("send"))) {
            answer.put("success", false);
            answer.put("flash", "Please write your message.");
            return answer;
        }
        user.feedback.add(body);
        answer.put("success", true);
        answer.put("flash", "Thank you for your feedback.");
        return answer;
    }

    static Map<String, Object> phoneNumber(Backend.Request request, Store.User user, Map<String, Object> answer) {
        answer.put("success", true);
        answer.put("phone", user.phone);
        return answer;
    }

    /**
     * A new six-digit code for the user's change of phone number. No SMS leaves: the text it would
     * carry is printed to the backend's output.
     */
    static Map<String, Object> sendPhoneCode(Backend.Request request, Store.User user, Map<String, Object> answer) {
        user.phoneCode = String.format("%06d", RANDOM.nextInt(1_000_000));
        System.out.println("SMS to " + user.username + ": your code is " + user.phoneCode);
        answer.put("success", true);
        answer.put("flash", "We have sent you a code by SMS.");
        return answer;
    }

    /**
     * With the code last sent, a well-formed number becomes the user's phone; the code is used up.
     */
    static Map<String, Object> changePhone(Backend.Request request, Store.User user, Map<String, Object> answer) {
        String phone = AccountEndpoints.trim(request.param("phone"));
        if (user.phoneCode == null || !user.phoneCode.equals(request.param("code"))) {
            answer.put("success", false);
            answer.put("flash", "This code is not right.");
        } else if (!phone.matches("\\+?[0-9][0-9 -]{5,19}")) {
            answer.put("success", false);
            answer.put("flash", "Please enter a valid phone number.");
        } else {
            user.phone = phone;
            user.phoneCode = null;
            answer.put("success", true);
        }
        return answer;
    }
}
