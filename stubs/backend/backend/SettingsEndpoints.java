// Replacement of the app's backend for tests and local runs: the settings endpoints (e-mail,
// user name, password, notification options, feedback), kept per user.
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * GET and POST profile/change_email, profile/change_username, profile/change_password,
 * profile/phone_number and app/notification/options, POST profile/change_password/verification,
 * profile/phone_number/send_code and msg/feedback. Each needs a signed-in user, but GET
 * profile/change_password/confirm/{token} and profile/change_email/confirm/{token}, the links of the
 * mails that confirm a password change and an address. No mail leaves: each is printed to the
 * backend's output ("Mail to <user>: ... <link>").
 */
public final class SettingsEndpoints {
    /** The notification options a user has, by post_name, with their titles; all on at first. */
    static final Map<String, String> NOTIFICATION_OPTIONS = new LinkedHashMap<>();

    static {
        NOTIFICATION_OPTIONS.put("notify_messages", "New messages");
        NOTIFICATION_OPTIONS.put("notify_visitors", "Profile visitors");
        NOTIFICATION_OPTIONS.put("notify_likes", "Likes");
    }

    /**
     * A password change waiting for its verification: the new password, how it is verified ("email"
     * or "sms"), the e-mail's confirming link, and whether that link has been opened.
     */
    public static class PasswordChange {
        public final String password;
        public final String via;
        public final String link;
        public boolean confirmed;

        PasswordChange(String password, String via, String link) {
            this.password = password;
            this.via = via;
            this.link = link;
        }
    }

    private static final Map<Store.User, PasswordChange> PASSWORD_CHANGES = new WeakHashMap<>();

    /** The links mailed to each user to confirm an address, with the address each confirms. */
    private static final Map<Store.User, Map<String, String>> EMAIL_LINKS = new WeakHashMap<>();

    private static final SecureRandom RANDOM = new SecureRandom();

    private SettingsEndpoints() {
    }

    /** The user's last password change that asked for a verification, or null. */
    public static synchronized PasswordChange passwordChange(Store.User user) {
        return PASSWORD_CHANGES.get(user);
    }

