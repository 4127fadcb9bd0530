// Replacement of the app's backend for tests and local runs: direct calls between users (the
// call request, the waiting call of the callee, the events of both sides), the call history, the
// online users and a host's fans, all computed from the calls it records.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * POST videochat/initiate_call, POST videochat/check_call, POST
 * videochat/report_warning_dialog_seen, GET videochat/recent_calls, GET
 * videochat/faf_promotion_users_with_stories, GET valremex/myfans, and have_call_waiting in GET panel; direct calls'
 * events come through RandomCallEndpoints' videochat/event, their payments through its videochat/payment.
 */
public final class CallEndpoints {

    /** Seconds a call rings before it counts as missed. */
    public static final int WAIT_SECONDS = 30;
    /** Coins a minute of a direct call costs its caller (paid as random calls are); calling needs one minute. */
    public static final int PRICE = RandomCallEndpoints.MINUTE_PRICE;
    /** A user counts as online this long after their last signed-in request. */
    public static final long ONLINE_MS = 5 * 60_000L;
    private static final int PAGE_SIZE = 20;

    /** One direct call, from its request to its end. */
    public static class Call {
        public final Store.User caller;
        public final Store.User callee;
        public final String rtmChannelCode;
        public final String videoChannel;
        public final long started = System.currentTimeMillis();
        /** waiting, accepted, rejected, cancelled or missed. */
        public String state = "waiting";
        public long answered;
        public long ended;

        Call(Store.User caller, Store.User callee, String rtmChannelCode, String videoChannel) {
            this.caller = caller;
            this.callee = callee;
            this.rtmChannelCode = rtmChannelCode;
            this.videoChannel = videoChannel;
        }

        /** The state, a waiting call turning missed once it rang WAIT_SECONDS. */
        public synchronized String state() {
            if (state.equals("waiting") && System.currentTimeMillis() - started > WAIT_SECONDS * 1000L) {
                state = "missed";
            }
            return state;
        }

        boolean busy() {
            String now = state();
            return now.equals("waiting") || (now.equals("accepted") && ended == 0);
        }

        Store.User other(Store.User user) {
            return user == caller ? callee : caller;
        }
    }

    /** What the call endpoints keep of a user besides Store.User. */
    public static class UserState {
        /** A behaviour warning the user must read before calling again (title, description...). */
        public Map<String, Object> behaviorWarning;
        /** Accepts calls only from VIP users. */
        public boolean vipCallsOnly;
        public boolean vip;
        /** Push messages the backend sent to the user's device (FCM data: username, message, data). */
        public final List<Map<String, String>> pushes = new ArrayList<>();
        /** When the user's app last said the call history was seen (event video_chat_recent_calls_seen). */
        public long recentCallsSeen;
    }

    private static final Map<Store, List<Call>> CALLS = new WeakHashMap<>();
    private static final Map<Store.User, UserState> STATES = new WeakHashMap<>();

    private CallEndpoints() {
    }

    public static void register(Backend backend) {
        backend.add("POST", "videochat/initiate_call", CallEndpoints::initiateCall);
        backend.add("POST", "videochat/check_call", CallEndpoints::checkCall);
        backend.add("POST", "videochat/report_warning_dialog_seen", CallEndpoints::warningSeen);
        backend.add("GET", "videochat/recent_calls", CallEndpoints::recentCalls);
        backend.add("GET", "videochat/faf_promotion_users_with_stories", CallEndpoints::onlineUsers);
        backend.add("GET", "valremex/myfans", CallEndpoints::myFans);
    }

    public static synchronized UserState of(Store.User user) {
        return STATES.computeIfAbsent(user, u -> new UserState());
    }

    /** The calls recorded so far, oldest first. */
    public static synchronized List<Call> calls(Store store) {
        return new ArrayList<>(CALLS.computeIfAbsent(store, s -> new ArrayList<>()));
    }

    public static boolean online(Store.User user) {
        return System.currentTimeMillis() - user.lastSeen < ONLINE_MS;
    }

    /** Whether the viewer may call the user: another user, online, and neither blocked the other. */
    static boolean canBeCalled(Store.User viewer, Store.User user) {
        return viewer != null && viewer != user && online(user) && !MessageEndpoints.blocked(viewer, user);
    }

