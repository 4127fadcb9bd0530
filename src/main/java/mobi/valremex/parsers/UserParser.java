/*
 * Builds a UserProfile from JSON; when "userId" is missing or JSON null no setter runs and an
 * empty profile is returned, otherwise fields are read with empty, 0 or false defaults.
 */
package mobi.valremex.parsers;

import lg.UserProfile;

import org.json.JSONObject;

import repository.StoryRepository;

public class UserParser extends StoryRepository<UserProfile> {
    @Override
    public UserProfile parse(JSONObject jSONObject) {
        UserProfile user = new UserProfile();
        if (!jSONObject.isNull("userId")){
            user.setUserId(jSONObject.optString("userId"));
            user.setUsername(jSONObject.optString("username"));
            user.setPhotoUrl(jSONObject.optString("photoUrl"));
            user.setDisplayName(jSONObject.optString("displayName"));
            user.setAge(jSONObject.optInt("age"));
            user.setOnline(jSONObject.optBoolean("isOnline"));
            user.setPoints(jSONObject.optInt("points"));
        }
        return user;
    }
}