    public static void register(Backend backend) {
        backend.add("GET", "profile/change_email", signedIn(SettingsEndpoints::emailState));
        backend.add("POST", "profile/change_email", signedIn(SettingsEndpoints::changeEmail));
        backend.add("GET", "profile/change_username", signedIn(SettingsEndpoints::usernameState));
        backend.add("POST", "profile/change_username", signedIn(SettingsEndpoints::changeUsername));
        backend.add("POST", "profile/change_password", signedIn(SettingsEndpoints::changePassword));
        backend.add("GET", "profile/change_password", signedIn(SettingsEndpoints::passwordChangeState));
        backend.add("POST", "profile/change_password/verification", signedIn(SettingsEndpoints::passwordVerification));
        backend.add("GET", "profile/change_password/confirm/*", SettingsEndpoints::confirmPasswordChange);
        backend.add("GET", "profile/change_email/confirm/*", SettingsEndpoints::confirmEmail);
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
     * A well-formed address no other user has becomes the user's, not yet confirmed; it is mailed a
     * confirming link.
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
            mailEmailLink(request, user);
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
     * refused fields are named in wrong_fields. An account that confirms password changes and has a
     * confirmed e-mail address or a phone number has the change verified first (requireVerification with the ways it offers),
     * unless it comes with verification=sms after the SMS code of that change was checked.
     */
    static Map<String, Object> changePassword(Backend.Request request, Store.User user, Map<String, Object> answer) {
        String password = request.param("password");
        List<String> wrong = new ArrayList<>();
        String flash;
        PasswordChange change = passwordChange(user);
        boolean smsChecked = "sms".equals(request.param("verification")) && change != null && change.via.equals("sms")
                && change.password.equals(password);
        if (!user.password.equals(request.param("oldpassword"))) {
            wrong.add("oldpassword");
            flash = "Your current password is wrong.";
        } else if (password == null || password.length() < 6) {
            wrong.add("password");
            flash = "Your new password must have at least 6 characters.";
        } else if (!password.equals(request.param("passwordagain"))) {
            wrong.add("passwordagain");
            flash = "The new passwords do not match.";
        } else if (user.confirmPasswordChanges && (user.emailConfirmed || !user.phone.isEmpty()) && !smsChecked) {
            answer.put("success", 0);
            answer.put("flash", "Please confirm the change of your password.");
            answer.put("requireVerification", true);
            answer.put("verificationOptions", Arrays.asList(
                    option("email", user.emailConfirmed ? "By e-mail to " + user.email : "By e-mail", user.emailConfirmed, user.emailConfirmed),
                    option("sms", user.phone.isEmpty() ? "By SMS" : "By SMS to " + user.phone, !user.phone.isEmpty(), !user.emailConfirmed)));
            answer.put("info", "To keep your account safe, confirm the new password by e-mail or SMS.");
            return answer;
        } else {
            flash = "Your password has been changed.";
        }
        if (wrong.isEmpty() && "1".equals(request.param("save"))) {
            user.password = password;
            synchronized (SettingsEndpoints.class) {
                PASSWORD_CHANGES.remove(user);
            }
        }
        answer.put("success", wrong.isEmpty() ? 1 : 0);
        answer.put("flash", flash);
        answer.put("wrong_fields", wrong);
        return answer;
    }

    private static Map<String, Object> option(String type, String text, boolean selectable, boolean selected) {
        Map<String, Object> option = new LinkedHashMap<>();
        option.put("type", type);
        option.put("text", text);
        option.put("isSelectable", selectable);
        option.put("isSelected", selectable && selected);
        return option;
    }

    /**
     * Starts verifying a password change the way the user chose (type email or sms; the old
     * password right, the new one well formed): "mails" a confirming link to a confirmed address,
     * or names the phone number the app sends its SMS code to. field is that address or number.
     */
    static Map<String, Object> passwordVerification(Backend.Request request, Store.User user, Map<String, Object> answer) {
        String type = request.param("type");
        String password = request.param("password");
        String field = "email".equals(type) && user.emailConfirmed ? user.email : "sms".equals(type) && !user.phone.isEmpty() ? user.phone : null;
        answer.put("success", false);
        answer.put("field", field == null ? "" : field);
        if (!user.password.equals(request.param("oldpassword")) || password == null || password.length() < 6) {
            answer.put("failReason", "Please enter your current password and a new one of at least 6 characters.");
        } else if (field == null) {
            answer.put("failReason", "This way of confirming is not available for your account.");
        } else {
            String link = type.equals("email") ? "profile/change_password/confirm/" + request.backend.store.newId() : null;
            synchronized (SettingsEndpoints.class) {
                PASSWORD_CHANGES.put(user, new PasswordChange(password, type, link));
            }
            answer.put("success", true);
            if (link != null) {
                System.out.println("Mail to " + user.username + ": confirm your new password at " + request.backend.baseUrl() + link);
                answer.put("flash", "We sent a link to confirm your new password to " + field + ".");
            }
        }
        return answer;
    }

    /**
     * The confirming link of a mailed password change: the change is made.
     */
    static Map<String, Object> confirmPasswordChange(Backend.Request request) {
        String path = request.exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        synchronized (SettingsEndpoints.class) {
            for (Map.Entry<Store.User, PasswordChange> entry : PASSWORD_CHANGES.entrySet()) {
                PasswordChange change = entry.getValue();
                if (path.equals(change.link) && !change.confirmed) {
                    entry.getKey().password = change.password;
                    change.confirmed = true;
                    return Backend.success("Your password has been changed.");
                }
            }
        }
        return Backend.failure("This link is no longer valid.");
    }

    /**
     * "Mails" the user's address a link that confirms it: the link is printed to the backend's output.
     */
    static void mailEmailLink(Backend.Request request, Store.User user) {
        String link = "profile/change_email/confirm/" + request.backend.store.newId();
        synchronized (SettingsEndpoints.class) {
            EMAIL_LINKS.computeIfAbsent(user, u -> new LinkedHashMap<>()).put(link, user.email);
        }
        System.out.println("Mail to " + user.username + ": confirm " + user.email + " at " + request.backend.baseUrl() + link);
    }

    /**
     * The confirming link of a mailed address: the address is confirmed while it is still the user's.
     */
    static Map<String, Object> confirmEmail(Backend.Request request) {
        String path = request.exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        synchronized (SettingsEndpoints.class) {
            for (Map.Entry<Store.User, Map<String, String>> entry : EMAIL_LINKS.entrySet()) {
                if (entry.getKey().email.equals(entry.getValue().get(path))) {
                    entry.getKey().emailConfirmed = true;
                    return Backend.success("Your e-mail address " + entry.getKey().email + " is confirmed.");
                }
            }
        }
        return Backend.failure("This link is no longer valid.");
    }

    /**
     * confirmed: the mailed password change has been made through its link.
     */
    static Map<String, Object> passwordChangeState(Backend.Request request, Store.User user, Map<String, Object> answer) {
        PasswordChange change = passwordChange(user);
        answer.put("confirmed", change != null && change.confirmed);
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
