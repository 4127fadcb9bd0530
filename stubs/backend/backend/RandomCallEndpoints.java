// Replacement of the app's backend for tests and local runs: the random video chat (entry screen,
// search and matching, per-minute payment, in-call translation, reports, feedback, events, survey).
package backend;

import static backend.Backend.failure;
import static backend.Backend.success;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * POST videochat/entry, change_search_criteria, ping, cancel_search, payment, gift, check_payment_done,
 * translate, report_new, videochat_feedback, event; GET videochat/search,
 * videochat/promotion_dialog_seen, valremex/welcome/onboarding_seen/step_random, userreport/config;
 * POST valremex/profile/survey.
 * A search pairs the searcher with the first waiting user both accept (gender filters, blocks); the
 * one who isn't a host pays, of two non-hosts the searcher, of two hosts nobody. Hosts (whitelisted
 * users) earn points from the payer's coins and see their call statistics on the entry screen.
 */
public final class RandomCallEndpoints {

    /** Coins one minute of a call costs, and the points the other side earns from it. */
    public static final int MINUTE_PRICE = 10;
    public static final int MINUTE_POINTS = 5;
    /** How long a payment covers the call: its minute, the coin dialog's time and the grace time. */
    private static final long PAID_MINUTE_MS = (60 + 5 + 10) * 1000L;
    /** Coins a search with a gender filter needs. */
    public static final int GENDER_FILTER_COINS = 20;
    public static final String SURVEY_KEY = "video_chat_quality";

    private static final Map<String, String> SPANISH = Map.of("hello", "hola", "how", "cómo", "are", "estás",
            "you", "tú", "good", "bien", "thanks", "gracias", "yes", "sí", "no", "no", "friend", "amigo");

    /**
     * A user's random-chat state: coins and points, filters, what they have seen and sent.
     */
    public static class UserState {
        public volatile int coins;
        public volatile int points;
        public volatile boolean host;
        public volatile String lang = "en";
        public volatile int genderSelection = -1;
        public volatile String country = "all";
        public volatile boolean onboardingSeen;
        public volatile boolean genderDialogSeen;
        public volatile boolean inviteDialogSeen;
        public volatile int calls;
        public volatile int fakeMatchCards;
        public volatile int paidCalls;
        /**
         * Whether the user's app is asked to upload its call logs: off unless the setting
         * backend.sendLocalLogs names the user (user names, comma-separated).
         */
        public volatile boolean sendLocalLogs;
        public final Set<String> blocked = Collections.synchronizedSet(new HashSet<>());
        public final List<String> events = new CopyOnWriteArrayList<>();
        public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
        public final List<String> feedbacks = new CopyOnWriteArrayList<>();
        public final List<String> surveyAnswers = new CopyOnWriteArrayList<>();
        /** The code of the open search, null when not waiting. */
        volatile String waitingCode;

        /** What the call screens show the user (showType): a host's points, anyone else's coins. */
        public String showType() {
            return host ? "points" : "coins";
        }
    }

    /**
     * A call made by a match: its two sides, who pays, and what was paid.
     */
    public static class Call {
        public final String channel;
        public final String rtmChannelCode;
        public final Store.User searcher;
        public final Store.User waiter;
        public final Store.User payer;
        public volatile int payments;
        public volatile int earnedPoints;
        public volatile boolean refused;
        volatile long lastPaymentAt;

        Call(String channel, String rtmChannelCode, Store.User searcher, Store.User waiter, Store.User payer) {
            this.channel = channel;
            this.rtmChannelCode = rtmChannelCode;
            this.searcher = searcher;
            this.waiter = waiter;
            this.payer = payer;
        }

        Store.User other(Store.User user) {
            return user == searcher ? waiter : searcher;
        }
    }

    private static final Map<Store.User, UserState> STATES = new WeakHashMap<>();
    private static final Map<Store, Map<String, Call>> CALLS = new WeakHashMap<>();
    private static final Map<Store, List<Store.User>> WAITING = new WeakHashMap<>();

