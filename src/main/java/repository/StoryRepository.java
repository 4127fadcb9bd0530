package repository;

import org.json.JSONObject;

/**
 * Base of the JSON parsers: turns one JSON object of a server answer into the app's item.
 */
public abstract class StoryRepository<T> {

    public abstract T parse(JSONObject json);

    /**
     * Same as parse; the factory name some callers use.
     */
    public T create(JSONObject json) {
        return parse(json);
    }
}
