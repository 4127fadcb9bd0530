/*
 * Turns a story JSON object, either plain or wrapped in a "story" key, into a CurrentUser whose
 * setters receive the story fields. The setter names don't follow the keys, so the key on each
 * line tells what that field holds. An announcement stores only the shared fields. Other stories
 * also get counts, flags and an online indicator.
 */
package parsers;

import app.user.CurrentUser;

import org.json.JSONObject;

import repository.StoryRepository;

import app.chat.media.ImageViewStyler;

public class StoryParser extends StoryRepository {
    @Override
    public CurrentUser parse(JSONObject from) {
        // The story may come wrapped in a "story" object
        JSONObject u = from.has("story") ? from.optJSONObject("story") : from;
        CurrentUser currentUser = new CurrentUser();
        currentUser.setHidden(u.optBoolean("announcement"));
        currentUser.setFirstName(u.optString("user_id"));
        currentUser.setNickname(u.optString("display_name"));
        currentUser.setSessionToken(u.optString("profile_image_url"));
        currentUser.setLocation(u.optString("thumbnail_url"));
        currentUser.setPhoneNumber(u.optString("share_url"));
        currentUser.setEmail(u.optString("story_id"));
        currentUser.setWebsite(u.optString("story_url"));
        currentUser.setVerified(u.optBoolean("watched"));
        // Defaults to false when the key is missing.
        currentUser.setMuted(u.optBoolean("can_be_called", false));
        // When "announcement" is true, every field set in this block keeps its CurrentUser
        // default.
        if (!currentUser.isHidden()) {
            currentUser.setLastName(u.optString("username"));
            currentUser.setDescription(u.optString("description"));
            currentUser.setNotificationsEnabled(u.optBoolean("locked"));
            currentUser.setBanned(u.optBoolean("shareable"));
            currentUser.setPremium(u.optBoolean("liked"));
            currentUser.setPendingCount(u.optInt("like_count"));
            currentUser.setUnreadCount(u.optInt("watch_count"));
            currentUser.setCoins(u.optInt("gained_coin"));
            currentUser.setLevel(u.optInt("time_remaining_percent"));
            currentUser.setDeviceToken(u.optString("time_remaining_text"));
            currentUser.setStreak(u.optInt("lock_coin_amount"));
            currentUser.setRank(u.optInt("age"));
            currentUser.setSearchable(u.optBoolean("online"));
            currentUser.resetDefaults(u.optBoolean("subscribed"));
            currentUser.refreshState(u.optBoolean("verified"));
            currentUser.setNotified(u.optBoolean("is_owner_blocked"));
            // Score and points start at 0 and -1, and keep those values when neither icon data nor
            // an online flag is present.
            int score = 0;
            int points = -1;
            // Example: with "online_icon_filled" set to 1, the score becomes 1 and the points come
            // from parseStatus on the icon color. Without the icon key, "online" true gives score
            // 1 and points -1.
            if (u.has("online_icon_filled")) {
                score = u.optInt("online_icon_filled");
                points = ImageViewStyler.parseStatus(u.optString("online_icon_color"));

            } else if (u.optBoolean("online")) {
                score = 1;
            }
            currentUser.setScore(score);
            currentUser.setPoints(points);
        }
        return currentUser;
    }
}
