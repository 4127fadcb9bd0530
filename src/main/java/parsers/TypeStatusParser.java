/*
 * Reads type and status into a KeyValuePair, with status as the key and type as the value.
 */
package parsers;

import app.user.KeyValuePair;

import org.json.JSONObject;

import repository.StoryRepository;

public class TypeStatusParser extends StoryRepository {
    @Override
    public KeyValuePair parse(JSONObject from) {
        KeyValuePair keyValuePair = new KeyValuePair();
        keyValuePair.setValue(from.optString("type"));
        keyValuePair.setKey(from.optString("status"));
        return keyValuePair;
    }
}