    private RandomCallEndpoints() {
    }

    public static void register(Backend backend) {
        backend.add("POST", "videochat/entry", RandomCallEndpoints::entry);
        backend.add("POST", "videochat/change_search_criteria", RandomCallEndpoints::changeSearchCriteria);
        backend.add("GET", "videochat/promotion_dialog_seen", RandomCallEndpoints::promotionDialogSeen);
        backend.add("GET", "valremex/welcome/onboarding_seen/step_random", RandomCallEndpoints::onboardingSeen);
        backend.add("POST", "valremex/profile/survey", RandomCallEndpoints::survey);
        backend.add("GET", "videochat/search", RandomCallEndpoints::search);
        backend.add("POST", "videochat/ping", RandomCallEndpoints::ping);
        backend.add("POST", "videochat/cancel_search", RandomCallEndpoints::cancelSearch);
        backend.add("POST", "videochat/payment", RandomCallEndpoints::payment);
        backend.add("POST", "videochat/gift", RandomCallEndpoints::gift);
        backend.add("POST", "videochat/check_payment_done", RandomCallEndpoints::checkPaymentDone);
        backend.add("POST", "videochat/translate", RandomCallEndpoints::translate);
        backend.add("POST", "videochat/report_new", RandomCallEndpoints::report);
        backend.add("POST", "videochat/videochat_feedback", RandomCallEndpoints::feedback);
        backend.add("POST", "videochat/event", RandomCallEndpoints::event);
        backend.add("GET", "userreport/config", RandomCallEndpoints::reportConfig);
    }

    public static synchronized UserState of(Store.User user) {
        return STATES.computeIfAbsent(user, u -> {
            UserState state = new UserState();
            state.sendLocalLogs = Arrays.asList(System.getProperty("backend.sendLocalLogs", "").split(",")).contains(u.username);
            return state;
        });
    }

