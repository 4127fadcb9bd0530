// Replacement of the app's backend for tests and local runs: stories, kept per user (recording
// settings, upload, the lists, watches, deletion).
package backend;

import static backend.Backend.success;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * GET story/config, GET android/get_story_upload_token with the multipart POST to the upload/story
 * URL it hands out, GET story/list_user/{userId}, GET story/watch/{storyId}, GET
 * story/delete/{storyId}. A new story waits for approval: until then only its owner sees it.
 */
public final class StoryEndpoints {
    /** Stories a user may have at once; a further upload token is refused. */
    public static final int MAX_STORIES = 3;
    static final long LIFETIME_MS = 24 * 60 * 60 * 1000L;

    private static final Map<Store.User, List<Story>> STORIES = new WeakHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    /**
     * One story: the uploaded video and what the upload form said about it, and who watched it.
     */
    public static class Story {
        public final String id = String.valueOf(NEXT_ID.getAndIncrement());
        public final Store.User owner;
        public final String description;
        public final String source;
        public final byte[] video;
        public final long created = System.currentTimeMillis();
        public final Set<String> watchers = new LinkedHashSet<>();
        public boolean approved;

        Story(Store.User owner, String description, String source, byte[] video) {
            this.owner = owner;
            this.description = description;
            this.source = source;
            this.video = video;
        }
    }

    private StoryEndpoints() {
    }

    public static void register(Backend backend) {
        backend.add("GET", "story/config", StoryEndpoints::config);
        backend.add("GET", "android/get_story_upload_token", StoryEndpoints::uploadToken);
        backend.add("POST", "upload/story", StoryEndpoints::upload);
        backend.add("GET", "story/list_user/*", StoryEndpoints::listUser);
        backend.add("GET", "story/watch/*", StoryEndpoints::watch);
        backend.add("GET", "story/delete/*", StoryEndpoints::delete);
    }

