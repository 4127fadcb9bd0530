// Replacement of the app's backend for tests and local runs: live streams (a host's stream, its
// viewers, chat, gifts paid in coins, mutes and kicks). Channel messages go out through the RTM
// stand-in, as the real server's do, from a server client joined to each stream's channel.
package backend;

import static backend.Backend.success;

import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * GET gift/list, stream/prepare, stream/viewers/{channel}, stream/profile/{userId}/{channel},
 * stream/check_mute; POST stream/create, stream/join, stream/leave, stream/message, stream/gift,
 * stream/mute, stream/unmute, stream/kick, stream/event, stream/switch, stream/report, stream/screenshot. A gift costs the sender its price in coins
 * (the balance of RandomCallEndpoints.UserState) and earns the host as many diamonds. GET stream/prepare_premium and POST
 * stream/convert_to_premium move a public stream to a new premium channel that lets in its host and the viewers invited; others
 * are told its entry gift. Each gift's image and Lottie animation, one solid shape in its colour, under gift/art/{type}.png|json.
 * A call to the host of a live public stream rings in its channel.
 */
public final class StreamEndpoints {

    /** Gift types with their price in coins. */
    public static final Map<String, Integer> GIFTS = new LinkedHashMap<>();

    static {
        GIFTS.put("rose", 10);
        GIFTS.put("heart", 50);
        GIFTS.put("crown", 500);
    }

    private static final Map<String, String> COLOURS = Map.of("rose", "#E53935", "heart", "#EC407A", "crown", "#FBC02D");

    /** One live stream: its host, viewers and what happened in it. */
    public static class Stream {
        public final String channel;
        public final Store.User host;
        public final List<String> tags;
        public final Set<Store.User> viewers = Collections.synchronizedSet(new LinkedHashSet<>());
        public final Set<Store.User> everJoined = Collections.synchronizedSet(new LinkedHashSet<>());
        public final Set<Store.User> muted = Collections.synchronizedSet(new LinkedHashSet<>());
        public final Set<Store.User> kicked = Collections.synchronizedSet(new LinkedHashSet<>());
        /** Coins spent on gifts in this stream, by sender. */
        public final Map<Store.User, Integer> spent = Collections.synchronizedMap(new LinkedHashMap<>());
        /** "reporter: reason" of each report of the stream. */
        public final List<String> reports = new CopyOnWriteArrayList<>();
        /** "sender: text" of each chat message sent. */
        public final List<String> messages = new CopyOnWriteArrayList<>();
        public volatile int diamonds;
        /** The info of the host's last ping (camera and microphone state). */
        public volatile String lastPing;
        public volatile boolean ended;
        /** The decoded images of each screenshot the host's app sent from the stream. */
        public final List<byte[]> screenshots = new CopyOnWriteArrayList<>();
        public volatile boolean premium;
        /** The premium stream's entry gift, and the viewers let in without it. */
        public volatile String entryGift;
        public final Set<Store.User> invited = Collections.synchronizedSet(new LinkedHashSet<>());
        /** The channel of the premium stream this one became, or null. */
        public volatile String convertedTo;
        RtmClient server;
        RtmChannel rtm;

        Stream(String channel, Store.User host, List<String> tags) {
            this.channel = channel;
            this.host = host;
            this.tags = tags;
        }
    }

    private static final Map<Store, Map<String, Stream>> STREAMS = new WeakHashMap<>();
    private static final Map<Store, RtmClient> SERVERS = new WeakHashMap<>();
    private static final Map<Store.User, Boolean> LIVE_ALLOWED = new WeakHashMap<>();
    private static final Map<Store.User, Integer> DIAMONDS = new WeakHashMap<>();
    private static final AtomicLong CLOCK = new AtomicLong();

    private StreamEndpoints() {
    }

