/*
 * Keeps one FriendListProvider per user key in a map. On the first request for a key it builds one
 * with type 0 and the shared StoryRepository, and later requests return the stored instance. After
 * clear empties the map, the next request builds a fresh provider.
 */
package app.cache;

import java.util.HashMap;
import java.util.Map;

import repository.StoryRepository;
import app.social.FriendListProvider;

public class MessageCache {

    public final Map entries;

    public final StoryRepository streamManager;

    public MessageCache(StoryRepository streamManager) {
        this.entries = new HashMap();
        this.streamManager = streamManager;
    }

    public FriendListProvider forUser(String str) {
        FriendListProvider feedEntry = (FriendListProvider) this.entries.get(str);
        if (feedEntry != null) {
            return feedEntry;
        }
        FriendListProvider feedEntry2 = new FriendListProvider(str, 0, this.streamManager);
        this.entries.put(str, feedEntry2);
        return feedEntry2;
    }

    public void clear() {
        this.entries.clear();
    }
}