    /**
     * The user's stories, oldest first.
     */
    public static synchronized List<Story> storiesOf(Store.User user) {
        return STORIES.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>());
    }

    /**
     * Adds an approved story, as a user's earlier upload that a moderator let through.
     */
    public static Story addApproved(Store.User user, String description) {
        Story story = new Story(user, description, "camera", new byte[0]);
        story.approved = true;
        storiesOf(user).add(story);
        return story;
    }

    /**
     * The recording and player settings of the app's story screens.
     */
    static Map<String, Object> config(Backend.Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("is_story_enabled", true);
        answer.put("is_flash_enabled", true);
        answer.put("default_camera", 0);
        answer.put("is_filter_enabled", true);
        answer.put("filter_configuration", "#unpack @beautify face 1.0");
        answer.put("max_video_width", 720);
        answer.put("max_bit_rate", 5000000);
        answer.put("min_capture_duration_ms", 5000);
        answer.put("max_capture_duration_ms", 15000);
        answer.put("min_gallery_capture_duration_ms", 5000);
        answer.put("max_gallery_capture_duration_ms", 30000);
        answer.put("story_gallery_enabled", true);
        answer.put("navigate_profile_enabled", true);
        return answer;
    }

    /**
     * A one-time token for the signed-in user's next story, refused when the user has
     * MAX_STORIES stories already.
     */
    static Map<String, Object> uploadToken(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.", 0);
        }
        if (storiesOf(user).size() >= MAX_STORIES) {
            return failure("You can have " + MAX_STORIES + " stories at a time. Delete one to share a new story.", 0);
        }
        String token = request.backend.store.newId();
        synchronized (user) {
            TOKENS.put(user, token);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("upload_token", token);
        answer.put("upload_hash", hash(user, token));
        answer.put("user_id", user.id);
        answer.put("upload_url", request.backend.baseUrl() + "upload/story");
        return answer;
    }

    private static final Map<Store.User, String> TOKENS = new WeakHashMap<>();

    /**
     * The multipart upload: needs user id, token and hash of a token handed out (used up here) and
     * an MP4 "video" part; the story then waits for approval.
     */
    static Map<String, Object> upload(Backend.Request request) throws IOException {
        Map<String, byte[]> parts = AccountEndpoints.multipart(request);
        Store.User user = request.backend.store.userById(AccountEndpoints.text(parts.get("userId")));
        String token = AccountEndpoints.text(parts.get("upload_token"));
        if (user == null || token == null || !hash(user, token).equals(AccountEndpoints.text(parts.get("upload_hash")))) {
            return failure("Your upload has expired. Please try again.", 0);
        }
        synchronized (user) {
            if (!token.equals(TOKENS.get(user))) {
                return failure("Your upload has expired. Please try again.", 0);
            }
            TOKENS.remove(user);
        }
        byte[] video = parts.get("video");
        if (video == null || video.length < 8 || !"ftyp".equals(new String(video, 4, 4, StandardCharsets.ISO_8859_1))) {
            return failure("This file is not a video we can show. Please choose another one.", 0);
        }
        storiesOf(user).add(new Story(user, AccountEndpoints.text(parts.get("description")), AccountEndpoints.text(parts.get("story_source")), video));
        return success("Your story has been submitted for approval.");
    }

    /**
     * The user's stories the viewer may see (the owner sees the ones waiting for approval too),
     * all in one page.
     */
    static Map<String, Object> listUser(Backend.Request request) {
        Store.User viewer = request.user();
        Store.User owner = request.backend.store.userById(last(request));
        List<Map<String, Object>> items = new ArrayList<>();
        if (owner != null) {
            for (Story story : storiesOf(owner)) {
                if (story.approved || owner == viewer) {
                    items.add(item(request.backend, story, viewer));
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("stories", items);
        answer.put("story_points", 0);
        answer.put("pagination_params", "");
        answer.put("profile_photo_url", owner == null ? "" : owner.profilePhoto);
        return answer;
    }

    /**
     * Records the viewer as a watcher of a story that is not the viewer's own.
     */
    static Map<String, Object> watch(Backend.Request request) {
        Store.User viewer = request.user();
        Story story = find(request);
        if (viewer == null) {
            return failure("Please log in.", 401);
        }
        if (story == null || (!story.approved && story.owner != viewer)) {
            return failure("This story is no longer available.", 404);
        }
        if (story.owner != viewer) {
            synchronized (story.watchers) {
                story.watchers.add(viewer.id);
            }
        }
        return success(null);
    }

    /**
     * Removes a story of the signed-in user.
     */
    static Map<String, Object> delete(Backend.Request request) {
        Store.User user = request.user();
        Story story = find(request);
        if (story == null || story.owner != user) {
            return failure("This story can't be deleted.", 0);
        }
        storiesOf(user).remove(story);
        return success(null);
    }

    static Map<String, Object> item(Backend backend, Story story, Store.User viewer) {
        long left = Math.max(0, story.created + LIFETIME_MS - System.currentTimeMillis());
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("story_id", story.id);
        item.put("user_id", story.owner.id);
        item.put("username", story.owner.username);
        item.put("display_name", story.owner.namesurname);
        item.put("profile_image_url", story.owner.profilePhoto);
        item.put("thumbnail_url", backend.baseUrl() + "stories/" + story.id + ".jpg");
        item.put("story_url", backend.baseUrl() + "stories/" + story.id + ".mp4");
        item.put("share_url", backend.baseUrl() + "story/" + story.id);
        item.put("shareable", story.approved);
        item.put("description", story.description);
        item.put("is_owner_blocked", viewer != null && ProfileEndpoints.of(viewer).blocked.contains(story.owner));
        item.put("can_be_called", CallEndpoints.canBeCalled(viewer, story.owner));
        item.put("online", CallEndpoints.online(story.owner));
        item.put("online_icon_filled", CallEndpoints.online(story.owner) ? 1 : 0);
        synchronized (story.watchers) {
            item.put("watched", viewer != null && story.watchers.contains(viewer.id));
            item.put("watch_count", story.watchers.size());
        }
        item.put("time_remaining_percent", (int) (left * 100 / LIFETIME_MS));
        item.put("time_remaining_text", (left / 3_600_000L) + "h");
        return item;
    }

    private static Story find(Backend.Request request) {
        String id = last(request);
        synchronized (StoryEndpoints.class) {
            for (Map.Entry<Store.User, List<Story>> entry : STORIES.entrySet()) {
                if (request.backend.store.userById(entry.getKey().id) == entry.getKey()) {
                    for (Story story : entry.getValue()) {
                        if (story.id.equals(id)) {
                            return story;
                        }
                    }
                }
            }
        }
        return null;
    }

    private static String last(Backend.Request request) {
        String path = request.exchange.getRequestURI().getPath().replaceAll("/+$", "");
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String hash(Store.User user, String token) {
        return Integer.toHexString((user.id + ":" + token).hashCode());
    }

    private static Map<String, Object> failure(String flash, int code) {
        Map<String, Object> answer = Backend.failure(flash);
        if (code != 0) {
            answer.put("code", code);
        }
        return answer;
    }
}
