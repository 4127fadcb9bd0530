/*
 * Copies one online-user JSON object field by field into an OnlineUser, reading absent values as
 * empty strings, 0 or false, and attaches a story only when a "story" key exists.
 */
package mobi.valremex.parsers;

import lg.OnlineUser;

import parsers.StoryParser;

import org.json.JSONObject;

import repository.StoryRepository;

public class OnlineUserParser extends StoryRepository<OnlineUser> {
    @Override
    public OnlineUser parse(JSONObject jSONObject) {
        StoryParser storyParser = new StoryParser();
        OnlineUser onlineUser = new OnlineUser();
        onlineUser.setUserId(jSONObject.optString("userId"));
        onlineUser.setDisplayName(jSONObject.optString("displayName"));
        onlineUser.setUsername(jSONObject.optString("username"));
        onlineUser.setPhotoUrl(jSONObject.optString("photoUrl"));
        onlineUser.setPhotoSquareUrl(jSONObject.optString("photoSquareUrl"));
        onlineUser.setInfoText(jSONObject.optString("infoText"));
        onlineUser.setAvailable(jSONObject.optBoolean("available"));
        onlineUser.setFanPoints(jSONObject.optInt("fan_points"));
        // StoryParser receives the whole user object rather than the "story" value; without the
        // key the story is set to null explicitly.
        if (jSONObject.has("story")) {
            onlineUser.setStory(storyParser.parse(jSONObject));
        } else {
            onlineUser.setStory(null);
        }
        return onlineUser;
    }
}
