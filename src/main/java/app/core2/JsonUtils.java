/*
 * Flattens a JSON object's top-level entries into a key-to-string map, converting non-string
 * values to text; null input yields an empty map.
 */
package app.core2;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class JsonUtils {

    public static HashMap toStringMap(JSONObject json) {
        HashMap map = new HashMap();
        if (json == null)
            return map;

        for (Iterator it = json.keys(); it.hasNext(); ) {
            String key = (String) it.next();

            map.put(key, json.optString(key));
        }

        return map;
    }
}
