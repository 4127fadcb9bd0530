/*
 * Builds each row by passing the JSON object to the Photo constructor.
 */
package parsers;

import app.user.Photo;

import org.json.JSONObject;

import repository.StoryRepository;

public class ObjectParser extends StoryRepository {
    @Override
    public Photo parse(JSONObject from) {
        return new Photo(from);
    }
}