    /** The calls matched in this store, by channel name. */
    public static synchronized Map<String, Call> calls(Store store) {
        return CALLS.computeIfAbsent(store, s -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** The call named by the request's param in which the user is a side, or null. */
    private static Call callOf(Backend.Request request, String param, Store.User user) {
        Call call = calls(request.backend.store).get(request.param(param));
        return call != null && (call.searcher == user || call.waiter == user) ? call : null;
    }

    private static synchronized List<Store.User> waiting(Store store) {
        return WAITING.computeIfAbsent(store, s -> new ArrayList<>());
    }

    /**
     * The entry screen's settings from the user's state: balance, filters, signalling identity,
     * the dialogs still to show (onboarding; after it the gender filter offer to users who can pay
     * for the filter, or the invite offer to those who can't pay a minute; the survey after a call)
     * and a host's statistics.
     */
    static Map<String, Object> entry(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        UserState state = of(user);
        Map<String, Object> answer = VideoChatEndpoints.signalingData(request);
        answer.put("coins", state.coins);
        answer.put("points", String.valueOf(state.points));
        answer.put("showType", state.showType());
        answer.put("photo720", user.profilePhoto);
        answer.put("photo720Blurred", user.profilePhoto);
        answer.put("eachPhotoDisplayMs", 1000);
        answer.put("countries", Arrays.asList(country("All countries", "all", state), country("Nearby", "near", state)));
        answer.put("genderSelection", state.genderSelection);
        answer.put("canSelectMale", true);
        answer.put("canSelectFemale", true);
        answer.put("genderChangeRequiredCoin", GENDER_FILTER_COINS);
        answer.put("maleChargeMessage", "Searching for men costs " + GENDER_FILTER_COINS + " coins.");
        answer.put("femaleChargeMessage", "Searching for women costs " + GENDER_FILTER_COINS + " coins.");
        answer.put("bothChargeMessage", "Searching for everyone is free.");
        answer.put("searchWarningTexts", Arrays.asList("Be kind: reported users are banned."));
        answer.put("pingSearchInterval", 5);
        answer.put("callInvitationTimeout", 10);
        answer.put("callInvitationDelayMS", 0);
        answer.put("showDialogTimeout", 30);
        answer.put("searchRequestStartDelayMillis", 0);
        answer.put("oneTimeDialogWarningText", "Nudity and insults are not allowed. Calls may be recorded for safety.");
        answer.put("oneTimeDialogButtonText", "I agree");
        answer.put("have_call_waiting", false);
        answer.put("sendLocalLogs", state.sendLocalLogs);
        if (!state.onboardingSeen) {
            answer.put("onboardingSteps", Arrays.asList(Map.of("step", "step_random",
                    "text", "Tap your photo to meet someone new", "buttonText", "Start")));
        }
        if (!state.onboardingSeen || state.host) {
            answer.put("shouldShowGenderSelectionDialog", false);
        } else if (!state.genderDialogSeen && state.coins >= GENDER_FILTER_COINS) {
            answer.put("shouldShowGenderSelectionDialog", true);
            answer.put("promotionDialogCallbackUrl", "videochat/promotion_dialog_seen?dialog=gender");
        } else if (!state.inviteDialogSeen && state.coins < MINUTE_PRICE) {
            answer.put("invitePromotionDialog", true);
            answer.put("invitePromotionDialogData", invite(user));
            answer.put("promotionDialogCallbackUrl", "videochat/promotion_dialog_seen?dialog=invite");
        }
        if (state.calls > 0 && state.surveyAnswers.isEmpty()) {
            answer.put("survey_dialog", survey());
        }
        if (state.host) {
            answer.put("matchAndSuccessInfo", Map.of(
                    "topInfo", stat("Your dates this week", 0),
                    "matches", stat("Matches", state.calls),
                    "success", stat("Paid calls", state.paidCalls),
                    "score", stat("Points", state.points),
                    "isGoLiveButtonEnabled", StreamEndpoints.canGoLive(user)));
        }
        return answer;
    }

    private static Map<String, Object> country(String text, String key, UserState state) {
        return Map.of("text", text, "serverKey", key, "canSelect", true, "selected", key.equals(state.country));
    }

    private static Map<String, Object> stat(String text, int count) {
        return Map.of("text", text, "count", count, "visible", true);
    }

    private static Map<String, Object> invite(Store.User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("title", "Invite your friends");
        data.put("description", "Get coins for every friend who joins.");
        data.put("buttonText", "Invite");
        data.put("footerText", "Not now");
        data.put("imageUrl", "");
        data.put("shareText", "Meet me on Valremex! Use my code " + user.username);
        return data;
    }

    private static Map<String, Object> survey() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("survey_key", SURVEY_KEY);
        data.put("question_text", "How were your video chats?");
        data.put("slide_to_rate_info_text", "Slide to rate");
        data.put("rate_button_text", "Rate");
        data.put("slider_min_value", 1);
        data.put("slider_max_value", 5);
        data.put("slider_initial_value", 3);
        data.put("rate_config", Arrays.asList(Map.of("text", "Bad", "rate_values", Arrays.asList(1, 2)),
                Map.of("text", "Good", "rate_values", Arrays.asList(3, 4, 5))));
        data.put("feedback_enabled", true);
        data.put("feedback_button_text", "Send");
        data.put("feedback_hint_text", "Tell us more");
        data.put("high_score_min_value", 4);
        data.put("high_score_feedback_text", "What did you like?");
        data.put("low_score_feedback_text", "What went wrong?");
        return data;
    }

    /**
     * Keeps the gender filter (-1 both, 0 men, 1 women) and the region.
     */
    static Map<String, Object> changeSearchCriteria(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        UserState state = of(user);
        String gender = request.param("gender");
        if (!Arrays.asList("-1", "0", "1").contains(gender)) {
            return failure("Unknown gender filter.");
        }
        state.genderSelection = Integer.parseInt(gender);
        if (request.param("country") != null) {
            state.country = request.param("country");
        }
        return success(null);
    }

    static Map<String, Object> promotionDialogSeen(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        if ("gender".equals(request.param("dialog"))) {
            of(user).genderDialogSeen = true;
        } else if ("invite".equals(request.param("dialog"))) {
            of(user).inviteDialogSeen = true;
        } else if ("fake_match".equals(request.param("dialog"))) {
            of(user).fakeMatchCards++;
        }
        return success(null);
    }

    static Map<String, Object> onboardingSeen(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        of(user).onboardingSeen = true;
        return success(null);
    }

    /**
     * Keeps "survey_key/action/rate/feedback" of the survey answer.
     */
    static Map<String, Object> survey(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        if (!SURVEY_KEY.equals(request.param("survey_key"))) {
            return failure("This survey is closed.");
        }
        of(user).surveyAnswers.add(request.param("survey_key") + "/" + request.param("action") + "/"
                + request.param("rate") + "/" + request.param("feedback"));
        return success("rate_given".equals(request.param("action")) ? "Thank you for your feedback!" : null);
    }

    /**
     * Pairs the searcher with the first compatible waiting user, or makes them wait. A searcher who
     * would pay and can't pay one minute gets the waiting host as a card only (fakeMatchCard); a
     * gender filter needs GENDER_FILTER_COINS.
     */
    static Map<String, Object> search(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        UserState state = of(user);
        VideoChatEndpoints.UserState rtm = VideoChatEndpoints.of(request.backend.store, user);
        String gender = request.param("gender") == null ? String.valueOf(state.genderSelection) : request.param("gender");
        if (!gender.equals("-1") && state.coins < GENDER_FILTER_COINS) {
            Map<String, Object> refused = failure("You need " + GENDER_FILTER_COINS + " coins to choose whom you meet.");
            refused.put("userCoins", state.coins);
            return refused;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("userCoins", state.coins);
        answer.put("userPoints", state.points);
        answer.put("showType", state.showType());
        answer.put("signalingUsername", rtm.signalingUsername);
        answer.put("signalingToken", rtm.signalingToken);
        Store store = request.backend.store;
        synchronized (RandomCallEndpoints.class) {
            List<Store.User> waiting = waiting(store);
            waiting.remove(user);
            state.waitingCode = null;
            for (Store.User other : waiting) {
                if (!accepts(user, Integer.parseInt(gender), other) || !accepts(other, of(other).genderSelection, user)) {
                    continue;
                }
                Store.User payer = payer(user, other);
                if (payer != null && of(payer).coins < MINUTE_PRICE) {
                    if (payer == user) {
                        answer.put("success", true);
                        answer.put("fakeMatchCard", true);
                        answer.put("shouldShowAfterMS", 0);
                        answer.put("promotionDialogCallbackUrl", "videochat/promotion_dialog_seen?dialog=fake_match");
                        answer.put("dialogData", Map.of("me", Json.write(callInfo(store, other, user, "", null))));
                        answer.put("matchCardButtonTitle", "Call");
                        answer.put("fakeMatchCardDialogTitle", "Not enough coins");
                        answer.put("fakeMatchCardDialogContent", "A minute with " + other.namesurname + " costs " + MINUTE_PRICE + " coins.");
                        answer.put("fakeMatchCardDialogButtonText", "Buy coins");
                        return answer;
                    }
                    continue;
                }
                waiting.remove(other);
                UserState otherState = of(other);
                Call call = new Call("vc-" + store.newId().substring(0, 12), otherState.waitingCode, user, other, payer);
                otherState.waitingCode = null;
                calls(store).put(call.channel, call);
                state.calls++;
                otherState.calls++;
                String invitation = Json.write(callInfo(store, user, other, call.channel, config(call)));
                Map<String, Object> dialogData = new LinkedHashMap<>();
                dialogData.put("me", Json.write(callInfo(store, other, user, call.channel, config(call))));
                dialogData.put("match", signed(invitation, VideoChatEndpoints.of(store, other).signalingToken));
                answer.put("success", true);
                answer.put("match", Integer.parseInt(other.id));
                answer.put("matchSignalingUsername", VideoChatEndpoints.of(store, other).signalingUsername);
                answer.put("dialogData", dialogData);
                answer.put("rtmChannelCode", call.rtmChannelCode);
                return answer;
            }
            state.waitingCode = "rc-" + store.newId().substring(0, 12);
            waiting.add(user);
            answer.put("success", true);
            answer.put("match", 0);
            answer.put("dialogData", new LinkedHashMap<>());
            answer.put("rtmChannelCode", state.waitingCode);
            return answer;
        }
    }

    /** Whether a searcher with this gender filter would meet the other user (and hasn't blocked them). */
    private static boolean accepts(Store.User user, int gender, Store.User other) {
        return (gender == -1 || gender == other.gender) && !of(user).blocked.contains(other.id);
    }

    private static Store.User payer(Store.User searcher, Store.User waiter) {
        boolean searcherHost = of(searcher).host;
        boolean waiterHost = of(waiter).host;
        if (searcherHost && waiterHost) {
            return null;
        }
        return searcherHost ? waiter : searcher;
    }

    /** What the receiver learns about the other side of the call (VideoChatCallInfo). */
    private static Map<String, Object> callInfo(Store store, Store.User about, Store.User receiver, String channel, Map<String, Object> config) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", about.id);
        info.put("displayName", about.namesurname);
        info.put("realDisplayName", about.namesurname);
        info.put("photo", about.profilePhoto);
        info.put("photo720", about.profilePhoto);
        info.put("photo720Blurred", about.profilePhoto);
        info.put("myPhoto", receiver.profilePhoto);
        info.put("gender", String.valueOf(about.gender));
        info.put("extraInfo", of(about).host ? "Host" : "");
        info.put("videoChannel", channel);
        info.put("videoToken", channel.isEmpty() ? "" : store.newId());
        info.put("matchedSignalingUsername", VideoChatEndpoints.of(store, about).signalingUsername);
        info.put("matchedLang", of(about).lang.equals(of(receiver).lang) ? "" : of(about).lang);
        info.put("fanPoints", of(about).host ? of(about).points : 0);
        if (config != null) {
            info.put("config", config);
        }
        return info;
    }

    /** The call's settings (VideoChatCallConfiguration); both sides get the same. */
    private static Map<String, Object> config(Call call) {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("payer_user_id", call.payer == null ? 0 : Integer.parseInt(call.payer.id));
        config.put("video_coin_payment_amount", MINUTE_PRICE);
        config.put("video_payment_interval", 60);
        config.put("video_start_payment_delay", 0);
        config.put("video_start_delay", 0);
        config.put("video_coin_dialog_timeout", 5);
        config.put("video_payment_grace_timeout", 10);
        config.put("video_start_timeout", 30);
        config.put("video_freeze_timeout", 30);
        config.put("show_dialog_on_coin_end", "coin");
        config.put("show_report_on_exit_timeout", 0);
        config.put("shouldFeedbackDialogAppear", true);
        config.put("report_text_enabled", true);
        config.put("startup_system_message", "Be respectful. Tap the flag to report abuse.");
        return config;
    }

    /**
     * A waiting user keeps waiting (success); one who isn't waiting any more is told to search again.
     */
    static Map<String, Object> ping(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        synchronized (RandomCallEndpoints.class) {
            Map<String, Object> answer = waiting(request.backend.store).contains(user) ? success(null) : failure("Your search has ended.");
            answer.put("have_call_waiting", false);
            return answer;
        }
    }

    static Map<String, Object> cancelSearch(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        synchronized (RandomCallEndpoints.class) {
            waiting(request.backend.store).remove(user);
            of(user).waitingCode = null;
        }
        return success(null);
    }

    /**
     * The payer pays one minute: the coins go to the other side as points, and the answer carries
     * the signed server message the payer's app passes on to them. A balance below the price is
     * refused.
     */
    static Map<String, Object> payment(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Call call = callOf(request, "video_channel_name", user);
        if (call == null) {
            return failure("This call has ended.");
        }
        if (call.payer != user) {
            return failure("You don't pay for this call.");
        }
        UserState state = of(user);
        UserState other = of(call.other(user));
        synchronized (call) {
            if (state.coins < MINUTE_PRICE) {
                call.refused = true;
                Map<String, Object> refused = failure("You don't have enough coins for another minute.");
                refused.put("user_coins", state.coins);
                return refused;
            }
            state.coins -= MINUTE_PRICE;
            other.points += MINUTE_POINTS;
            call.payments++;
            call.lastPaymentAt = System.currentTimeMillis();
            call.earnedPoints += MINUTE_POINTS;
            if (call.payments == 1) {
                state.paidCalls++;
                other.paidCalls++;
            }
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("type", "earned_point");
            message.put("total_earned_points", call.earnedPoints);
            message.put("earned_points", MINUTE_POINTS);
            message.put("hidePointsEarnedText", false);
            Map<String, Object> answer = success(null);
            answer.put("user_coins", state.coins);
            answer.put("server_message", signed(Json.write(message), VideoChatEndpoints.of(request.backend.store, call.other(user)).signalingToken));
            return answer;
        }
    }

    /**
     * A gift to the other side of the call (giftType of StreamEndpoints.GIFTS): its price leaves
     * the sender's coins and earns the other side points at the minute's rate, counted in the
     * call's earned points when that side doesn't pay; the answer carries the signed received_gift
     * server message, naming the gift's image and animation, that the sender's app passes on.
     */
    static Map<String, Object> gift(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Call call = callOf(request, "video_channel_name", user);
        String type = request.param("giftType");
        Integer price = StreamEndpoints.GIFTS.get(type);
        if (call == null) {
            return failure("This call has ended.");
        }
        if (price == null) {
            return failure("This gift does not exist.");
        }
        UserState state = of(user);
        int points = price * MINUTE_POINTS / MINUTE_PRICE;
        synchronized (call) {
            if (state.coins < price) {
                Map<String, Object> refused = failure("You need " + price + " coins for this gift.");
                refused.put("user_coins", state.coins);
                return refused;
            }
            state.coins -= price;
            of(call.other(user)).points += points;
            call.earnedPoints += call.other(user) != call.payer ? points : 0;
        }
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("type", "received_gift");
        message.put("earned_points", points);
        message.put("systemMessage", user.namesurname + " sent you a " + type + ": +:point points");
        message.put("giftImageUrl", StreamEndpoints.art(request.backend, type, "png"));
        message.put("animationUrl", StreamEndpoints.art(request.backend, type, "json"));
        Map<String, Object> answer = success(null);
        answer.put("user_coins", state.coins);
        answer.put("server_message", signed(Json.write(message), VideoChatEndpoints.of(request.backend.store, call.other(user)).signalingToken));
        return answer;
    }

    /**
     * For the side that doesn't pay: whether the payer's last payment still covers the call
     * (always, when nobody pays).
     */
    static Map<String, Object> checkPaymentDone(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Call call = callOf(request, "video_channel_name", user);
        if (call == null) {
            return failure("This call has ended.");
        }
        boolean paid = call.payments > 0 && !call.refused && System.currentTimeMillis() - call.lastPaymentAt <= PAID_MINUTE_MS;
        if (call.payer != null && call.payer != user && !paid) {
            return failure("The other side has not paid.");
        }
        Map<String, Object> answer = success(null);
        answer.put("nextPaymentCheckInSeconds", 60);
        answer.put("total_earned_points", call.payer == user ? 0 : call.earnedPoints);
        answer.put("earned_points", call.payer == user || call.payer == null ? 0 : MINUTE_POINTS);
        answer.put("hidePointsEarnedText", false);
        return answer;
    }

    /**
     * Translates a chat line into the language of the other side of the call, word by word where
     * the word list knows the word.
     */
    static Map<String, Object> translate(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Call call = callOf(request, "video_channel_name", user);
        String text = request.param("translate");
        if (call == null || text == null || text.trim().isEmpty()) {
            return failure("Nothing to translate.");
        }
        String target = of(call.other(user)).lang;
        if (!target.equals("es") || !of(user).lang.equals("en")) {
            return failure("This language pair is not supported.");
        }
        StringBuilder translated = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            String bare = word.replaceAll("[^\\p{L}]", "");
            String known = SPANISH.get(bare.toLowerCase());
            if (known != null && Character.isUpperCase(bare.charAt(0))) {
                known = Character.toUpperCase(known.charAt(0)) + known.substring(1);
            }
            translated.append(translated.length() == 0 ? "" : " ").append(known == null ? word : word.replace(bare, known));
        }
        Map<String, Object> answer = success(null);
        answer.put("translatedString", translated.toString());
        return answer;
    }

