// Replacement of the app's backend for tests and local runs: profiles, photos, follows and blocks.
package backend;

import static backend.Backend.failure;
import static backend.Backend.success;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * GET profile/api_profile/{id}, POST profile/profile_settings, POST socialconnect/update_gender,
 * GET photo/page/{userId}/-1/{page} and photo/page/{userId}/{photoId}, POST photo/delete/{id},
 * POST photo/make_profile/{id}, GET android/get_photo_upload_token with the multipart POST to the
 * upload/photo URL it hands out, GET valremex/follow/follow|unfollow/{id},
 * GET valremex/follow/followers|following|friends/{userId}/{page}, GET valremex/blocked_users/{page},
 * POST userreport/block_report/{id}.
 */
public final class ProfileEndpoints {

    /**
     * Most photos a user may have.
     */
    public static final int PHOTO_LIMIT = 6;
    public static final int PAGE_SIZE = 10;

    /**
     * One uploaded photo.
     */
    public static class Photo {
        public final String id;
        public final byte[] image;

        Photo(String id, byte[] image) {
            this.id = id;
            this.image = image;
        }
    }

    /**
     * A user's profile beyond the account: birth date, about text, photos (upload order), the
     * profile photo, whom the user follows and blocks, the reports the user sent.
     */
    public static class UserState {
        public String country = "";
        public boolean canChangeGender = true;
        public final List<Photo> photos = new ArrayList<>();
        public Photo profilePhoto;
        public final Set<Store.User> following = new LinkedHashSet<>();
        public final Set<Store.User> blocked = new LinkedHashSet<>();
        public final List<String> reports = new ArrayList<>();
        public String uploadToken;
        int nextPhoto = 1;
    }

    private static final Map<Store.User, UserState> STATES = new WeakHashMap<>();

    private ProfileEndpoints() {
    }

    public static void register(Backend backend) {
        backend.add("GET", "profile/api_profile/*", ProfileEndpoints::profile);
        backend.add("POST", "profile/profile_settings", ProfileEndpoints::saveSettings);
        backend.add("POST", "socialconnect/update_gender", ProfileEndpoints::updateGender);
        backend.add("GET", "photo/page/*", ProfileEndpoints::photoPage);
        backend.add("POST", "photo/delete/*", ProfileEndpoints::deletePhoto);
        backend.add("POST", "photo/make_profile/*", ProfileEndpoints::makeProfilePhoto);
        backend.add("GET", "android/get_photo_upload_token", ProfileEndpoints::uploadToken);
        backend.add("POST", "upload/photo", ProfileEndpoints::upload);
        backend.add("GET", "valremex/follow/follow/*", request -> follow(request, true));
        backend.add("GET", "valremex/follow/unfollow/*", request -> follow(request, false));
        backend.add("GET", "valremex/follow/followers/*", request -> followList(request, "followers"));
        backend.add("GET", "valremex/follow/following/*", request -> followList(request, "following"));
        backend.add("GET", "valremex/follow/friends/*", request -> followList(request, "friends"));
        backend.add("GET", "valremex/blocked_users/*", ProfileEndpoints::blockedUsers);
        backend.add("POST", "userreport/block_report/*", ProfileEndpoints::blockReport);
    }