    /**
     * Refuses the call with the answer the app turns into a dialog (behaviour warning, verify
     * e-mail, VIP, coins, a call waiting for the caller, an unavailable callee); else records it,
     * pushes it to the callee (or rings in the stream the callee hosts) and answers the caller's side of it.
     */
    static Map<String, Object> initiateCall(Backend.Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        Store.User user = request.user();
        if (user == null) {
            return failure(answer, "Please log in.");
        }
        Store.User callee = request.backend.store.userById(request.param("callee_id"));
        UserState state = of(user);
        answer.put("success", false);
        answer.put("userCoins", RandomCallEndpoints.of(user).coins);
        if (state.behaviorWarning != null) {
            answer.put("behaviorWarningDialog", state.behaviorWarning);
            return answer;
        }
        if (!user.email.isEmpty() && !user.emailConfirmed) {
            answer.put("verify_email_dialog", verifyEmailDialog(user));
            return answer;
        }
        if (callee != null && of(callee).vipCallsOnly && !state.vip) {
            answer.put("showDialog", "videoVip");
            return answer;
        }
        if (RandomCallEndpoints.of(user).coins < PRICE) {
            answer.put("showDialog", "coin");
            answer.put("paymentCoins", PRICE);
            return answer;
        }
        if (waitingFor(request.backend.store, user) != null) {
            answer.put("have_call_waiting", true);
            return answer;
        }
        if (callee == null || !canBeCalled(user, callee) || busy(request.backend.store, callee) || busy(request.backend.store, user)) {
            answer.put("flash", (callee == null ? "This user" : callee.namesurname) + " is not available for a call right now.");
            return answer;
        }
        Store store = request.backend.store;
        Call call = new Call(user, callee, store.newId().substring(0, 12), "vc-" + store.newId().substring(0, 12));
        synchronized (CallEndpoints.class) {
            CALLS.computeIfAbsent(store, s -> new ArrayList<>()).add(call);
            Map<String, String> push = new LinkedHashMap<>();
            push.put("username", callee.username);
            push.put("message", user.namesurname + " is calling you");
            push.put("data", Json.write(Map.of("type", "direct_video_call")));
            StreamEndpoints.Stream live = StreamEndpoints.hosted(store, callee);
            if (live != null) {
                StreamEndpoints.ringHost(live, user);
            } else {
                of(callee).pushes.add(push);
            }
        }
        VideoChatEndpoints.UserState signaling = VideoChatEndpoints.of(store, user);
        answer.put("success", true);
        answer.put("signalingUsername", signaling.signalingUsername);
        answer.put("signalingToken", signaling.signalingToken);
        answer.put("showType", RandomCallEndpoints.of(user).showType());
        answer.put("userPoints", String.valueOf(RandomCallEndpoints.of(user).points));
        answer.put("wait", WAIT_SECONDS);
        answer.put("topDescriptionType", "coins");
        answer.put("topDescriptionText", "This call costs " + PRICE + " coins a minute.");
        answer.put("hangUpDialogShownOnUserClose", false);
        answer.put("callInvitationDelayMS", 0);
        answer.put("rtmChannelCode", call.rtmChannelCode);
        Map<String, Object> calleeData = new LinkedHashMap<>();
        calleeData.put("userId", callee.id);
        calleeData.put("displayName", callee.namesurname);
        calleeData.put("realDisplayName", callee.namesurname);
        calleeData.put("photo", callee.profilePhoto);
        answer.put("calleeData", calleeData);
        return answer;
    }

    /**
     * The call ringing for the signed-in user, with both sides' call data: "me" (the caller, as
     * the callee sees them) and "match" (the callee, as the caller sees them, signed with the
     * caller's signalling token); data is null when nothing rings.
     */
    static Map<String, Object> checkCall(Backend.Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        Store.User user = request.user();
        if (user == null) {
            return failure(answer, "Please log in.");
        }
        Store store = request.backend.store;
        Call call = waitingFor(store, user);
        answer.put("success", true);
        if (call == null) {
            answer.put("data", null);
            return answer;
        }
        VideoChatEndpoints.UserState mine = VideoChatEndpoints.of(store, user);
        VideoChatEndpoints.UserState callers = VideoChatEndpoints.of(store, call.caller);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("match", Integer.parseInt(call.caller.id));
        data.put("matchSignalingUsername", callers.signalingUsername);
        data.put("signalingUsername", mine.signalingUsername);
        data.put("signalingToken", mine.signalingToken);
        data.put("userCoins", String.valueOf(RandomCallEndpoints.of(user).coins));
        data.put("userPoints", String.valueOf(RandomCallEndpoints.of(user).points));
        data.put("showType", RandomCallEndpoints.of(user).showType());
        data.put("wait", Math.max(1, WAIT_SECONDS - (int) ((System.currentTimeMillis() - call.started) / 1000)));
        data.put("showDialogOnClickAccept", "");
        data.put("callInvitationDelayMS", 0);
        data.put("rtmChannelCode", call.rtmChannelCode);
        data.put("hangUpDialogShownOnUserClose", false);
        if (RandomCallEndpoints.of(user).host) {
            data.put("topDescriptionType", "points");
            data.put("topDescriptionText", call.caller.namesurname + " is calling you. Accept and earn points.");
            Map<String, Object> lost = new LinkedHashMap<>();
            lost.put("descriptionText", "You missed your chance to earn points from " + call.caller.namesurname + "'s call.");
            lost.put("buttonText", "OK");
            data.put("lostYourChanceDialog", lost);
        } else {
            data.put("topDescriptionType", "free");
            data.put("topDescriptionText", call.caller.namesurname + " is calling you.");
        }
        Map<String, Object> me = callInfo(call.caller, callers.signalingUsername, call);
        String match = Json.write(callInfo(user, mine.signalingUsername, call));
        Map<String, Object> signed = new LinkedHashMap<>();
        signed.put("data", match);
        signed.put("hash", hmac(callers.signalingToken, match));
        Map<String, Object> dialogData = new LinkedHashMap<>();
        dialogData.put("me", Json.write(me));
        dialogData.put("match", Json.write(signed));
        data.put("dialogData", dialogData);
        answer.put("data", data);
        return answer;
    }

