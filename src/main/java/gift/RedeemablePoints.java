/*
 * Loads the redeemable gifts and point balances from "/userpoints/redeemable_gifts/" through
 * requestCached. The listener hands the "gifts" array to updatePage together with the item list,
 * the repository and the adapter, then stores the point totals, the more-info image, title and
 * texts, and a redirect URL before calling onLoadFinished. getAdBoard exposes the adapter built
 * over the same items list.
 */
package gift;

import app.pagination.BaseWarehouse;
import app.support.ItemList;

import java.util.ArrayList;

import mobi.valremex.app.CoreApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import repository.StoryRepository;
import network.ApiRequests;

public class RedeemablePoints extends BaseWarehouse {

    private final StoryRepository client;
    private final ArrayList items;
    private final ItemList itemAdapter;
    private int points;
    private int remainingPoints;
    private int giftPoints;
    private int storyPoints;
    private int videoChatPoints;
    private String moreInfoImage;
    private String moreInfoTitle;
    /**
     * Stays null until the first response, then is replaced with a new list on every response.
     */
    private ArrayList moreInfoTexts;
    private String forceRedirectUrl;
    private final ApiRequests.ResponseListener2<JSONObject> listener;

    public RedeemablePoints(StoryRepository client2) {
        this.listener = new ApiRequests.ResponseListener2<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, boolean z, boolean z2) {
                updatePage(items, response, "gifts", client, itemAdapter, z, z2);
                // optInt yields 0 for any missing point field.
                points = response.optInt("points");
                giftPoints = response.optInt("gift_points");
                storyPoints = response.optInt("story_points");
                videoChatPoints = response.optInt("video_chat_points");
                remainingPoints = response.optInt("remaining_points");
                moreInfoImage = response.optString("moreInfoImage");
                moreInfoTitle = response.optString("moreInfoTitle");
                JSONArray textArray = response.optJSONArray("moreInfoTextList");
                moreInfoTexts = new ArrayList();
                if (textArray != null) {
                    for (int i = 0; i < textArray.length(); i++) {
                        try {
                            // An element that cannot be read is logged and skipped, so the list
                            // can be shorter than the JSON array.
                            moreInfoTexts.add(textArray.get(i).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Defaults to an empty string when the key is absent.
                forceRedirectUrl = response.optString("force_redirect_url", "");
                onLoadFinished();
            }
        };
        this.client = client2;
        this.items = new ArrayList();
        // The adapter wraps the same list object that updatePage fills.
        this.itemAdapter = ItemList.of(this.items);
        this.points = 0;
    }

    @Override
    public ItemList getAdBoard() {
        return this.itemAdapter;
    }

    @Override
    public void destroy(int i) {
        // Clears the user data store; the int argument is not used.
        CoreApplication.getInstance().getUserDataStore().clear();
    }

    @Override
    public void fetchPage(boolean z) {
        requestCached(0, "/userpoints/redeemable_gifts/", null, this.listener, z);
    }

    @Override
    public boolean isInitialized2() {
        // Reports loaded only when at least one gift item is present, so a response with no gifts
        // still reads as not initialized.
        return !this.items.isEmpty();
    }

}