    public static void register(Backend backend) {
        backend.add("GET", "gift/list", StreamEndpoints::giftList);
        backend.add("GET", "stream/prepare", StreamEndpoints::prepare);
        backend.add("POST", "stream/create", StreamEndpoints::create);
        backend.add("POST", "stream/join", StreamEndpoints::join);
        backend.add("POST", "stream/leave", StreamEndpoints::leave);
        backend.add("GET", "stream/viewers/*", StreamEndpoints::viewers);
        backend.add("GET", "stream/profile/*", StreamEndpoints::profile);
        backend.add("GET", "stream/check_mute", StreamEndpoints::checkMute);
        backend.add("POST", "stream/message", StreamEndpoints::message);
        backend.add("POST", "stream/gift", StreamEndpoints::gift);
        backend.add("POST", "stream/mute", request -> mute(request, true));
        backend.add("POST", "stream/unmute", request -> mute(request, false));
        backend.add("POST", "stream/kick", StreamEndpoints::kick);
        backend.add("POST", "stream/event", StreamEndpoints::event);
        backend.add("POST", "stream/switch", StreamEndpoints::switchStream);
        backend.add("POST", "stream/report", StreamEndpoints::report);
        backend.add("POST", "stream/screenshot", StreamEndpoints::screenshot);
        backend.add("GET", "stream/prepare_premium", StreamEndpoints::preparePremium);
        backend.add("POST", "stream/convert_to_premium", StreamEndpoints::convertToPremium);
        backend.addFiles("gift/art", StreamEndpoints::giftArt);
    }

    /** Lets the user host streams (the entry answer then shows the go-live button). */
    public static synchronized void allowLive(Store.User user) {
        LIVE_ALLOWED.put(user, true);
    }

    public static synchronized boolean canGoLive(Store.User user) {
        return LIVE_ALLOWED.getOrDefault(user, false);
    }