    /**
     * Moves the call named by rtm_channel_code along with a side's event: accepted (the caller
     * got the accept), rejected, cancelled, missed, ended (hang-up or leaving the channel).
     */
    static void event(Backend.Request request, Store.User user) {
        String code = request.param("rtm_channel_code");
        String action = String.valueOf(request.param("action"));
        if (action.equals("video_chat_recent_calls_seen")) {
            of(user).recentCallsSeen = System.currentTimeMillis();
        }
        for (Call call : calls(request.backend.store)) {
            if (!call.rtmChannelCode.equals(code) || (user != call.caller && user != call.callee)) {
                continue;
            }
            synchronized (call) {
                String state = call.state();
                long now = System.currentTimeMillis();
                if (state.equals("waiting")) {
                    if (action.equals("accept_direct_call") && user == call.caller) {
                        call.state = "accepted";
                        call.answered = now;
                        RandomCallEndpoints.calls(request.backend.store).put(call.videoChannel, new RandomCallEndpoints.Call(
                                call.videoChannel, call.rtmChannelCode, call.caller, call.callee, call.caller));
                    } else if (action.equals("reject_direct_call") && user == call.callee) {
                        call.state = "rejected";
                    } else if (action.equals("cancel_direct_call") && user == call.caller) {
                        call.state = "cancelled";
                    } else if (action.equals("cancel_direct_call_timeout") || action.equals("invitation_timed_out")) {
                        call.state = "missed";
                    }
                } else if (state.equals("accepted") && call.ended == 0 && (action.equals("video_chat_hangup_clicked")
                        || action.startsWith("left_channel") || action.equals("call_remote_user_did_offline"))) {
                    call.ended = now;
                }
            }
        }
    }

    /** The user read the behaviour warning: calling is open again. */
    static Map<String, Object> warningSeen(Backend.Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        Store.User user = request.user();
        if (user == null) {
            return failure(answer, "Please log in.");
        }
        of(user).behaviorWarning = null;
        answer.put("success", true);
        return answer;
    }

    /**
     * The user's latest call with each other user, newest first: type All, Missed (calls to the
     * user that were not answered) or Matches (none: direct calls only).
     */
    static Map<String, Object> recentCalls(Backend.Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        Store.User user = request.user();
        if (user == null) {
            return failure(answer, "Please log in.");
        }
        String type = String.valueOf(request.param("type"));
        List<Call> calls = calls(request.backend.store);
        List<Object> rows = new ArrayList<>();
        List<Store.User> seen = new ArrayList<>();
        for (int i = calls.size() - 1; i >= 0; i--) {
            Call call = calls.get(i);
            if ((user != call.caller && user != call.callee) || seen.contains(call.other(user))) {
                continue;
            }
            seen.add(call.other(user));
            String status = status(call, user);
            if (type.equals("All") || (type.equals("Missed") && status.equals("Incoming_Call_Missed"))) {
                rows.add(row(request.backend.store, call, user, status));
            }
        }
        page(answer, "data", rows, request.param("pagination_params"));
        answer.put("success", true);
        answer.put("is_whitelisted", RandomCallEndpoints.of(user).host);
        answer.put("information_text", rows.isEmpty() ? "" : "Calls with " + rows.size() + (rows.size() == 1 ? " person" : " people"));
        return answer;
    }

