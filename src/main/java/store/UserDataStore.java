package store;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory values kept for the signed-in user; cleared on logout and when the points screen
 * goes away.
 */
public class UserDataStore {
    public final Map<String, Object> values = new HashMap<>();

    public void clear() {
        values.clear();
    }
}
