/*
 * Builds each row by passing the JSON object to the Conversation constructor.
 */
package parsers;

import app.user.Conversation;

import org.json.JSONObject;

import repository.StoryRepository;

public class SimpleObjectParser extends StoryRepository {
    @Override
    public Conversation parse(JSONObject from) {
        return new Conversation(from);
    }
}
