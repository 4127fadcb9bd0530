/*
 * Turns any JSON object into a new, empty FullUser and ignores its content.
 */
package parsers;

import app.user.FullUser;

import org.json.JSONObject;

import repository.StoryRepository;

public class EmptyParser extends StoryRepository {
    @Override
    public FullUser parse(JSONObject from) {
        return new FullUser();
    }
}