    /**
     * Keeps the report on the reported user; with block=1 the reporter never meets them again.
     */
    static Map<String, Object> report(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Store.User reported = request.backend.store.userById(request.param("userId"));
        Call call = callOf(request, "channelName", user);
        if (reported == null || call == null || call.other(user) != reported) {
            return failure("This user was not in your call.");
        }
        Map<String, String> report = new LinkedHashMap<>();
        report.put("reporter", user.id);
        report.put("channel", call.channel);
        report.put("reason", request.param("reason"));
        report.put("block", request.param("block"));
        report.put("photos", request.param("photos_base64"));
        report.put("messages", request.param("messages_report"));
        of(reported).reports.add(report);
        if ("1".equals(request.param("block"))) {
            of(user).blocked.add(reported.id);
        }
        return success(null);
    }

    /**
     * Keeps "userId/feedback" (1 good, 0 bad) of the call with that user.
     */
    static Map<String, Object> feedback(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Call call = callOf(request, "channelName", user);
        if (call == null || !call.other(user).id.equals(request.param("userId"))) {
            return failure("This user was not in your call.");
        }
        of(user).feedbacks.add(request.param("userId") + "/" + request.param("feedback"));
        return success(null);
    }

    /**
     * Keeps the action name of each event the user's app reports.
     */
    static Map<String, Object> event(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        of(user).events.add(request.param("action"));
        CallEndpoints.event(request, user);
        Map<String, Object> answer = success(null);
        answer.put("sendLocalLogs", of(user).sendLocalLogs);
        return answer;
    }

    /**
     * The report reasons of the call screen, profiles and streams.
     */
    static Map<String, Object> reportConfig(Backend.Request request) {
        List<Map<String, Object>> reasons = Arrays.asList(reason("nudity", "Nudity"), reason("insult", "Insults"),
                reason("underage", "Under 18"), reason("other", "Something else"));
        Map<String, Object> answer = success(null);
        answer.put("videochat_report_transparent", false);
        answer.put("videochat_report_transparent_flash", "");
        answer.put("report_options", reasons);
        answer.put("report_options_videochat", reasons);
        answer.put("report_options_stream", reasons);
        return answer;
    }

    private static Map<String, Object> reason(String id, String text) {
        return Map.of("id", id, "text", text, "image", "", "reportToServer", true);
    }

    /** The body of a secure RTM message: the data and its HMAC-SHA256 under the receiver's token. */
    static String signed(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("data", data);
            body.put("hash", hex.toString());
            return Json.write(body);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
