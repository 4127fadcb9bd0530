// Replacement of the app's backend for tests and local runs: its users and sessions, in memory.
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users (with their login token) and sessions (with the login key handed out by GET panel/login
 * and the user signed in on them). A test creates users with createUser; registration adds them
 * the same way.
 */
public class Store {
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersById = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private int nextUserId = 1001;

    public static class User {
        public final String id;
        public String username;
        public String password;
        public String email = "";
        public String namesurname;
        public int gender = 1;
        public String profilePhoto = "";
        public String token;
        public boolean emailConfirmed;
        public String birth = "1990-01-01";
        public String interest = "";
        public String aboutText = "";
        public final List<String> passwordResetMails = new ArrayList<>();
        public byte[] photo;
        public final Map<String, Boolean> notificationOptions = new LinkedHashMap<>();
        public final List<String> feedback = new ArrayList<>();
        public String phone = "";
        /**
         * Whether a change of password is confirmed by e-mail or SMS first, as the other version's
         * password screens expect; this version's screen has no such step. Off unless set.
         */
        public boolean confirmPasswordChanges;
        /** The code last sent for a change of phone number, until it is used. */
        public String phoneCode;

        User(String id, String username, String password) {
            this.id = id;
            this.username = username;
            this.password = password;
            this.namesurname = username;
        }

        // Home shell: what the next panel answer carries, and what the command buttons sent.
        public boolean giftsEnabled;
        public int requiredAppVersion;
        public int latestAppVersion;
        public boolean storyConfigChanged;
        public final List<Map<String, Object>> pendingEvents = new ArrayList<>();
        public final Map<String, Object> pendingCommands = new LinkedHashMap<>();
        public final List<String> rateResults = new ArrayList<>();
        public final Map<String, String> consents = new LinkedHashMap<>();
        public int confirmationMailsSent;
        public final List<String> seenGiftDialogs = new ArrayList<>();

        // The time of the last signed-in request (online users).
        public long lastSeen;
    }

    public static class Session {
        public final String id;
        public String loginRandomKey;
        public String userId;
        public String registerRandomKey;

        Session(String id) {
            this.id = id;
        }
    }

    public synchronized User createUser(String username, String password) {
        if (findUser(username) != null) {
            throw new IllegalArgumentException("username taken: " + username);
        }
        User user = new User(String.valueOf(nextUserId++), username, password);
        user.token = newId();
        usersById.put(user.id, user);
        return user;
    }

    /**
     * By username or e-mail address, ignoring case.
     */
    public synchronized User findUser(String name) {
        if (name == null) {
            return null;
        }
        for (User user : usersById.values()) {
            if (user.username.equalsIgnoreCase(name) || (!user.email.isEmpty() && user.email.equalsIgnoreCase(name))) {
                return user;
            }
        }
        return null;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(usersById.values());
    }

    public synchronized User userById(String id) {
        return id == null ? null : usersById.get(id);
    }

    public synchronized User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User user : usersById.values()) {
            if (token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    public synchronized Session session(String id) {
        return id == null ? null : sessions.get(id);
    }

    public synchronized Session newSession() {
        Session session = new Session(newId());
        sessions.put(session.id, session);
        return session;
    }

    /**
     * Removes the user and ends the sessions signed in as the user.
     */
    public synchronized void removeUser(String id) {
        usersById.remove(id);
        sessions.values().removeIf(session -> id.equals(session.userId));
    }

    public synchronized void endSession(String id) {
        sessions.remove(id);
    }

    public String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            id.append(Integer.toHexString(random.nextInt(256) | 0x100).substring(1));
        }
        return id.toString();
    }
}