    public static synchronized Map<String, Stream> streams(Store store) {
        return STREAMS.computeIfAbsent(store, s -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** The stream the user hosts now, or null. */
    public static Stream hosted(Store store, Store.User user) {
        synchronized (streams(store)) {
            for (Stream stream : streams(store).values()) {
                if (stream.host == user && !stream.ended) {
                    return stream;
                }
            }
        }
        return null;
    }

    static Map<String, Object> giftList(Backend.Request request) {
        Map<String, Object> answer = success(null);
        answer.put("gifts", gifts(request.backend));
        return answer;
    }

    private static List<Map<String, Object>> gifts(Backend backend) {
        List<Map<String, Object>> gifts = new ArrayList<>();
        for (String type : GIFTS.keySet()) {
            gifts.add(gift(backend, type));
        }
        return gifts;
    }

    private static Map<String, Object> gift(Backend backend, String type) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", type);
        item.put("type", type);
        item.put("title", type);
        item.put("price", String.valueOf(GIFTS.get(type)));
        item.put("image", art(backend, type, "png"));
        return item;
    }

    /** The URL of a gift's image (png) or animation (json). */
    static String art(Backend backend, String type, String extension) {
        return backend.baseUrl() + "gift/art/" + type + "." + extension;
    }

    /** A gift's image or its Lottie animation: one solid shape in the gift's colour. */
    private static byte[] giftArt(String name) {
        String[] parts = name.split("\\.");
        String colour = COLOURS.get(parts[0]);
        if (colour == null || parts.length != 2) {
            return null;
        }
        if (parts[1].equals("json")) {
            return ("{\"v\":\"5.7.4\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":200,\"h\":200,\"nm\":\"" + parts[0] + "\",\"assets\":[],"
                    + "\"layers\":[{\"ty\":1,\"ind\":1,\"ip\":0,\"op\":30,\"st\":0,\"sw\":200,\"sh\":200,\"sc\":\"" + colour + "\","
                    + "\"ks\":{\"o\":{\"a\":0,\"k\":100},\"r\":{\"a\":0,\"k\":0},\"p\":{\"a\":0,\"k\":[100,100,0]},"
                    + "\"a\":{\"a\":0,\"k\":[100,100,0]},\"s\":{\"a\":0,\"k\":[100,100,100]}}}]}").getBytes(StandardCharsets.UTF_8);
        }
        if (!parts[1].equals("png")) {
            return null;
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.decode(colour));
        graphics.fillOval(4, 4, 56, 56);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    /** The live public stream the signed-in user hosts, or null. */
    private static Stream hostedPublic(Backend.Request request) {
        Store.User user = request.user();
        Stream stream = user == null ? null : hosted(request.backend.store, user);
        return stream == null || stream.premium ? null : stream;
    }

    /**
     * What the host of a live public stream picks from to make it premium: the entry gifts and the
     * viewers to invite, those who sent gifts already marked.
     */
    static Map<String, Object> preparePremium(Backend.Request request) {
        Stream stream = hostedPublic(request);
        if (stream == null) {
            return failCode(20010, "Only the host of a live public stream can make it premium.");
        }
        List<Map<String, Object>> invite = new ArrayList<>();
        List<String> marked = new ArrayList<>();
        List<Store.User> watching;
        synchronized (stream.viewers) {
            watching = new ArrayList<>(stream.viewers);
        }
        for (Store.User viewer : watching) {
            Map<String, Object> info = userInfo(request.backend, viewer);
            info.put("inStreamSpentCoins", stream.spent.getOrDefault(viewer, 0));
            invite.add(info);
            if (stream.spent.containsKey(viewer)) {
                marked.add(viewer.id);
            }
        }
        Map<String, Object> answer = success(null);
        answer.put("premiumStreamGifts", gifts(request.backend));
        answer.put("premiumStreamInviteList", invite);
        answer.put("premiumStreamMarkedList", marked);
        return answer;
    }

    /**
     * Ends the host's public stream and opens a premium one under a new channel, with the chosen
     * entry gift and the invited viewers; the old channel's viewers are told the stream ended (forced), and
     * its viewers' leave answers name the new channel.
     */
    static Map<String, Object> convertToPremium(Backend.Request request) {
        Stream old = hostedPublic(request);
        if (old == null) {
            return failCode(20010, "Only the host of a live public stream can make it premium.");
        }
        Store.User user = old.host;
        if (!GIFTS.containsKey(request.param("selectedGift"))) {
            return failCode(20012, "Choose the gift viewers give to join.");
        }
        Stream stream = new Stream("premium-" + user.id + "-" + request.backend.store.newId().substring(0, 8), user, old.tags);
        stream.premium = true;
        stream.entryGift = request.param("selectedGift");
        String invited = request.param("invitedUsers") == null ? "" : request.param("invitedUsers");
        for (String id : invited.split(",")) {
            Store.User viewer = request.backend.store.userById(id);
            if (viewer != null && old.viewers.contains(viewer)) {
                stream.invited.add(viewer);
            }
        }
        stream.server = old.server;
        stream.rtm = stream.server.createChannel(stream.channel, new Silent());
        stream.rtm.join(null);
        streams(request.backend.store).put(stream.channel, stream);
        old.convertedTo = stream.channel;
        old.ended = true;
        Map<String, Object> ended = channelMessage("streamEnded", old, null);
        ended.put("forced", true);
        ended.put("ignoreUsers", List.of(Integer.parseInt(user.id)));
        broadcast(old, ended);
        old.rtm.leave(null);
        old.rtm.release();
        Map<String, Object> answer = channelAnswer(request, stream, user);
        answer.put("streamerDiamondCount", diamonds(user));
        return answer;
    }

    /**
     * The preview settings for a user allowed to host; a user still hosting a stream is told its
     * channel, which the app leaves before asking again.
     */
    static Map<String, Object> prepare(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        if (!canGoLive(user)) {
            Map<String, Object> refused = failure("Live streams are not open to you yet.");
            refused.put("failCode", 20011);
            refused.put("failReason", "Live streams are not open to you yet.");
            return refused;
        }
        Stream open = hosted(request.backend.store, user);
        if (open != null) {
            Map<String, Object> refused = failure(null);
            refused.put("failCode", 20010);
            refused.put("channelName", open.channel);
            return refused;
        }
        Map<String, Object> answer = success(null);
        answer.put("config", Map.of("pingIntervalMs", 5000, "screenshotIntervalMs", 1000, "screenshotBoxSize", 320, "screenshotBatchSize", 2));
        answer.put("tags", Arrays.asList("chat", "music", "dance"));
        answer.put("publicStreamTabEnabled", true);
        answer.put("premiumStreamTabEnabled", true);
        answer.put("premiumStreamGifts", gifts(request.backend));
        return answer;
    }

    /**
     * Opens a public stream, or a premium one with the entry gift chosen, with the chosen tags; its
     * channel joins the user's RTM identity.
     */
    static Map<String, Object> create(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        if (!canGoLive(user)) {
            return failure("Live streams are not open to you yet.");
        }
        boolean premium = "premium".equals(request.param("streamType"));
        if (!"public".equals(request.param("streamType")) && !(premium && GIFTS.containsKey(request.param("selectedGift")))) {
            Map<String, Object> refused = failure(null);
            refused.put("failReason", "Choose the gift viewers give to join.");
            return refused;
        }
        if (hosted(request.backend.store, user) != null) {
            Map<String, Object> refused = failure(null);
            refused.put("failReason", "You are already live.");
            return refused;
        }
        String tags = request.param("tags") == null ? "" : request.param("tags");
        List<String> tagList = tags.isEmpty() ? new ArrayList<>() : Arrays.asList(tags.split(","));
        Stream stream = new Stream("live-" + user.id + "-" + request.backend.store.newId().substring(0, 8), user, tagList);
        stream.premium = premium;
        stream.entryGift = premium ? request.param("selectedGift") : null;
        stream.server = server(request.backend);
        stream.rtm = stream.server.createChannel(stream.channel, new Silent());
        stream.rtm.join(null);
        streams(request.backend.store).put(stream.channel, stream);
        Map<String, Object> answer = channelAnswer(request, stream, user);
        answer.put("streamerDiamondCount", diamonds(user));
        answer.put("canSwitchToPremium", !premium);
        return answer;
    }

    /**
     * Lets the user watch: refused when the stream has ended (with its summary) or the host kicked
     * them; else they join the viewers, and the channel is told.
     */
    static Map<String, Object> join(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Stream stream = streams(request.backend.store).get(request.param("channelName"));
        if (stream == null || stream.ended) {
            Map<String, Object> refused = failure(null);
            refused.put("failCode", 20001);
            refused.put("channelName", request.param("channelName"));
            if (stream != null) {
                refused.put("streamerUserInfo", userInfo(request.backend, stream.host));
                refused.put("streamStats", Map.of("inStreamDiamonds", stream.diamonds, "inStreamFollowers", 0));
            }
            return refused;
        }
        if (stream.kicked.contains(user)) {
            Map<String, Object> refused = failure(null);
            refused.put("failCode", 20007);
            refused.put("channelName", stream.channel);
            return refused;
        }
        if (stream.premium && stream.host != user && !stream.invited.contains(user)) {
            Map<String, Object> refused = failCode(200016, "This stream is premium.");
            refused.put("channelName", stream.channel);
            refused.put("streamerUserInfo", userInfo(request.backend, stream.host));
            refused.put("viewerCount", stream.viewers.size());
            Map<String, Object> gift = gift(request.backend, stream.entryGift);
            gift.put("longTitle", stream.entryGift);
            gift.put("type", "purchase");
            gift.put("valuation", "regular");
            gift.put("soundUrl", null);
            refused.put("premiumStreamGift", gift);
            return refused;
        }
        if (stream.host != user) {
            stream.viewers.add(user);
            stream.everJoined.add(user);
        }
        Map<String, Object> answer = channelAnswer(request, stream, user);
        answer.put("userCoinAmount", RandomCallEndpoints.of(user).coins);
        answer.put("streamTags", stream.tags);
        answer.put("isViewerMuted", stream.muted.contains(user));
        Map<String, Object> joined = channelMessage("join", stream, user);
        joined.put("showInChat", true);
        joined.put("backgroundColor", "#99000000");
        joined.put("textColor", "#FFFFFF");
        joined.put("displayNameColor", "#FFD54F");
        broadcast(stream, joined);
        return answer;
    }

    /**
     * The host's leave ends the stream (the viewers are told) and answers its summary; a viewer's
     * leave drops them from the viewers.
     */
    static Map<String, Object> leave(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Stream stream = streams(request.backend.store).get(request.param("channelName"));
        if (stream == null) {
            return failure("This stream does not exist.");
        }
        Map<String, Object> answer = success(null);
        if (stream.host != user && stream.convertedTo != null) {
            stream.viewers.remove(user);
            Map<String, Object> moved = failCode(200017, "This stream became premium.");
            moved.put("convertedPremiumStreamChannel", stream.convertedTo);
            return moved;
        }
        if (stream.host != user) {
            stream.viewers.remove(user);
            broadcast(stream, channelMessage("left", stream, user));
            return answer;
        }
        if (!stream.ended) {
            stream.ended = true;
            broadcast(stream, channelMessage("streamEnded", stream, null));
            stream.rtm.leave(null);
            stream.rtm.release();
        }
        List<Map<String, Object>> gifters = new ArrayList<>();
        List<Map.Entry<Store.User, Integer>> spent;
        synchronized (stream.spent) {
            spent = new ArrayList<>(stream.spent.entrySet());
        }
        spent.sort((a, b) -> b.getValue() - a.getValue());
        for (Map.Entry<Store.User, Integer> entry : spent) {
            Map<String, Object> gifter = userInfo(request.backend, entry.getKey());
            gifter.put("inStreamSpentCoins", entry.getValue());
            gifters.add(gifter);
        }
        answer.put("totalViewers", stream.everJoined.size());
        answer.put("earnedDiamonds", stream.diamonds);
        answer.put("newFollowers", 0);
        answer.put("topGifters", gifters);
        return answer;
    }

    /** A viewer moves from one stream to the next: they leave the old one and join the new one. */
    static Map<String, Object> switchStream(Backend.Request request) {
        Store.User user = request.user();
        Stream old = streams(request.backend.store).get(request.param("oldChannelName"));
        if (user != null && old != null && old.viewers.remove(user)) {
            broadcast(old, channelMessage("left", old, user));
        }
        return join(request);
    }

    /** A viewer reports the stream; with block, the host goes on their block list. */
    static Map<String, Object> report(Backend.Request request) {
        Store.User user = request.user();
        Stream stream = streams(request.backend.store).get(request.param("channelName"));
        String reason = request.param("reason");
        if (user == null || stream == null || stream.host == user) {
            return failure("You can't report this stream.");
        }
        if (reason == null || reason.isEmpty()) {
            Map<String, Object> refused = failure(null);
            refused.put("failReason", "Choose a reason.");
            return refused;
        }
        stream.reports.add(user.username + ": " + reason);
        if ("true".equals(request.param("block"))) {
            synchronized (user) {
                ProfileEndpoints.of(user).blocked.add(stream.host);
            }
        }
        Map<String, Object> answer = success(null);
        answer.put("successReason", "Thank you, we will look into this stream.");
        return answer;
    }

    /** A batch of screenshots of a stream from its host: images is a JSON array of base64 JPEGs. */
    static Map<String, Object> screenshot(Backend.Request request) {
        Store.User user = request.user();
        Stream stream = streams(request.backend.store).get(request.param("channelName"));
        if (user == null || stream == null || stream.host != user) {
            return failure("Only the host can send screenshots of this stream.");
        }
        String images = request.param("images") == null ? "" : request.param("images");
        Matcher image = Pattern.compile("\"([^\"]*+)\"").matcher(images);
        while (image.find()) {
            String base64 = image.group(1).replace("\\n", "\n").replace("\\/", "/");
            stream.screenshots.add(Base64.getMimeDecoder().decode(base64));
        }
        return success(null);
    }

    /** The stream's viewers now, for its host. */
    static Map<String, Object> viewers(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Stream stream = streams(request.backend.store).get(last(request, 0));
        if (stream == null) {
            return failure("This stream does not exist.");
        }
        List<Map<String, Object>> viewers = new ArrayList<>();
        List<Store.User> watching;
        synchronized (stream.viewers) {
            watching = new ArrayList<>(stream.viewers);
        }
        for (Store.User viewer : watching) {
            Map<String, Object> info = userInfo(request.backend, viewer);
            info.put("attributes", attributes(stream, user, viewer));
            info.put("inStreamSpentCoins", stream.spent.getOrDefault(viewer, 0));
            viewers.add(info);
        }
        Map<String, Object> answer = success(null);
        answer.put("viewers", viewers);
        answer.put("viewerCount", viewers.size());
        answer.put("canKickHimself", false);
        answer.put("canMuteHimself", false);
        return answer;
    }

    /** A user's profile as a stream shows it, with whether they are muted there. */
    static Map<String, Object> profile(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Store.User other = request.backend.store.userById(last(request, 1));
        Stream stream = streams(request.backend.store).get(last(request, 0));
        if (other == null || stream == null) {
            return failure("This profile does not exist.");
        }
        Map<String, Object> answer = userInfo(request.backend, other);
        answer.put("success", true);
        answer.put("attributes", attributes(stream, user, other));
        answer.put("diamondCount", diamonds(other));
        answer.put("followerCount", 0);
        answer.put("followingCount", ProfileEndpoints.of(other).following.size());
        answer.put("aboutText", other.aboutText);
        return answer;
    }

    static Map<String, Object> checkMute(Backend.Request request) {
        Stream stream = streams(request.backend.store).get(request.param("channelName"));
        Store.User other = request.backend.store.userById(request.param("userId"));
        if (request.user() == null || stream == null || other == null) {
            return failure("This stream does not exist.");
        }
        Map<String, Object> answer = success(null);
        answer.put("isMuted", stream.muted.contains(other));
        return answer;
    }

    /** A chat line from the host or a viewer; kicked and muted users are refused. */
    static Map<String, Object> message(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Stream stream = streams(request.backend.store).get(request.param("channelName"));
        String text = request.param("message") == null ? "" : request.param("message").trim();
        if (stream == null || stream.ended) {
            return failure("This stream has ended.");
        }
        if (stream.kicked.contains(user)) {
            return failCode(20004, "You were removed from this stream.");
        }
        if (stream.muted.contains(user)) {
            return failCode(20006, "You are muted in this stream.");
        }
        if (stream.host != user && !stream.viewers.contains(user)) {
            return failure("You are not watching this stream.");
        }
        if (text.isEmpty()) {
            return failure("Write a message first.");
        }
        stream.messages.add(user.username + ": " + text);
        Map<String, Object> line = channelMessage("message", stream, user);
        line.put("message", text);
        line.put("showInChat", true);
        broadcast(stream, line);
        return success(null);
    }

    /** A viewer's gift: its price leaves their coins and becomes the host's diamonds. */
    static Map<String, Object> gift(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Stream stream = streams(request.backend.store).get(request.param("channelName"));
        Integer price = GIFTS.get(request.param("giftType"));
        if (stream == null || stream.ended) {
            return failure("This stream has ended.");
        }
        if (stream.kicked.contains(user)) {
            return failCode(20008, "You were removed from this stream.");
        }
        if (!stream.viewers.contains(user)) {
            return failure("You are not watching this stream.");
        }
        if (price == null) {
            return failure("This gift does not exist.");
        }
        RandomCallEndpoints.UserState wallet = RandomCallEndpoints.of(user);
        synchronized (wallet) {
            if (wallet.coins < price) {
                return failCode(20009, "You need " + price + " coins for this gift; you have " + wallet.coins + ".");
            }
            wallet.coins -= price;
        }
        synchronized (stream) {
            stream.diamonds += price;
            stream.spent.merge(user, price, Integer::sum);
        }
        synchronized (StreamEndpoints.class) {
            DIAMONDS.merge(stream.host, price, Integer::sum);
        }
        Map<String, Object> sent = channelMessage("giftSent", stream, user);
        sent.put("gift", Map.of("type", request.param("giftType"), "displayName", user.namesurname));
        sent.put("actReceiver", actor(request.backend, stream.host));
        sent.put("message", ":actTakerDisplayName sent a " + request.param("giftType"));
        sent.put("showInChat", true);
        broadcast(stream, sent);
        Map<String, Object> answer = success(null);
        answer.put("totalCoins", wallet.coins);
        return answer;
    }

    /** The host mutes or unmutes a viewer of their stream; the channel is told. */
    static Map<String, Object> mute(Backend.Request request, boolean mute) {
        Store.User user = request.user();
        Stream stream = streams(request.backend.store).get(request.param("channelName"));
        Store.User viewer = request.backend.store.userById(request.param(mute ? "muteUserId" : "unmuteUserId"));
        if (user == null || stream == null || stream.host != user) {
            return failure("Only the host can do this.");
        }
        if (viewer == null || viewer == user) {
            return failure("You can't mute this user.");
        }
        if (mute) {
            stream.muted.add(viewer);
        } else {
            stream.muted.remove(viewer);
        }
        Map<String, Object> told = channelMessage(mute ? "mute" : "unmute", stream, user);
        told.put("actReceiver", actor(request.backend, viewer));
        broadcast(stream, told);
        Map<String, Object> answer = success(null);
        answer.put("successReason", viewer.namesurname + (mute ? " is muted." : " can write again."));
        return answer;
    }

    /** The host removes a viewer for the rest of the stream; the channel is told. */
    static Map<String, Object> kick(Backend.Request request) {
        Store.User user = request.user();
        Stream stream = streams(request.backend.store).get(request.param("channelName"));
        Store.User viewer = request.backend.store.userById(request.param("kickUserId"));
        if (user == null || stream == null || stream.host != user) {
            return failure("Only the host can do this.");
        }
        if (viewer == null || viewer == user) {
            return failure("You can't remove this user.");
        }
        stream.kicked.add(viewer);
        stream.viewers.remove(viewer);
        Map<String, Object> told = channelMessage("kick", stream, user);
        told.put("actReceiver", actor(request.backend, viewer));
        broadcast(stream, told);
        Map<String, Object> answer = success(null);
        answer.put("successReason", viewer.namesurname + " was removed from the stream.");
        return answer;
    }

    /** Pings and other stream events: a ping succeeds while the sender is in a live stream. */
    static Map<String, Object> event(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        if (!"ping".equals(request.param("action"))) {
            return success(null);
        }
        Stream stream = streams(request.backend.store).get(request.param("channelName"));
        if (stream == null || stream.ended || (stream.host != user && !stream.viewers.contains(user))) {
            return failure(null);
        }
        if (stream.host == user) {
            stream.lastPing = request.param("info");
        }
        return success(null);
    }

    private static Map<String, Object> channelAnswer(Backend.Request request, Stream stream, Store.User user) {
        VideoChatEndpoints.UserState signalling = VideoChatEndpoints.of(request.backend.store, user);
        Map<String, Object> answer = success(null);
        answer.put("channelName", stream.channel);
        answer.put("isDirectCallEnabled", !stream.premium);
        answer.put("isPremiumStream", stream.premium);
        answer.put("streamerUserInfo", userInfo(request.backend, stream.host));
        answer.put("authToken", request.backend.store.newId());
        answer.put("rtmToken", signalling.rtmToken);
        answer.put("rtmUsername", signalling.signalingUsername);
        answer.put("serverTime", tick());
        answer.put("eventMessageConfig", Map.of("join", ":actTakerDisplayName joined"));
        Map<String, Object> welcome = channelMessage("systemMessage", stream, stream.host);
        welcome.put("message", "is live. Be kind in the chat.");
        welcome.put("showInChat", true);
        answer.put("initialSystemMessages", List.of(welcome));
        return answer;
    }

    /** A call to the host of the live stream: the host's screen checks for the call ringing. */
    static void ringHost(Stream stream, Store.User caller) {
        Map<String, Object> ring = channelMessage("incomingPrivateCall", stream, caller);
        ring.put("toUsers", List.of(Integer.parseInt(stream.host.id)));
        broadcast(stream, ring);
    }

    private static Map<String, Object> channelMessage(String type, Stream stream, Store.User actTaker) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("type", type);
        message.put("id", type + "-" + tick());
        message.put("serverTime", tick());
        if (actTaker != null) {
            message.put("actTaker", Map.of("displayName", actTaker.namesurname, "userId", actTaker.id));
        }
        Map<String, Object> stats = new LinkedHashMap<>();
        stats.put("viewerCount", stream.viewers.size());
        stats.put("totalViewerCount", stream.everJoined.size());
        stats.put("inStreamDiamonds", stream.diamonds);
        stats.put("totalDiamonds", diamonds(stream.host));
        message.put("stats", stats);
        return message;
    }

    private static void broadcast(Stream stream, Map<String, Object> message) {
        stream.rtm.sendMessage(stream.server.createMessage(Json.write(message)), null);
    }

    private static Map<String, Object> actor(Backend backend, Store.User user) {
        return Map.of("displayName", user.namesurname, "userId", user.id);
    }

    private static Map<String, Object> attributes(Stream stream, Store.User viewer, Store.User user) {
        Map<String, Object> attributes = new LinkedHashMap<>();
        attributes.put("isMuted", stream.muted.contains(user));
        attributes.put("isFollowing", ProfileEndpoints.of(viewer).following.contains(user));
        return attributes;
    }

    static Map<String, Object> userInfo(Backend backend, Store.User user) {
        Map<String, Object> photo = new LinkedHashMap<>();
        photo.put("url", backend.baseUrl() + "photo/" + user.id + ".jpg");
        photo.put("b", 0);
        photo.put("q", 80);
        photo.put("p", user.profilePhoto.isEmpty());
        photo.put("focusInfo", null);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", user.id);
        info.put("username", user.username);
        info.put("displayName", user.namesurname);
        info.put("age", MessageEndpoints.age(user));
        info.put("gender", String.valueOf(user.gender));
        info.put("country", ProfileEndpoints.of(user).country);
        info.put("userPhoto", photo);
        return info;
    }

    private static synchronized int diamonds(Store.User user) {
        return DIAMONDS.getOrDefault(user, 0);
    }

    /** Milliseconds, always later than the last value handed out. */
    private static long tick() {
        return CLOCK.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
    }

    /** The server's RTM client of this backend, logged in under a name of its own. */
    private static synchronized RtmClient server(Backend backend) {
        RtmClient client = SERVERS.get(backend.store);
        if (client == null) {
            try {
                client = RtmClient.createInstance(null, "stream-server", new Silent());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            client.login("", "stream-server-" + backend.port(), null);
            SERVERS.put(backend.store, client);
        }
        return client;
    }

    private static String last(Backend.Request request, int fromEnd) {
        String[] parts = request.exchange.getRequestURI().getPath().replaceAll("/+$", "").split("/");
        return parts[parts.length - 1 - fromEnd];
    }

    private static Map<String, Object> failure(String flash) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", false);
        if (flash != null) {
            answer.put("flash", flash);
        }
        return answer;
    }

    private static Map<String, Object> failCode(int code, String reason) {
        Map<String, Object> answer = failure(null);
        answer.put("failCode", code);
        answer.put("failReason", reason);
        return answer;
    }

    /** The server client listens to nothing: it only sends. */
    static class Silent implements RtmClientListener, RtmChannelListener {
        @Override
        public void onMessageReceived(RtmMessage message, String peerId) {
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
        }

        @Override
        public void onTokenExpired() {
        }

        @Override
        public void onTokenPrivilegeWillExpire() {
        }

        @Override
        public void onPeersOnlineStatusChanged(Map<String, Integer> status) {
        }

        @Override
        public void onMemberCountUpdated(int count) {
        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> attributes) {
        }

        @Override
        public void onMessageReceived(RtmMessage message, RtmChannelMember member) {
        }

        @Override
        public void onMemberJoined(RtmChannelMember member) {
        }

        @Override
        public void onMemberLeft(RtmChannelMember member) {
        }
    }
}
