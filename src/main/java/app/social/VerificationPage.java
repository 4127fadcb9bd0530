/*
 * Fetches the verification-status item list from one fixed endpoint. Each reply replaces the list
 * and stores the reply's page and button titles, which the getters return. The titles stay null
 * until the first reply.
 */
package app.social;

import repository.StoryRepository;
import network.ApiRequests;
import app.pagination.BaseWarehouse;
import app.support.ItemList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class VerificationPage extends BaseWarehouse {
    public final List items;
    public final StoryRepository user;
    public final ItemList adapter;
    public String pageTitle;
    public String buttonTitle;


    public VerificationPage(StoryRepository user) {
        this.user = user;

        this.items = new ArrayList();

        this.adapter = ItemList.of(this.items);
    }

    @Override
    public void fetchPage(boolean ignoreCache) {
        String url = "valremex/profile/verification_status";
        HashMap params = new HashMap<String, String>();
        // The params map is empty, and ignoreCache is not passed on: the request always uses
        // false.
        requestCached(0, url, params, loadCallback, false);
    }

    public final ApiRequests.ResponseListener2<JSONObject> loadCallback = new ApiRequests.ResponseListener2<JSONObject>() {
        @Override
        public void onResponse(JSONObject json, boolean isCache, boolean isRefresh) {
            updatePage(items, json, "items", user, adapter, isCache, isRefresh);
            // optString gives an empty string for an absent key, so after any reply neither title
            // is null.
            pageTitle = json.optString("pageTitle");
            buttonTitle = json.optString("buttonTitle");
            onLoadFinished();
        }
    };

    @Override
    public void destroy(int id) {
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    @Override
    public ItemList getAdBoard() {
        return this.adapter;
    }


    @Override
    public boolean isInitialized2() {
        // Always false, whatever items have been loaded.
        return false;
    }

}
