/*
 * Builds each fan row by passing the JSON object to the UserProfile constructor.
 */
package parsers;

import app.user.UserProfile;

import org.json.JSONObject;

import repository.StoryRepository;

public class FanParser extends StoryRepository {
    @Override
    public UserProfile parse(JSONObject from) {
        return new UserProfile(from);
    }
}
