/*
 * Keeps one FriendListProvider per user key, built on first request with type 2 and the shared
 * StoryRepository. Nothing in this class removes entries, so each one lives as long as the cache.
 */
package app.cache;

import java.util.HashMap;
import java.util.Map;

import repository.StoryRepository;
import app.social.FriendListProvider;

public class TagCache {

    public final Map entries;

    public final StoryRepository streamManager;

    public TagCache(StoryRepository streamManager) {
        this.entries = new HashMap();
        this.streamManager = streamManager;
    }

    public FriendListProvider forUser(String str) {
        FriendListProvider feedEntry = (FriendListProvider) this.entries.get(str);
        if (feedEntry != null) {
            return feedEntry;
        }
        FriendListProvider feedEntry2 = new FriendListProvider(str, 2, this.streamManager);
        this.entries.put(str, feedEntry2);
        return feedEntry2;
    }
}