    public static UserState of(Store.User user) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(user, u -> new UserState());
        }
    }

    /**
     * Adds a photo as an upload does; the first one becomes the profile photo.
     */
    public static Photo addPhoto(Backend backend, Store.User user, byte[] image, boolean asProfile) {
        synchronized (user) {
            UserState state = of(user);
            Photo photo = new Photo(user.id + "-" + state.nextPhoto++, image);
            state.photos.add(photo);
            if (asProfile || state.profilePhoto == null) {
                setProfilePhoto(backend, user, photo);
            }
            return photo;
        }
    }

    private static void setProfilePhoto(Backend backend, Store.User user, Photo photo) {
        of(user).profilePhoto = photo;
        user.profilePhoto = photo == null ? "" : photoUrl(backend, photo, "720");
        user.photo = photo == null ? null : photo.image;
    }

    private static String photoUrl(Backend backend, Photo photo, String size) {
        return backend.baseUrl() + "photos/" + photo.id + "_" + size + ".jpg";
    }

    /**
     * The path's segments after the registered prefix of the given number of segments.
     */
    private static String[] ids(Backend.Request request, int prefixSegments) {
        String path = request.exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String[] segments = path.split("/+");
        String[] ids = new String[segments.length - prefixSegments];
        System.arraycopy(segments, prefixSegments, ids, 0, ids.length);
        return ids;
    }

    private static int age(String birth) {
        return Period.between(LocalDate.parse(birth), LocalDate.now()).getYears();
    }

    private static Map<String, Object> userRow(Store.User viewer, Store.User user) {
        UserState state = of(user);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", user.id);
        row.put("username", user.username);
        row.put("namesurname", user.namesurname);
        row.put("display_name", user.namesurname.isEmpty() ? user.username : user.namesurname);
        row.put("gender", user.gender);
        row.put("age", age(user.birth));
        row.put("country", state.country);
        row.put("photo_src_95", user.profilePhoto);
        row.put("photo_src_350_square", user.profilePhoto);
        row.put("is_online", CallEndpoints.online(user));
        row.put("is_following", of(viewer).following.contains(user));
        return row;
    }

    /**
     * The profile of the user in the path as the signed-in user sees it; "owner" only on one's own.
     */
    static Map<String, Object> profile(Backend.Request request) {
        Store.User viewer = request.user();
        if (viewer == null) {
            return failure("Please log in.");
        }
        Store.User user = request.backend.store.userById(ids(request, 2)[0]);
        if (user == null) {
            return failure("This profile does not exist.");
        }
        UserState state = of(user);
        Map<String, Object> answer = new LinkedHashMap<>();
        synchronized (user) {
            Map<String, Object> data = userRow(viewer, user);
            data.put("birth", user.birth);
            data.put("can_change_gender", state.canChangeGender);
            data.put("user_photo_185", user.profilePhoto);
            data.put("user_photo_720_0", user.profilePhoto);
            data.put("city", "");
            if (viewer == user) {
                data.put("email", user.email);
                answer.put("owner", true);
            }
            answer.put("success", true);
            answer.put("user", data);
            answer.put("user_info", user.aboutText);
            answer.put("personalinfo_array", Map.of("info", user.aboutText));
            answer.put("photo_count", state.photos.size());
            answer.put("followers_count", followers(request.backend, user).size());
            answer.put("following_count", state.following.size());
            answer.put("friend_count", friends(request.backend, user).size());
            answer.put("is_following", of(viewer).following.contains(user));
            answer.put("block_done_check", of(viewer).blocked.contains(user));
            answer.put("is_online", CallEndpoints.online(user));
            answer.put("online", CallEndpoints.online(user));
            answer.put("can_be_called", CallEndpoints.canBeCalled(viewer, user));
            if (viewer == user) {
                answer.put("photo_uploading_limit", PHOTO_LIMIT - state.photos.size());
                answer.put("photo_uploading_disabled_message", "You can have at most " + PHOTO_LIMIT + " photos. Delete one to add another.");
            }
        }
        return answer;
    }

    /**
     * Saves name, birth date, about text and, while it may still change, gender. A blank name or an
     * age under 18 is refused.
     */
    static Map<String, Object> saveSettings(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        String name = request.param("namesurname") == null ? "" : request.param("namesurname").trim();
        if (name.isEmpty()) {
            return failure("Please enter your name.");
        }
        String birth = null;
        if (request.param("birth") != null) {
            try {
                birth = LocalDate.of(Integer.parseInt(request.param("birth")), Integer.parseInt(request.param("month")),
                        Integer.parseInt(request.param("day"))).toString();
            } catch (RuntimeException e) {
                return failure("Please enter a valid birth date.");
            }
            if (age(birth) < 18) {
                return failure("You must be at least 18 years old.");
            }
        }
        synchronized (user) {
            UserState state = of(user);
            user.namesurname = name;
            if (birth != null) {
                user.birth = birth;
            }
            if (request.param("info") != null) {
                user.aboutText = request.param("info");
            }
            String gender = request.param("gender");
            if (gender != null && !gender.equals(String.valueOf(user.gender)) && state.canChangeGender) {
                user.gender = Integer.parseInt(gender);
                state.canChangeGender = false;
            }
        }
        return success("Your profile has been saved.");
    }

    /**
     * Gender can change once.
     */
    static Map<String, Object> updateGender(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        synchronized (user) {
            UserState state = of(user);
            if (!state.canChangeGender) {
                return failure("Your gender can't be changed again.");
            }
            user.gender = Integer.parseInt(request.param("gender"));
            state.canChangeGender = false;
        }
        return success(null);
    }

    private static Map<String, Object> photoRow(Backend backend, Store.User owner, Photo photo) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", photo.id);
        row.put("file_name_350_square", photoUrl(backend, photo, "350_square"));
        row.put("file_name_350", photoUrl(backend, photo, "350"));
        row.put("from_id", owner.id);
        row.put("username", owner.username);
        row.put("display_name", owner.namesurname);
        row.put("liked", 0);
        row.put("like_count", 0);
        row.put("comment_count", 0);
        return row;
    }

    /**
     * A page of the user's photos ("-1" then the page number), or one photo by id. A user who
     * blocked the viewer shows none.
     */
    static Map<String, Object> photoPage(Backend.Request request) {
        Store.User viewer = request.user();
        if (viewer == null) {
            return failure("Please log in.");
        }
        String[] ids = ids(request, 2);
        Store.User owner = request.backend.store.userById(ids[0]);
        if (owner == null || ids.length < 2) {
            return failure("This profile does not exist.");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        synchronized (owner) {
            UserState state = of(owner);
            if (state.blocked.contains(viewer)) {
                answer.put("privacy", false);
                answer.put("flash", "This user's photos are private.");
                return answer;
            }
            answer.put("total_photo_count", state.photos.size());
            if (!ids[1].equals("-1")) {
                Photo photo = state.photos.stream().filter(p -> p.id.equals(ids[1])).findFirst().orElse(null);
                if (photo == null) {
                    return failure("This photo has been deleted.");
                }
                answer.put("photo_array", photoRow(request.backend, owner, photo));
                answer.put("like_count", 0);
                answer.put("comment_count", 0);
                answer.put("liked", 0);
                return answer;
            }
            int page = ids.length > 2 ? Integer.parseInt(ids[2]) : 0;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = page * PAGE_SIZE; i < Math.min(state.photos.size(), (page + 1) * PAGE_SIZE); i++) {
                rows.add(photoRow(request.backend, owner, state.photos.get(i)));
            }
            answer.put("photo_array", rows);
            answer.put("page_size", PAGE_SIZE);
            if ((page + 1) * PAGE_SIZE < state.photos.size()) {
                answer.put("next_page", page + 1);
            }
            if (viewer == owner && state.photos.size() < PHOTO_LIMIT) {
                answer.put("add_more_photos_button_text", "Add photo");
            }
        }
        return answer;
    }

    private static Photo ownPhoto(Backend.Request request, Store.User user) {
        String id = ids(request, 2)[0];
        return of(user).photos.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
    }

    /**
     * Deletes one of the user's own photos; the next one left becomes the profile photo.
     */
    static Map<String, Object> deletePhoto(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        synchronized (user) {
            UserState state = of(user);
            Photo photo = ownPhoto(request, user);
            if (photo == null) {
                return failure("This photo does not exist.");
            }
            state.photos.remove(photo);
            if (state.profilePhoto == photo) {
                setProfilePhoto(request.backend, user, state.photos.isEmpty() ? null : state.photos.get(0));
            }
        }
        return success("Your photo has been deleted.");
    }

    static Map<String, Object> makeProfilePhoto(Backend.Request request) {
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        synchronized (user) {
            Photo photo = ownPhoto(request, user);
            if (photo == null) {
                return failure("This photo does not exist.");
            }
            setProfilePhoto(request.backend, user, photo);
        }
        return success("Your profile photo has been changed.");
    }

    /**
     * A one-time token for one more photo and the URL to upload it to, while the user has fewer
     * than PHOTO_LIMIT photos; with message=1 a photo message's token (MessageEndpoints).
     */
    static Map<String, Object> uploadToken(Backend.Request request) {
        if ("1".equals(request.param("message"))) {
            return MessageEndpoints.mediaToken(request, "photo", request.param("target_id"));
        }
        Store.User user = request.user();
        if (user == null) {
            return failure("Please log in.");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        synchronized (user) {
            UserState state = of(user);
            if (state.photos.size() >= PHOTO_LIMIT) {
                return failure("You can have at most " + PHOTO_LIMIT + " photos. Delete one to add another.");
            }
            state.uploadToken = request.backend.store.newId();
            answer.put("success", true);
            answer.put("upload_token", state.uploadToken);
            answer.put("upload_hash", hash(user, state.uploadToken));
            answer.put("user_id", user.id);
            answer.put("object_id", user.id);
            answer.put("source", "photo");
            answer.put("upload_url", request.backend.baseUrl() + "upload/photo");
        }
        return answer;
    }

    private static String hash(Store.User user, String token) {
        return Integer.toHexString((user.id + ":" + token).hashCode());
    }

    /**
     * The multipart upload: its "image" part becomes a photo of the user named by user_id when
     * upload_token and upload_hash are the ones handed out; set_profile=true makes it the profile
     * photo.
     */
    static Map<String, Object> upload(Backend.Request request) throws IOException {
        Map<String, byte[]> parts = AccountEndpoints.multipart(request);
        Store.User user = request.backend.store.userById(text(parts.get("user_id")));
        if (user == null) {
            return failure("Your upload has expired. Please try again.");
        }
        synchronized (user) {
            UserState state = of(user);
            String token = text(parts.get("upload_token"));
            if (state.uploadToken == null || !state.uploadToken.equals(token) || !hash(user, token).equals(text(parts.get("upload_hash")))) {
                return failure("Your upload has expired. Please try again.");
            }
            byte[] image = parts.get("image");
            if (image == null || image.length == 0) {
                return failure("No photo was sent.");
            }
            if (state.photos.size() >= PHOTO_LIMIT) {
                return failure("You can have at most " + PHOTO_LIMIT + " photos. Delete one to add another.");
            }
            state.uploadToken = null;
            addPhoto(request.backend, user, image, "true".equals(text(parts.get("set_profile"))));
        }
        Map<String, Object> answer = success("Your photo has been uploaded.");
        answer.put("source", "photo");
        return answer;
    }

    private static String text(byte[] part) {
        return part == null ? null : new String(part, StandardCharsets.UTF_8);
    }

    private static List<Store.User> followers(Backend backend, Store.User user) {
        List<Store.User> followers = new ArrayList<>();
        synchronized (STATES) {
            for (Map.Entry<Store.User, UserState> entry : STATES.entrySet()) {
                if (entry.getValue().following.contains(user) && backend.store.userById(entry.getKey().id) == entry.getKey()) {
                    followers.add(entry.getKey());
                }
            }
        }
        return followers;
    }

    private static List<Store.User> friends(Backend backend, Store.User user) {
        List<Store.User> friends = new ArrayList<>(followers(backend, user));
        friends.retainAll(of(user).following);
        return friends;
    }

    /**
     * Follows or unfollows the user in the path; nobody follows themself or someone on either
     * side's block list.
     */
    static Map<String, Object> follow(Backend.Request request, boolean follow) {
        Store.User viewer = request.user();
        if (viewer == null) {
            return failure("Please log in.");
        }
        Store.User user = request.backend.store.userById(ids(request, 3)[0]);
        if (user == null) {
            return failure("This profile does not exist.");
        }
        if (follow && user == viewer) {
            return failure("You can't follow yourself.");
        }
        if (follow && (of(user).blocked.contains(viewer) || of(viewer).blocked.contains(user))) {
            return failure("You can't follow this user.");
        }
        synchronized (viewer) {
            if (follow) {
                of(viewer).following.add(user);
            } else {
                of(viewer).following.remove(user);
            }
        }
        return success(follow ? "You are now following " + user.username + "." : null);
    }

    private static Map<String, Object> page(Store.User viewer, List<Store.User> users, int page) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = page * PAGE_SIZE; i < Math.min(users.size(), (page + 1) * PAGE_SIZE); i++) {
            rows.add(userRow(viewer, users.get(i)));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("users", rows);
        answer.put("page_size", PAGE_SIZE);
        if ((page + 1) * PAGE_SIZE < users.size()) {
            answer.put("next_page", page + 1);
        }
        return answer;
    }

    /**
     * A page of the followers, followings or friends (both ways) of the user in the path.
     */
    static Map<String, Object> followList(Backend.Request request, String list) {
        Store.User viewer = request.user();
        if (viewer == null) {
            return failure("Please log in.");
        }
        String[] ids = ids(request, 3);
        Store.User user = request.backend.store.userById(ids[0]);
        if (user == null) {
            return failure("This profile does not exist.");
        }
        List<Store.User> users = list.equals("followers") ? followers(request.backend, user)
                : list.equals("following") ? new ArrayList<>(of(user).following) : friends(request.backend, user);
        Map<String, Object> answer = page(viewer, users, ids.length > 1 ? Integer.parseInt(ids[1]) : 0);
        answer.put("show_fan_points", false);
        return answer;
    }

    static Map<String, Object> blockedUsers(Backend.Request request) {
        Store.User viewer = request.user();
        if (viewer == null) {
            return failure("Please log in.");
        }
        return page(viewer, new ArrayList<>(of(viewer).blocked), Integer.parseInt(ids(request, 2)[0]));
    }

    /**
     * block=true blocks the user in the path, block=false unblocks; a reason other than "" and
     * "-1" is kept as a report. Blocking ends the follows between the two.
     */
    static Map<String, Object> blockReport(Backend.Request request) {
        Store.User viewer = request.user();
        if (viewer == null) {
            return failure("Please log in.");
        }
        Store.User user = request.backend.store.userById(ids(request, 2)[0]);
        if (user == null || user == viewer) {
            return failure("This user can't be reported.");
        }
        String block = request.param("block");
        String reason = request.param("reason");
        String flash;
        synchronized (viewer) {
            UserState state = of(viewer);
            if (reason != null && !reason.isEmpty() && !reason.equals("-1")) {
                state.reports.add(user.id + ":" + reason);
            }
            if ("true".equals(block)) {
                state.blocked.add(user);
                state.following.remove(user);
                of(user).following.remove(viewer);
                flash = user.username + " is blocked.";
            } else if ("false".equals(block)) {
                state.blocked.remove(user);
                flash = user.username + " is unblocked.";
            } else {
                flash = "Thank you for your report.";
            }
        }
        Map<String, Object> answer = success(flash);
        answer.put("isUserBlocked", of(viewer).blocked.contains(user));
        return answer;
    }
}