    /**
     * The other users online now whom the user may call (neither blocked the other), with whether
     * they can take a call, their fan points towards the user and the user's VIP status and call price.
     */
    static Map<String, Object> onlineUsers(Backend.Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        Store.User user = request.user();
        if (user == null) {
            return failure(answer, "Please log in.");
        }
        Store store = request.backend.store;
        List<Object> items = new ArrayList<>();
        for (Store.User other : store.users()) {
            if (!canBeCalled(user, other)) {
                continue;
            }
            boolean available = !busy(store, other);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("userId", other.id);
            item.put("displayName", other.namesurname);
            item.put("username", other.username);
            item.put("photoUrl", other.profilePhoto);
            item.put("photoSquareUrl", other.profilePhoto);
            item.put("infoText", available ? "Online" : "In a call");
            item.put("available", available);
            item.put("fan_points", fanPoints(store, other, user, 0));
            for (StoryEndpoints.Story story : StoryEndpoints.storiesOf(other)) {
                if (story.approved) {
                    item.put("story", StoryEndpoints.item(request.backend, story, user));
                    break;
                }
            }
            items.add(item);
        }
        answer.put("success", true);
        answer.put("itemsList", items);
        answer.put("vipStatus", of(user).vip ? "vip" : "");
        answer.put("amountType", "coins");
        answer.put("pointAmount", "0");
        answer.put("coinAmount", String.valueOf(PRICE));
        answer.put("is_whitelisted", RandomCallEndpoints.of(user).host);
        return answer;
    }

