/*
 * Keeps a paged list of fan entries loaded from the myfans endpoint, filtered by a daily, weekly
 * or monthly period and by an online-only flag. The constructor builds the request URL from those
 * two settings. fetchPage loads the first page through firstPageCallback, and loadNextPage sends
 * the stored pagination token through nextPageCallback. Both callbacks parse the "items" array
 * with the given parser into the shared list behind the adapter, then save the next token.
 * Changing the online flag rebuilds the URL, and setOnlyOnline also reloads.
 */
package lists;

import app.pagination.PaginatedWarehouse;
import app.support.ItemList;

import repository.StoryRepository;

import network.ApiRequests.ResponseListener2;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyFansList extends PaginatedWarehouse {
    private final ItemList adapter;
    private final List items;
    private final StoryRepository parser;
    /**
     * Token from the last response, sent back as "pagination_params" to get the following page. It
     * is null until the first response and empty when a response has no such key.
     */
    private String paginationParams;
    private final int type;
    String url;
    /**
     * Handles later pages: rows go through appendPage into the existing list, and listeners are
     * told through notifyWarehouseLoaded.
     */
    private final ResponseListener2 nextPageCallback = new ResponseListener2<JSONObject>() {
        public void onResponse(JSONObject response, boolean isCached, boolean requiresAuth) {
            appendPage(MyFansList.this.items, response, "items", MyFansList.this.parser, MyFansList.this.adapter, isCached, requiresAuth);
            MyFansList.this.paginationParams = response.optString("pagination_params");
            notifyWarehouseLoaded();
        }

        @Override
        public void onResult(Object response, boolean isCached, boolean requiresAuth) {
            onResponse((JSONObject) response, isCached, requiresAuth);
        }
    };
    /**
     * Handles the first page through updatePage and ends the load with onLoadFinished.
     */
    private final ResponseListener2 firstPageCallback = new ResponseListener2<JSONObject>() {
        public void onResponse(JSONObject response, boolean isCached, boolean requiresAuth) {
            MyFansList.this.updatePage(MyFansList.this.items, response, "items", MyFansList.this.parser, MyFansList.this.adapter, isCached, requiresAuth);
            MyFansList.this.paginationParams = response.optString("pagination_params");
            onLoadFinished();
        }

        @Override
        public void onResult(Object response, boolean isCached, boolean requiresAuth) {
            onResponse((JSONObject) response, isCached, requiresAuth);
        }
    };
    private boolean onlineOnly;

    public MyFansList(Context context, int type, boolean onlineOnly, StoryRepository parser) {
        this.parser = parser;
        this.items = new ArrayList();
        this.type = type;
        this.adapter = ItemList.of(this.items);
        this.onlineOnly = onlineOnly;
        buildUrl();
    }

    @Override
    public boolean isInitialized2() {
        // True once the list holds at least one parsed entry.
        return !hasNoItems();
    }

    @Override
    public void fetchPage(boolean forceRefresh) {
        Map<String, String> params = new HashMap();
        // Sends no extra parameters, because both filters already sit in the URL's query.
        requestCached(0, this.url, params, this.firstPageCallback, forceRefresh);
    }

    @Override
    public void loadNextPage() {
        Map<String, String> params = new HashMap();
        // Must follow a first-page response, otherwise the token sent is still null.
        params.put("pagination_params", this.paginationParams);
        requestSimple(0, this.url, params, this.nextPageCallback);
    }

    /**
     * Example: type 1 with onlineOnly true gives "valremex/myfans?type=weekly&only_onlines=true".
     * Any type other than 0 or 1 falls back to monthly.
     */
    public final void buildUrl() {
        Uri.Builder myfans = new Uri.Builder().path("valremex/myfans");
        switch (this.type) {
            case 0:
                myfans.appendQueryParameter("type", "daily");
                break;
            case 1:
                myfans.appendQueryParameter("type", "weekly");
                break;
            default:
                myfans.appendQueryParameter("type", "monthly");
                break;
        }
        myfans.appendQueryParameter("only_onlines", String.valueOf(this.onlineOnly));
        this.url = myfans.toString();
        new StringBuilder().append("Constructor: mUrl:").append(this.url);
    }

    /**
     * Rebuilds the URL without reloading, so the current items stay until the next fetch.
     */
    public void resetOnlineFilter() {
        this.onlineOnly = false;
        buildUrl();
    }

    public void setOnlyOnline(boolean onlyOnline) {
        // An unchanged value returns early, so repeated calls with the same flag trigger no extra
        // reloads.
        if (onlyOnline != this.onlineOnly) {
            this.onlineOnly = onlyOnline;
            buildUrl();
            reload();
        }
    }

    public boolean hasNoItems() {
        return this.items.isEmpty();
    }

    @Override
    public void destroy(int context) {
    }

    @Override
    public ItemList getAdBoard() {
        return this.adapter;
    }
}
