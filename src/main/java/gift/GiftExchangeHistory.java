/*
 * Fetches the gift exchange for the user id given at construction from the "gift/between/<id>"
 * endpoint through requestCached, and turns the JSON reply into sent, received and empty-state
 * gift lists, two totals and two placeholder texts. fetchPage starts the request; the listener
 * built in the constructor clears and refills every list, sets loaded and then calls
 * onLoadFinished. Callers should check isInitialized2 before reading the getters, because the
 * lists and counts stay empty until the first response. Sent and received entries are both built
 * by the factory passed as giftFactory, and empty entries by emptyFactory.
 */
package gift;

import app.pagination.BaseWarehouse;
import app.user.TitledCount;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.valremex.app.CoreApplication;
import mobi.valremex.pojos.GiftItem;

import org.json.JSONArray;
import org.json.JSONObject;

import repository.StoryRepository;
import network.ApiRequests;

public class GiftExchangeHistory extends BaseWarehouse {

    private final String userId;
    private final StoryRepository emptyGiftFactory;
    private final StoryRepository sentGiftFactory;
    /**
     * Holds TitledCount objects created from the "received_gifts" array; the same instance is kept
     * and refilled on each response.
     */
    private final List receivedGifts;
    private final List sentGifts;
    /**
     * Holds GiftItem objects built by emptyGiftFactory from "empty_sent_gifts".
     */
    private final List emptySentGifts;
    private String emptyReceivedGiftsText;
    private String emptySentGiftsText;
    private int sentCount;
    private int receivedCount;
    private boolean loaded;
    private final ApiRequests.ResponseListener2<JSONObject> listener;

    public GiftExchangeHistory(String id, StoryRepository giftFactory, StoryRepository emptyFactory) {
        this.listener = new ApiRequests.ResponseListener2<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, boolean z, boolean z2) {
                // Declared here but only used as the index of the empty-gifts loop further down.
                int i = 0;
                // Each list and total is reset before parsing so that a refetch replaces earlier
                // data instead of appending to it.
                GiftExchangeHistory.this.sentGifts.clear();
                GiftExchangeHistory.this.sentCount = 0;
                JSONArray sentArray = response.optJSONArray("sent_gifts");
                if (sentArray != null) {
                    for (int i3 = 0; i3 < sentArray.length(); i3++) {
                        JSONObject sentGift = sentArray.optJSONObject(i3);
                        // A missing "count" adds 0, so entries with counts 2, absent and 3 give
                        // sentCount 5.
                        GiftExchangeHistory.this.sentCount += sentGift.optInt("count", 0);
                        // The factory result is cast, so it must return a TitledCount or the cast
                        // throws ClassCastException.
                        GiftExchangeHistory.this.sentGifts.add((TitledCount) GiftExchangeHistory.this.sentGiftFactory.create(sentGift));
                    }
                }
                GiftExchangeHistory.this.receivedGifts.clear();
                GiftExchangeHistory.this.receivedCount = 0;
                JSONArray receivedArray = response.optJSONArray("received_gifts");
                // When the key is absent the list stays empty and receivedCount stays 0.
                if (receivedArray != null) {
                    for (int i4 = 0; i4 < receivedArray.length(); i4++) {
                        JSONObject receivedGift = receivedArray.optJSONObject(i4);
                        GiftExchangeHistory.this.receivedCount += receivedGift.optInt("count", 0);
                        GiftExchangeHistory.this.receivedGifts.add((TitledCount) GiftExchangeHistory.this.sentGiftFactory.create(receivedGift));
                    }
                }
                GiftExchangeHistory.this.emptySentGifts.clear();
                JSONArray emptyArray = response.optJSONArray("empty_sent_gifts");
                if (emptyArray != null) {
                    while (i < emptyArray.length()) {
                        JSONObject emptyGift = emptyArray.optJSONObject(i);
                        GiftExchangeHistory.this.emptySentGifts.add((GiftItem) GiftExchangeHistory.this.emptyGiftFactory.create(emptyGift));
                        i++;
                    }
                }
                // optString yields an empty string when the key is missing.
                emptyReceivedGiftsText = response.optString("empty_received_gifts_text");
                emptySentGiftsText = response.optString("empty_sent_gifts_text");
                // Set only after all three arrays are parsed, so isInitialized2 turns true with
                // complete data.
                GiftExchangeHistory.this.loaded = true;
                onLoadFinished();
            }
        };
        this.userId = id;
        this.sentGiftFactory = giftFactory;
        this.receivedGifts = new ArrayList();
        this.sentGifts = new ArrayList();
        this.emptySentGifts = new ArrayList();
        this.emptyGiftFactory = emptyFactory;
        this.emptyReceivedGiftsText = "";
        this.emptySentGiftsText = "";
        this.receivedCount = 0;
        this.sentCount = 0;
    }

    @Override
    public boolean isInitialized2() {
        return this.loaded;
    }

    @Override
    public void destroy(int i) {
        // Removes the cached response stored under userId; the int argument is not used.
        CoreApplication.getInstance().getRequestCache().remove(this.userId);
    }

    @Override
    public void fetchPage(boolean z) {
        // Locale.ENGLISH keeps the path formatting independent of the device locale; the boolean
        // is passed through to requestCached unchanged.
        requestCached(0, String.format(Locale.ENGLISH, "gift/between/%s", new Object[]{this.userId}), null, this.listener, z);
    }

    public String getEmptyReceivedGiftsText() {
        return this.emptyReceivedGiftsText;
    }

    public List getReceivedGifts() {
        return this.receivedGifts;
    }

    public int getReceivedCount() {
        return this.receivedCount;
    }

}