    /**
     * A whitelisted user's fans of the period (type daily, weekly or monthly; only_onlines): the
     * users whose calls they answered, most coins first, with the number of calls ("age", as the
     * list reads it) and the coins those calls cost ("points").
     */
    static Map<String, Object> myFans(Backend.Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        Store.User user = request.user();
        if (user == null) {
            return failure(answer, "Please log in.");
        }
        if (!RandomCallEndpoints.of(user).host) {
            return failure(answer, "Fans are shown to hosts only.");
        }
        long since = since(String.valueOf(request.param("type")));
        List<Object> items = new ArrayList<>();
        for (Store.User fan : fans(request.backend.store, user, since, "true".equals(request.param("only_onlines")))) {
            int count = 0;
            for (Call call : calls(request.backend.store)) {
                count += call.caller == fan && call.callee == user && call.state().equals("accepted") && call.answered >= since ? 1 : 0;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("userId", fan.id);
            item.put("username", fan.username);
            item.put("photoUrl", fan.profilePhoto);
            item.put("displayName", fan.namesurname);
            item.put("age", count);
            item.put("isOnline", online(fan));
            item.put("points", fanPoints(request.backend.store, fan, user, since));
            items.add(item);
        }
        page(answer, "items", items, request.param("pagination_params"));
        answer.put("success", true);
        return answer;
    }

    /** The start of a fans period: daily, weekly, or else monthly. */
    static long since(String type) {
        return System.currentTimeMillis() - (type.equals("daily") ? 1 : type.equals("weekly") ? 7 : 30) * 86_400_000L;
    }

    /**
     * The host's fans since a time: the callers of the calls the host accepted, the most points first.
     */
    static List<Store.User> fans(Store store, Store.User user, long since, boolean onlineOnly) {
        List<Store.User> fans = new ArrayList<>();
        for (Call call : calls(store)) {
            if (call.callee == user && call.state().equals("accepted") && call.answered >= since && !fans.contains(call.caller)
                    && (!onlineOnly || online(call.caller))) {
                fans.add(call.caller);
            }
        }
        fans.sort((a, b) -> fanPoints(store, b, user, since) - fanPoints(store, a, user, since));
        return fans;
    }

    /** What GET panel adds: have_call_waiting while a call rings for the user. */
    static void panel(Backend.Request request, Store.User user, Map<String, Object> answer) {
        if (waitingFor(request.backend.store, user) != null) {
            answer.put("have_call_waiting", true);
        }
    }

    /** The calls made to the user since the user's app last said the call history was seen. */
    static int newCalls(Store store, Store.User user) {
        long seen = of(user).recentCallsSeen;
        return (int) calls(store).stream().filter(call -> call.callee == user && call.started > seen).count();
    }

    /** The call waiting for the user to answer, if any. */
    static Call waitingFor(Store store, Store.User user) {
        for (Call call : calls(store)) {
            if (call.callee == user && call.state().equals("waiting")) {
                return call;
            }
        }
        return null;
    }

    /** In a call, or hosting a live stream that takes no calls (a premium one). */
    static boolean busy(Store store, Store.User user) {
        StreamEndpoints.Stream live = StreamEndpoints.hosted(store, user);
        if (live != null && live.premium) {
            return true;
        }
        for (Call call : calls(store)) {
            if ((call.caller == user || call.callee == user) && call.busy()) {
                return true;
            }
        }
        return false;
    }

    /** Coins the fan paid for their answered calls to the host since the given time. */
    static int fanPoints(Store store, Store.User fan, Store.User host, long since) {
        int coins = 0;
        for (Call call : calls(store)) {
            RandomCallEndpoints.Call paid = RandomCallEndpoints.calls(store).get(call.videoChannel);
            if (call.caller == fan && call.callee == host && paid != null && call.answered >= since) {
                coins += paid.payments * PRICE;
            }
        }
        return coins;
    }

    /** How the call looks from the user's side. */
    static String status(Call call, Store.User user) {
        String direction = user == call.caller ? "Outgoing" : "Incoming";
        switch (call.state()) {
            case "accepted":
                return direction + "_Call_Success";
            case "rejected":
                return direction + "_Call_Rejected";
            case "cancelled":
                return user == call.caller ? "Outgoing_Call_Cancelled" : "Incoming_Call_Missed";
            default:
                return direction + "_Call_Missed";
        }
    }

    private static Map<String, Object> row(Store store, Call call, Store.User user, String status) {
        Store.User other = call.other(user);
        boolean online = online(other);
        long seconds = call.ended == 0 || call.answered == 0 ? 0 : (call.ended - call.answered) / 1000;
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("user_id", Integer.parseInt(other.id));
        row.put("photo_350", other.profilePhoto);
        row.put("display_name", other.namesurname);
        row.put("username", other.username);
        row.put("is_subscribed", false);
        row.put("is_verified", false);
        row.put("age", 0);
        row.put("timestamp", (int) (call.started / 1000));
        row.put("online_status", online);
        row.put("duration", String.format("%d:%02d", seconds / 60, seconds % 60));
        row.put("online_icon_filled", online ? 1 : 0);
        row.put("online_icon_color", "");
        row.put("state", status);
        row.put("fan_points", fanPoints(store, other, user, 0));
        return row;
    }

    /** A user's side of the call: who they are, and the video channel both join. */
    private static Map<String, Object> callInfo(Store.User user, String signalingUsername, Call call) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", user.id);
        info.put("displayName", user.namesurname);
        info.put("realDisplayName", user.namesurname);
        info.put("photo", user.profilePhoto);
        info.put("photo720", user.profilePhoto);
        info.put("videoChannel", call.videoChannel);
        info.put("videoToken", call.rtmChannelCode);
        info.put("matchedSignalingUsername", signalingUsername);
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("payer_user_id", Integer.parseInt(call.caller.id));
        config.put("video_coin_payment_amount", PRICE);
        config.put("video_payment_interval", 60);
        config.put("video_start_timeout", WAIT_SECONDS);
        config.put("video_freeze_timeout", WAIT_SECONDS);
        config.put("video_payment_grace_timeout", 10);
        info.put("config", config);
        return info;
    }

    private static Map<String, Object> verifyEmailDialog(Store.User user) {
        Map<String, Object> dialog = new LinkedHashMap<>();
        dialog.put("title", "Please confirm your e-mail address");
        dialog.put("description", "Confirm your e-mail address to make video calls.");
        dialog.put("emailAddressTitle", "Your e-mail address");
        dialog.put("email", user.email);
        dialog.put("changeEmailButtonText", "Change e-mail address");
        dialog.put("resendButtonText", "Send the mail again");
        dialog.put("footer", "");
        dialog.put("imageUrl", "");
        return dialog;
    }

    /** One page of rows from the offset in pagination_params, with next_page while more follow. */
    private static void page(Map<String, Object> answer, String key, List<Object> rows, String paginationParams) {
        int from = paginationParams == null || paginationParams.isEmpty() ? 0 : Math.min(rows.size(), Integer.parseInt(paginationParams));
        int to = Math.min(rows.size(), from + PAGE_SIZE);
        answer.put(key, rows.subList(from, to));
        answer.put("page_size", PAGE_SIZE);
        if (to < rows.size()) {
            answer.put("next_page", to / PAGE_SIZE);
            answer.put("pagination_params", String.valueOf(to));
        } else {
            answer.put("pagination_params", "");
        }
    }

    static String hmac(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> failure(Map<String, Object> answer, String flash) {
        answer.put("success", false);
        answer.put("flash", flash);
        return answer;
    }
}
