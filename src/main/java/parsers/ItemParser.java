/*
 * Builds each row by passing the JSON object to the UserSummary constructor.
 */
package parsers;

import app.user.UserSummary;

import org.json.JSONObject;

import repository.StoryRepository;

public class ItemParser extends StoryRepository {
    @Override
    public UserSummary parse(JSONObject from) {
        return new UserSummary(from);
    }
}
