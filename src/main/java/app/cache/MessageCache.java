package app.cache;

import java.util.HashMap;
import java.util.Map;

import app.data.StoryRepository;
import app.social.FeedEntry;

public class MessageCache {

    public final Map entries;

    public final StoryRepository streamManager;

    public MessageCache(StoryRepository streamManager) {
        this.entries = new HashMap();
        this.streamManager = streamManager;
    }

    /**
     * The first lookup of a key builds a FeedEntry of kind 0 and keeps it, so later calls share
     * that instance until clear().
     */
    public FeedEntry getEntry(String str) {
        FeedEntry feedEntry = (FeedEntry) this.entries.get(str);
        if (feedEntry != null) {
            return feedEntry;
        }
        FeedEntry feedEntry2 = new FeedEntry(str, 0, this.streamManager);
        this.entries.put(str, feedEntry2);
        return feedEntry2;
    }

    public void clear() {
        this.entries.clear();
    }
}
