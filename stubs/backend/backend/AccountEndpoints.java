// Replacement of the app's backend for tests and local runs: the account endpoints (register,
// e-mail check, forgot password, profile photo upload, log out, delete account).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * GET and POST home/register, GET ajax/validation/email, POST home/forgot, GET
 * (the photo upload is ProfileEndpoints'),
 * GET panel/logout, POST profile/verify_password, POST valremex/profile/delete.
 */
public final class AccountEndpoints {
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private AccountEndpoints() {
    }

    public static void register(Backend backend) {
        backend.add("GET", "home/register", AccountEndpoints::registerForm);
        backend.add("POST", "home/register", AccountEndpoints::register);
        backend.add("GET", "ajax/validation/email", AccountEndpoints::checkEmail);
        backend.add("POST", "home/forgot", AccountEndpoints::forgot);
        backend.add("GET", "panel/logout", AccountEndpoints::logout);
        backend.add("POST", "profile/verify_password", AccountEndpoints::verifyPassword);
        backend.add("POST", "valremex/profile/delete", AccountEndpoints::delete);
    }

    /**
     * Gives the session (the caller's, or a new one) a fresh registration key.
     */
    static Map<String, Object> registerForm(Backend.Request request) {
        Store.Session session = request.session();
        if (session == null) {
            session = request.backend.store.newSession();
        }
        session.registerRandomKey = request.backend.store.newId();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("session_id", session.id);
        answer.put("random_key", session.registerRandomKey);
        StartEndpoints.captcha(request.backend, answer);
        return answer;
    }

    /**
     * Needs the session's registration key; a valid form creates the user (user name from the
     * name, made unique) and signs the session in. A refused form has a flash and no user_id.
     */
    static Map<String, Object> register(Backend.Request request) {
        Store store = request.backend.store;
        Store.Session session = request.session();
        String key = request.param("random_key");
        String email = trim(request.param("email"));
        String password = request.param("password");
        String name = trim(request.param("namesurname"));
        String refusal = null;
        if (session == null || session.registerRandomKey == null || !session.registerRandomKey.equals(key)) {
            refusal = "Your registration form has expired. Please try again.";
        } else if (StartEndpoints.captchaMissing(request)) {
            refusal = StartEndpoints.CAPTCHA_MISSING;
        } else if (!EMAIL.matcher(email).matches()) {
            refusal = "Please enter a valid e-mail address.";
        } else if (store.findUser(email) != null) {
            refusal = "This e-mail address is already in use.";
        } else if (password == null || password.length() < 6) {
            refusal = "Your password must have at least 6 characters.";
        } else if (name.isEmpty()) {
            refusal = "Please enter your name.";
        } else if (!"0".equals(request.param("gender")) && !"1".equals(request.param("gender"))) {
            refusal = "Please choose your gender.";
        } else if (!adult(request.param("birth"))) {
            refusal = "You must be at least 18 years old.";
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (refusal != null) {
            answer.put("success", false);
            answer.put("flash", refusal);
            return answer;
        }
        session.registerRandomKey = null;
        Store.User user;
        synchronized (store) {
            String base = name.replaceAll("[^A-Za-z0-9_]", "").toLowerCase();
            String username = base.isEmpty() ? "user" : base;
            for (int i = 2; store.findUser(username) != null; i++) {
                username = base + i;
            }
            user = store.createUser(username, password);
        }
        user.email = email;
        user.namesurname = name;
        user.gender = Integer.parseInt(request.param("gender"));
        user.birth = request.param("birth");
        user.interest = trim(request.param("interest"));
        user.aboutText = trim(request.param("about_text"));
        session.userId = user.id;
        user.storyConfigChanged = true;
        answer.put("success", true);
        answer.put("flash", "Welcome, " + name + "!");
        answer.put("user_id", user.id);
        answer.put("username", user.username);
        answer.put("token", user.token);
        answer.put("registerDate", LocalDate.now().toString());
        return answer;
    }

    /**
     * result 1 for a well-formed address no other user has, else 0 with the reason.
     */
    static Map<String, Object> checkEmail(Backend.Request request) {
        String email = trim(request.param("email"));
        Store.User owner = request.backend.store.findUser(email);
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!"check_email".equals(request.param("action")) || !EMAIL.matcher(email).matches()) {
            answer.put("result", 0);
            answer.put("flash", "Please enter a valid e-mail address.");
        } else if (owner != null && owner != request.user()) {
            answer.put("result", 0);
            answer.put("flash", "This e-mail address is already in use.");
        } else {
            answer.put("result", 1);
        }
        return answer;
    }

    /**
     * Sends (records) a reset mail to the user with that e-mail address.
     */
    static Map<String, Object> forgot(Backend.Request request) {
        String email = trim(request.param("email"));
        Store.User user = EMAIL.matcher(email).matches() ? request.backend.store.findUser(email) : null;
        Map<String, Object> answer = new LinkedHashMap<>();
        if (user == null || !"1".equals(request.param("forgot"))) {
            answer.put("success", false);
            answer.put("flash", "There is no account with this e-mail address.");
            return answer;
        }
        user.passwordResetMails.add(user.email);
        answer.put("success", true);
        answer.put("flash", "We have sent a link to reset your password to " + user.email + ".");
        return answer;
    }

    /**
     * Ends the caller's session and hands out a new, signed-out one.
     */
    static Map<String, Object> logout(Backend.Request request) {
        Store.Session session = request.session();
        if (session != null) {
            request.backend.store.endSession(session.id);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("session_id", request.backend.store.newSession().id);
        return answer;
    }

    /**
     * Whether the password is the signed-in user's (asked before the account is deleted).
     */
    static Map<String, Object> verifyPassword(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return Backend.failure("Please log in.");
        }
        return user.password.equals(request.param("password")) ? Backend.success(null) : Backend.failure("Your password is wrong.");
    }

    /**
     * Removes the signed-in user with the user's sessions.
     */
    static Map<String, Object> delete(Backend.Request request) {
        Store.User user = request.user();
        Map<String, Object> answer = new LinkedHashMap<>();
        if (user == null) {
            answer.put("success", false);
            answer.put("flash", "Please log in.");
            return answer;
        }
        request.backend.store.removeUser(user.id);
        answer.put("success", true);
        answer.put("flash", "Your account has been deleted.");
        return answer;
    }

    static boolean adult(String birth) {
        try {
            return !LocalDate.parse(birth).isAfter(LocalDate.now().minusYears(18));
        } catch (DateTimeParseException | NullPointerException e) {
            return false;
        }
    }

    static String trim(String value) {
        return value == null ? "" : value.trim();
    }

    static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /**
     * The parts of a multipart/form-data body by name.
     */
    static Map<String, byte[]> multipart(Backend.Request request) throws IOException {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = request.exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write('\r');
        data.write('\n');
        request.exchange.getRequestBody().transferTo(data);
        byte[] body = data.toByteArray();
        byte[] delimiter = ("\r\n--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, blank, start + delimiter.length);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start + delimiter.length, headersEnd - start - delimiter.length, StandardCharsets.UTF_8);
            int name = headers.indexOf("name=\"");
            if (name >= 0) {
                byte[] content = new byte[next - headersEnd - blank.length];
                System.arraycopy(body, headersEnd + blank.length, content, 0, content.length);
                parts.put(headers.substring(name + 6, headers.indexOf('"', name + 6)), content);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = from; i + needle.length <= haystack.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
