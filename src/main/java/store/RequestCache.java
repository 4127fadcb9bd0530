package store;

import java.util.HashMap;
import java.util.Map;

import gift.GiftExchangeHistory;

import parsers.GiftItemParser;
import parsers.ImageCountTextParser;

/**
 * Keeps one gift exchange history per user id until it is removed or cleared. Sent and received
 * gifts are image/count/text rows; the empty slots are gift items.
 */
public class RequestCache {
    public final Map<String, GiftExchangeHistory> histories = new HashMap<>();

    public GiftExchangeHistory getGiftExchangeHistory(String userId) {
        GiftExchangeHistory history = histories.get(userId);
        if (history == null) {
            history = new GiftExchangeHistory(userId, new ImageCountTextParser(), new GiftItemParser());
            histories.put(userId, history);
        }
        return history;
    }

    public void remove(String userId) {
        histories.remove(userId);
    }

    public void clear() {
        histories.clear();
    }
}
