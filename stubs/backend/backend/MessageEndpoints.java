// Replacement of the app's backend for tests and local runs: messages (inbox, conversations, photo,
// voice and private video messages with their uploads) and the gifts two users exchanged.
package backend;

import static backend.Backend.failure;
import static backend.Backend.success;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * GET msg/page/{userId}/{mode}/{page} (mode 0 all, 1 unread, 2 active), GET msg/mark_all_as_read,
 * POST msg/mark_as_read_multiple, msg/delete_multiple, msg/delete_multiple_with_excepts,
 * GET msg/compose/{userId}, msg/compose_for_api/{username}, msg/msg_read/{id}, POST msg/send/{username},
 * msg/delete_msg, android/mark_audio_listened; the same for support requests (support threads between a user and
 * a support account): GET supportrequest/msg_read/{id}, POST supportrequest/send/{id}, supportrequest/delete_msg; the media tokens (photo: through ProfileEndpoints'
 * GET android/get_photo_upload_token with message=1), android/can_send_audio/{id}, android/get_audio_upload_token, android/can_send_video/{id},
 * android/get_private_video_upload_token and the multipart uploads to the URLs they hand out;
 * GET gift/between/{userId}; GET msg/bulk_groups, POST msg/send_bulk; the uploaded files under media/{messageId}.
 * Sending a photo, voice or private video costs its price in coins, taken from the sender's balance
 * (RandomCallEndpoints' per-user coins) when the upload arrives; nothing can be sent to or from a
 * user who blocked the other (ProfileEndpoints' blocks).
 */
public final class MessageEndpoints {

    public static final int PHOTO_PRICE = 10;
    public static final int AUDIO_PRICE = 10;
    public static final int VIDEO_PRICE = 20;
    static final int PAGE_SIZE = 20;

    /**
     * One message. Media messages carry the uploaded file and the URL it is served under.
     */
    public static class Message {
        public final long id;
        public final Store.User from;
        public final Store.User to;
        public final String type;
        public final String body;
        public final long time = System.currentTimeMillis() / 1000;
        public byte[] file;
        public String url = "";
        public boolean listened;
        public String duration = "0";

        Message(long id, Store.User from, Store.User to, String type, String body) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.type = type;
            this.body = body;
        }
    }

    /**
     * The messages between two users. Each side has its own view of it: read up to the last
     * message, or deleted from the inbox (until a new message arrives).
     */
    public static class Conversation {
        public final long id;
        public final Store.User first;
        public final Store.User second;
        public final List<Message> messages = new ArrayList<>();
        public final Set<Store.User> readBy = new HashSet<>();
        public final Set<Store.User> deletedBy = new HashSet<>();
        public boolean support;

        Conversation(long id, Store.User first, Store.User second) {
            this.id = id;
            this.first = first;
            this.second = second;
        }

        public Store.User other(Store.User user) {
            return user == first ? second : first;
        }

        public boolean has(Store.User user) {
            return user == first || user == second;
        }

        Message last() {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }

        /**
         * Both users have written in it.
         */
        boolean active() {
            return messages.stream().anyMatch(m -> m.from == first) && messages.stream().anyMatch(m -> m.from == second);
        }
    }

    /**
     * A gift one user gave another.
     */
    public static class Gift {
        public final Store.User from;
        public final Store.User to;
        public final String image;
        public final String title;
        public final java.time.LocalDate date = java.time.LocalDate.now();

        Gift(Store.User from, Store.User to, String image, String title) {
            this.from = from;
            this.to = to;
            this.image = image;
            this.title = title;
        }
    }

    /**
     * An upload token handed out: what it allows its user to send to whom.
     */
    static class Upload {
        final String type;
        final Store.User user;
        final Store.User target;

        Upload(String type, Store.User user, Store.User target) {
            this.type = type;
            this.user = user;
            this.target = target;
        }
    }

    /**
     * The message state of one backend.
     */
    public static class Box {
        public final List<Conversation> conversations = new ArrayList<>();
        public final List<Gift> gifts = new ArrayList<>();
        final Map<String, Upload> uploads = new LinkedHashMap<>();
        long nextConversationId = 1;
        long nextMessageId = 1;

        /**
         * The conversation of the two users, made when missing.
         */
        public synchronized Conversation between(Store.User a, Store.User b) {
            for (Conversation c : conversations) {
                if (c.has(a) && c.has(b)) {
                    return c;
                }
            }
            Conversation c = new Conversation(nextConversationId++, a, b);
            conversations.add(c);
            return c;
        }

        /**
         * Adds a message to the users' conversation: unread and back in the inbox for the receiver.
         */
        public synchronized Message send(Store.User from, Store.User to, String type, String body) {
            Conversation c = between(from, to);
            Message m = new Message(nextMessageId++, from, to, type, body);
            c.messages.add(m);
            c.readBy.clear();
            c.readBy.add(from);
            c.deletedBy.clear();
            return m;
        }

        public synchronized void gift(Store.User from, Store.User to, String image, String title) {
            gifts.add(new Gift(from, to, image, title));
        }

        /**
         * The uploaded file of the media message with the id, or null.
         */
        public synchronized byte[] file(String id) {
            for (Conversation c : conversations) {
                for (Message m : c.messages) {
                    if (String.valueOf(m.id).equals(id)) {
                        return m.file;
                    }
                }
            }
            return null;
        }

        synchronized Conversation byId(String id) {
            for (Conversation c : conversations) {
                if (String.valueOf(c.id).equals(id)) {
                    return c;
                }
            }
            return null;
        }
    }

    private static final Map<Store, Box> BOXES = new WeakHashMap<>();

    private MessageEndpoints() {
    }

    public static synchronized Box of(Store store) {
        return BOXES.computeIfAbsent(store, s -> new Box());
    }

    public static void register(Backend backend) {
        backend.add("GET", "msg/page/*", MessageEndpoints::page);
        backend.add("GET", "msg/mark_all_as_read", MessageEndpoints::markAllAsRead);
        backend.add("POST", "msg/mark_as_read_multiple", MessageEndpoints::markAsReadMultiple);
        backend.add("POST", "msg/delete_multiple", MessageEndpoints::deleteMultiple);
        backend.add("POST", "msg/delete_multiple_with_excepts", MessageEndpoints::deleteMultipleWithExcepts);
        backend.add("GET", "msg/compose/*", MessageEndpoints::compose);
        backend.add("GET", "msg/compose_for_api/*", MessageEndpoints::composeForApi);
        backend.add("GET", "msg/msg_read/*", MessageEndpoints::read);
        backend.add("POST", "msg/send/*", MessageEndpoints::send);
        backend.add("GET", "msg/bulk_groups", MessageEndpoints::bulkGroups);
        backend.add("POST", "msg/send_bulk", MessageEndpoints::sendBulk);
        backend.add("POST", "msg/delete_msg", MessageEndpoints::deleteMessage);
        backend.add("GET", "supportrequest/msg_read/*", MessageEndpoints::read);
        backend.add("POST", "supportrequest/send/*", MessageEndpoints::supportSend);
        backend.add("POST", "supportrequest/delete_msg", MessageEndpoints::deleteMessage);
        backend.add("POST", "android/mark_audio_listened", MessageEndpoints::markAudioListened);
        backend.add("GET", "android/can_send_audio/*", request -> canSend(request, "audio", last(request)));
        backend.add("GET", "android/get_audio_upload_token", request -> mediaToken(request, "audio", request.param("targetId")));
        backend.add("GET", "android/can_send_video/*", MessageEndpoints::canSendVideo);
        backend.add("GET", "android/get_private_video_upload_token", request -> mediaToken(request, "video", request.param("targetId")));
        backend.add("POST", "upload/message/*", MessageEndpoints::upload);
        backend.add("GET", "gift/between/*", MessageEndpoints::giftsBetween);
        backend.add("GET", "gift/history/*", MessageEndpoints::giftHistory);
        backend.addFiles("media", id -> of(backend.store).file(id));
    }

    /**
     * The user's age from the birth date.
     */
    static int age(Store.User user) {
        return java.time.Period.between(java.time.LocalDate.parse(user.birth), java.time.LocalDate.now()).getYears();
    }

    static String last(Backend.Request request) {
        String path = request.exchange.getRequestURI().getPath();
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * One page of the signed-in user's inbox in the given mode, newest conversation first.
     */
    static Map<String, Object> page(Backend.Request request) {
        Store.User user = request.user();
        String[] parts = request.exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        if (user == null || parts.length != 5 || !parts[2].equals(user.id)) {
            return failure("Please log in.");
        }
        int mode = Integer.parseInt(parts[3]);
        int page = Integer.parseInt(parts[4]);
        Box box = of(request.backend.store);
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (box) {
            List<Conversation> list = new ArrayList<>();
            for (Conversation c : box.conversations) {
                if (listed(c, user, mode)) {
                    list.add(c);
                }
            }
            list.sort(Comparator.comparingLong((Conversation c) -> c.last().id).reversed());
            for (int i = page * PAGE_SIZE; i < Math.min(list.size(), (page + 1) * PAGE_SIZE); i++) {
                rows.add(row(list.get(i), user));
            }
            Map<String, Object> answer = success(null);
            answer.put("conversations", rows);
            answer.put("page_size", PAGE_SIZE);
            answer.put("next_page", String.valueOf(list.size() > (page + 1) * PAGE_SIZE ? page + 1 : -1));
            answer.put("is_whitelisted", RandomCallEndpoints.of(user).host);
            return answer;
        }
    }

    /** The user's conversations in the inbox with a message the user hasn't read: msg/page's unread view. */
    static int unreadCount(Store store, Store.User user) {
        Box box = of(store);
        synchronized (box) {
            return (int) box.conversations.stream().filter(c -> listed(c, user, 1)).count();
        }
    }

    /** Whether the conversation is on the user's inbox page in the given mode. */
    static boolean listed(Conversation c, Store.User user, int mode) {
        return c.has(user) && !c.deletedBy.contains(user) && c.last() != null && inMode(c, user, mode);
    }

    static boolean inMode(Conversation c, Store.User user, int mode) {
        switch (mode) {
            case 1:
                return !c.readBy.contains(user);
            case 2:
                return c.active();
            default:
                return true;
        }
    }

    static Map<String, Object> row(Conversation c, Store.User user) {
        Store.User other = c.other(user);
        Message last = c.last();
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", c.id);
        row.put("users", Arrays.asList(other.id));
        row.put("con_user0_username", other.username);
        row.put("con_user0_id", other.id);
        row.put("con_user0_photo_link", other.profilePhoto);
        row.put("con_user0_display_name", other.namesurname);
        row.put("con_user0_age", age(other));
        row.put("con_user0_system_user", false);
        row.put("last_message", last.type.equals("text") ? last.body : "");
        row.put("last_message_type", last.type);
        row.put("passed_time", passedTime(last.time));
        row.put("read", c.readBy.contains(user));
        row.put("is_online", CallEndpoints.online(other));
        row.put("fan_points", 0);
        row.put("active", c.active());
        row.put("is_support_request", c.support);
        return row;
    }

    static String passedTime(long time) {
        long secs = System.currentTimeMillis() / 1000 - time;
        if (secs < 60) {
            return "now";
        }
        if (secs < 3600) {
            return secs / 60 + " min";
        }
        return secs < 86400 ? secs / 3600 + " h" : secs / 86400 + " d";
    }

    static Map<String, Object> markAllAsRead(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Box box = of(request.backend.store);
        synchronized (box) {
            for (Conversation c : box.conversations) {
                if (c.has(user)) {
                    c.readBy.add(user);
                }
            }
        }
        return success("All messages are marked as read.");
    }

    static Map<String, Object> markAsReadMultiple(Backend.Request request) {
        return eachOwn(request, "readIds", c -> c.readBy.add(request.user()));
    }

    static Map<String, Object> deleteMultiple(Backend.Request request) {
        return eachOwn(request, "deleteIds", c -> c.deletedBy.add(request.user()));
    }

    /**
     * Deletes every conversation the mode lists for the user, but those in "excepts".
     */
    static Map<String, Object> deleteMultipleWithExcepts(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        List<String> excepts = ids(request.param("excepts"));
        int mode = Integer.parseInt(request.param("mode"));
        Box box = of(request.backend.store);
        synchronized (box) {
            for (Conversation c : box.conversations) {
                if (c.has(user) && inMode(c, user, mode) && !excepts.contains(String.valueOf(c.id))) {
                    c.deletedBy.add(user);
                }
            }
        }
        return success(null);
    }

    private static Map<String, Object> eachOwn(Backend.Request request, String key, java.util.function.Consumer<Conversation> action) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Box box = of(request.backend.store);
        synchronized (box) {
            for (String id : ids(request.param(key))) {
                Conversation c = box.byId(id);
                if (c == null || !c.has(user)) {
                    return failure("Conversation not found.");
                }
                action.accept(c);
            }
        }
        return success(null);
    }

    /**
     * The ids of a JSON array of numbers, e.g. "[3,7]".
     */
    static List<String> ids(String array) {
        List<String> ids = new ArrayList<>();
        if (array == null) {
            return ids;
        }
        for (String id : array.replaceAll("[\\[\\]\" ]", "").split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Whether the signed-in user may write to the user: not when either blocked the other.
     */
    static Map<String, Object> compose(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Store.User target = request.backend.store.userById(last(request));
        if (target == null || target == user) {
            return failure("This user can't be found.");
        }
        if (blocked(user, target)) {
            return failure("You can't send messages to this user.");
        }
        return success(null);
    }

    /**
     * The conversation id when the user already has one with the receiver; else the receiver's
     * header for a new conversation.
     */
    static Map<String, Object> composeForApi(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Store.User target = request.backend.store.findUser(last(request));
        if (target == null) {
            return failure("This user can't be found.");
        }
        Box box = of(request.backend.store);
        synchronized (box) {
            for (Conversation c : box.conversations) {
                if (c.has(user) && c.has(target) && !c.messages.isEmpty()) {
                    Map<String, Object> answer = success(null);
                    answer.put("con_id", String.valueOf(c.id));
                    answer.put("sender_photo", user.profilePhoto);
                    return answer;
                }
            }
        }
        Map<String, Object> answer = success(null);
        otherUser(answer, target);
        answer.put("blocked", ProfileEndpoints.of(user).blocked.contains(target));
        answer.put("is_whitelisted", RandomCallEndpoints.of(target).host);
        answer.put("fan_points", 0);
        sendRights(answer, user, target);
        answer.put("sender_photo", user.profilePhoto);
        answer.put("empty_title", "Say hello to " + target.namesurname);
        answer.put("empty_text", "Your first message starts the conversation.");
        return answer;
    }

    static void otherUser(Map<String, Object> answer, Store.User other) {
        answer.put("user_2_id", other.id);
        answer.put("user_2_username", other.username);
        answer.put("user_2_name", other.username);
        answer.put("user_2_display_name", other.namesurname);
        answer.put("user_2_age", age(other));
        answer.put("to_user_age", age(other));
        answer.put("user_2_photo_720", other.profilePhoto);
        answer.put("user_2_photo_350", other.profilePhoto);
        answer.put("user_2_online", CallEndpoints.online(other));
        answer.put("to_user_is_online", CallEndpoints.online(other));
    }

    /**
     * send_{photo,audio,video}_{enabled,allowed,disallowed_msg}: each allowed while neither user
     * blocked the other and the sender's coins cover its price.
     */
    static void sendRights(Map<String, Object> into, Store.User user, Store.User other) {
        String[][] kinds = {{"photo", "a photo"}, {"audio", "a voice message"}, {"video", "a private video"}};
        for (String[] kind : kinds) {
            String refusal = refusal(user, other, kind[0]);
            into.put("send_" + kind[0] + "_enabled", true);
            into.put("send_" + kind[0] + "_allowed", refusal == null);
            into.put("send_" + kind[0] + "_disallowed_msg", refusal == null ? "" : refusal);
        }
    }

    /**
     * Why the user may not send a message of the type to the other user now, or null.
     */
    static String refusal(Store.User user, Store.User other, String type) {
        if (blocked(user, other)) {
            return "You can't send messages to this user.";
        }
        int price = price(type);
        synchronized (user) {
            if (RandomCallEndpoints.of(user).coins < price) {
                String what = type.equals("photo") ? "a photo" : type.equals("audio") ? "a voice message" : "a private video";
                return "You need " + price + " coins to send " + what + ".";
            }
        }
        return null;
    }

    static int price(String type) {
        switch (type) {
            case "photo":
                return PHOTO_PRICE;
            case "audio":
                return AUDIO_PRICE;
            case "video":
                return VIDEO_PRICE;
            default:
                return 0;
        }
    }

    static boolean blocked(Store.User a, Store.User b) {
        return ProfileEndpoints.of(a).blocked.contains(b) || ProfileEndpoints.of(b).blocked.contains(a);
    }

    /**
     * The conversation with its messages (the last 50, all with showAll=1); marks it read for
     * the signed-in user.
     */
    static Map<String, Object> read(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Box box = of(request.backend.store);
        synchronized (box) {
            Conversation c = box.byId(last(request));
            if (c == null || !c.has(user) || c.support != support(request)) {
                return failure("Conversation not found.");
            }
            Store.User other = c.other(user);
            c.readBy.add(user);
            Map<String, Object> answer = success(null);
            Map<String, Object> conversation = new LinkedHashMap<>();
            conversation.put("id", String.valueOf(c.id));
            conversation.put("user_id", user.id);
            conversation.put("users", Arrays.asList(other.id));
            conversation.put("active", c.active());
            conversation.put("stranger_read", c.readBy.contains(other) ? 1 : 0);
            conversation.put("delete_photo_message_enabled", true);
            conversation.put("delete_video_message_enabled", true);
            conversation.put("is_whitelisted", RandomCallEndpoints.of(other).host);
            conversation.put("fan_points", 0);
            conversation.put("link_parsing_enabled", true);
            conversation.put("can_be_called", CallEndpoints.canBeCalled(user, other));
            conversation.put("more_options_enabled", true);
            sendRights(conversation, user, other);
            answer.put("conversation", conversation);
            answer.put("msg_count", c.messages.size());
            answer.put("user_1_name", user.username);
            answer.put("user_1_photo", user.profilePhoto);
            otherUser(answer, other);
            answer.put("blocked_user", ProfileEndpoints.of(user).blocked.contains(other));
            answer.put("is_support_request", c.support);
            boolean all = "1".equals(request.param("showAll"));
            List<Map<String, Object>> msgs = new ArrayList<>();
            List<Message> shown = all || c.messages.size() <= 50 ? c.messages : c.messages.subList(c.messages.size() - 50, c.messages.size());
            for (Message m : shown) {
                msgs.add(message(c, m));
            }
            answer.put("msgs", msgs);
            answer.put("showAll", shown.size() < c.messages.size());
            return answer;
        }
    }

    static Map<String, Object> message(Conversation c, Message m) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("id", String.valueOf(m.id));
        msg.put("from_id", m.from.id);
        msg.put("to_id", m.to.id);
        msg.put("body", m.body);
        msg.put("date", String.valueOf(m.time));
        msg.put("conversation_id", String.valueOf(c.id));
        msg.put("type", m.type);
        msg.put("secsago", System.currentTimeMillis() / 1000 - m.time);
        switch (m.type) {
            case "photo":
                msg.put("small_url", m.url);
                msg.put("big_url", m.url);
                break;
            case "audio":
                msg.put("audio", m.url);
                msg.put("duration", m.duration);
                msg.put("listened", m.listened);
                msg.put("objectId", String.valueOf(m.id));
                break;
            case "video":
                msg.put("video", m.url);
                msg.put("thumbnail", "");
                msg.put("privateVideoId", String.valueOf(m.id));
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * A text message to the user named in the path: into the conversation con_id, or a new one.
     */
    static Map<String, Object> send(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Store.User target = request.backend.store.findUser(last(request));
        String body = AccountEndpoints.trim(request.param("body"));
        if (target == null || target == user) {
            return failure("This user can't be found.");
        }
        if (body.isEmpty()) {
            return failure("Please write a message.");
        }
        if (blocked(user, target)) {
            return failure("You can't send messages to this user.");
        }
        Box box = of(request.backend.store);
        synchronized (box) {
            String conId = request.param("con_id");
            if (conId != null && (box.byId(conId) == null || !box.byId(conId).has(target) || !box.byId(conId).has(user))) {
                return failure("Conversation not found.");
            }
            box.send(user, target, "text", body);
            Map<String, Object> answer = success(null);
            answer.put("result", String.valueOf(box.between(user, target).id));
            return answer;
        }
    }

    /**
     * A whitelisted user's groups to message at once: their fans of the day, the week and the
     * month (CallEndpoints.fans, as valremex/myfans lists them), each group that has any.
     */
    static Map<String, Object> bulkGroups(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        if (!RandomCallEndpoints.of(user).host) {
            return failure("Groups are shown to hosts only.");
        }
        List<Object> groups = new ArrayList<>();
        String[][] periods = {{"daily", "Daily"}, {"weekly", "Weekly"}, {"monthly", "Monthly"}};
        for (String[] period : periods) {
            List<Map<String, Object>> users = new ArrayList<>();
            for (Store.User fan : CallEndpoints.fans(request.backend.store, user, CallEndpoints.since(period[0]), false)) {
                users.add(Map.of("userId", Integer.parseInt(fan.id), "displayName", fan.namesurname, "profileImage", fan.profilePhoto));
            }
            if (!users.isEmpty()) {
                groups.add(Map.of("key", period[0], "text", period[1], "icon", user.profilePhoto, "users", users));
            }
        }
        Map<String, Object> answer = success(null);
        answer.put("data", groups);
        return answer;
    }

    /**
     * One text message to each user of the JSON array receivers, into the thread with each; none
     * to a user where either blocked the other. Refused when it reaches nobody.
     */
    static Map<String, Object> sendBulk(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        String body = AccountEndpoints.trim(request.param("body"));
        if (body.isEmpty()) {
            return failure("Please write a message.");
        }
        Box box = of(request.backend.store);
        int sent = 0;
        for (String id : ids(request.param("receivers"))) {
            Store.User target = request.backend.store.userById(id);
            if (target != null && target != user && !blocked(user, target)) {
                box.send(user, target, "text", body);
                sent++;
            }
        }
        return sent == 0 ? failure("You can't send messages to these users.") : success(null);
    }

    /**
     * Whether the request is one of the support request endpoints.
     */
    static boolean support(Backend.Request request) {
        return request.exchange.getRequestURI().getPath().contains("supportrequest/");
    }

    /**
     * A text message into the signed-in user's support thread with the id in the path.
     */
    static Map<String, Object> supportSend(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        String body = AccountEndpoints.trim(request.param("body"));
        if (body.isEmpty()) {
            return failure("Please write a message.");
        }
        Box box = of(request.backend.store);
        synchronized (box) {
            Conversation c = box.byId(last(request));
            if (c == null || !c.support || !c.has(user)) {
                return failure("Conversation not found.");
            }
            box.send(user, c.other(user), "text", body);
            Map<String, Object> answer = success(null);
            answer.put("result", String.valueOf(c.id));
            return answer;
        }
    }

    /**
     * Deletes the signed-in user's own photo or video message (to_id, date, url) for both users.
     */
    static Map<String, Object> deleteMessage(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Box box = of(request.backend.store);
        synchronized (box) {
            for (Conversation c : box.conversations) {
                for (Message m : c.messages) {
                    if (c.support == support(request) && m.from == user && m.to.id.equals(request.param("to_id")) && String.valueOf(m.time).equals(request.param("date"))
                            && m.url.equals(request.param("url")) && m.type.equals("1".equals(request.param("video")) ? "video" : "photo")) {
                        c.messages.remove(m);
                        return success("The message has been deleted.");
                    }
                }
            }
        }
        return failure("The message can't be found.");
    }

    static Map<String, Object> markAudioListened(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Box box = of(request.backend.store);
        synchronized (box) {
            for (Conversation c : box.conversations) {
                for (Message m : c.messages) {
                    if (String.valueOf(m.id).equals(request.param("objectId")) && m.to == user && m.type.equals("audio")) {
                        m.listened = true;
                        return success(null);
                    }
                }
            }
        }
        return failure("The message can't be found.");
    }

    static Map<String, Object> canSend(Backend.Request request, String type, String targetId) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Store.User target = request.backend.store.userById(targetId);
        if (target == null) {
            return failure("This user can't be found.");
        }
        String refusal = refusal(user, target, type);
        return refusal == null ? success(null) : failure(refusal);
    }

    /**
     * The capture settings of private videos, and whether the user may send one to the target.
     */
    static Map<String, Object> canSendVideo(Backend.Request request) {
        Map<String, Object> answer = canSend(request, "video", last(request));
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("prices", Arrays.asList(50, 100, 200));
        config.put("is_story_enabled", true);
        config.put("is_flash_enabled", true);
        config.put("default_camera", 1);
        config.put("is_filter_enabled", false);
        config.put("min_capture_duration_ms", 1000);
        config.put("max_capture_duration_ms", 15000);
        config.put("max_video_width", 720);
        config.put("max_bit_rate", 2000000);
        config.put("private_story_gallery_enabled", false);
        config.put("can_user_lock_video", false);
        answer.put("config", config);
        return answer;
    }

    /**
     * A one-time token and the URL to upload a photo, voice or video message to the target.
     */
    static Map<String, Object> mediaToken(Backend.Request request, String type, String targetId) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Store.User target = request.backend.store.userById(targetId);
        if (target == null) {
            return failure("This user can't be found.");
        }
        String refusal = refusal(user, target, type);
        if (refusal != null) {
            return failure(refusal);
        }
        String token = request.backend.store.newId();
        Box box = of(request.backend.store);
        synchronized (box) {
            box.uploads.put(token, new Upload(type, user, target));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("upload_token", token);
        answer.put("upload_hash", hash(user, token));
        answer.put("user_id", user.id);
        answer.put("upload_url", request.backend.baseUrl() + "upload/message/" + type);
        return answer;
    }

    static String hash(Store.User user, String token) {
        return Integer.toHexString((user.id + token).hashCode());
    }

    /**
     * The multipart upload of a media message: token and hash must match a token handed out to
     * the sender (from_id or userId) for the receiver (to_id or targetId); the token is used up, the
     * price is taken from the sender's coins and the message joins their conversation.
     */
    static Map<String, Object> upload(Backend.Request request) throws IOException {
        Map<String, byte[]> parts = AccountEndpoints.multipart(request);
        String token = AccountEndpoints.text(parts.get("upload_token"));
        String type = last(request);
        Box box = of(request.backend.store);
        synchronized (box) {
            Upload upload = token == null ? null : box.uploads.get(token);
            String sender = AccountEndpoints.text(parts.get(type.equals("photo") ? "from_id" : "userId"));
            String receiver = AccountEndpoints.text(parts.get(type.equals("photo") ? "to_id" : "targetId"));
            byte[] file = parts.get(type.equals("photo") ? "image" : type);
            if (upload == null || !upload.type.equals(type) || !upload.user.id.equals(sender) || !upload.target.id.equals(receiver)
                    || !hash(upload.user, token).equals(AccountEndpoints.text(parts.get("upload_hash")))) {
                return failure("The upload is not valid.");
            }
            if (file == null || file.length == 0) {
                return failure("The file is empty.");
            }
            String refusal = refusal(upload.user, upload.target, type);
            if (refusal != null) {
                return failure(refusal);
            }
            box.uploads.remove(token);
            synchronized (upload.user) {
                RandomCallEndpoints.of(upload.user).coins -= price(type);
            }
            Message m = box.send(upload.user, upload.target, type, "");
            m.file = file;
            m.url = request.backend.baseUrl() + "media/" + m.id;
            return success(null);
        }
    }

    /**
     * The gifts the signed-in user and the user gave each other, counted by image.
     */
    static Map<String, Object> giftsBetween(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Store.User other = request.backend.store.userById(last(request));
        if (other == null) {
            return failure("This user can't be found.");
        }
        Box box = of(request.backend.store);
        synchronized (box) {
            Map<String, Object> answer = success(null);
            List<Map<String, Object>> sent = gifts(box, user, other);
            List<Map<String, Object>> received = gifts(box, other, user);
            answer.put("sent_gifts", sent);
            answer.put("received_gifts", received);
            answer.put("count", sent.size() + received.size());
            answer.put("empty_sent_gifts", new ArrayList<>());
            answer.put("empty_received_gifts_text", other.namesurname + " hasn't sent you a gift yet.");
            answer.put("empty_sent_gifts_text", "You haven't sent " + other.namesurname + " a gift yet.");
            return answer;
        }
    }

    /**
     * The gifts the signed-in user received, newest first, ten a page; points are the gift's price.
     */
    static Map<String, Object> giftHistory(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        int page = Integer.parseInt(last(request));
        Box box = of(request.backend.store);
        synchronized (box) {
            List<Map<String, Object>> received = new ArrayList<>();
            for (int i = box.gifts.size() - 1; i >= 0; i--) {
                Gift g = box.gifts.get(i);
                if (g.to == user) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("uniqueId", i + 1);
                    row.put("message", "");
                    row.put("senderName", g.from.namesurname);
                    row.put("senderProfileImageURL", g.from.profilePhoto);
                    row.put("giftImageURL", g.image);
                    row.put("isDeletedUser", false);
                    row.put("date", g.date.toString());
                    row.put("points", StreamEndpoints.GIFTS.getOrDefault(g.title, 0));
                    row.put("screenName", g.from.username);
                    row.put("screenNameText", "@" + g.from.username);
                    received.add(row);
                }
            }
            Map<String, Object> answer = success(null);
            answer.put("giftList", received.subList(Math.min(page * 10, received.size()), Math.min(page * 10 + 10, received.size())));
            if (received.size() > page * 10 + 10) {
                answer.put("next_page", page + 1);
            }
            return answer;
        }
    }

    static List<Map<String, Object>> gifts(Box box, Store.User from, Store.User to) {
        Map<String, Map<String, Object>> byImage = new LinkedHashMap<>();
        for (Gift g : box.gifts) {
            if (g.from == from && g.to == to) {
                Map<String, Object> row = byImage.computeIfAbsent(g.image, image -> {
                    Map<String, Object> r = new LinkedHashMap<>();
                    r.put("image", image);
                    r.put("text", g.title);
                    r.put("count", 0);
                    return r;
                });
                row.put("count", (Integer) row.get("count") + 1);
            }
        }
        return new ArrayList<>(byImage.values());
    }
}
