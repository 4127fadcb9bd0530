/*
 * Keeps a paged list of recent video-chat calls, filtered as All, Missed or Matches, and can drop
 * a callee after a server reply. The constructor fixes the URL once. fetchPage and loadNextPage
 * drive firstPageCallback and nextPageCallback, which both parse the "data" array into the list
 * behind the adapter. The same callbacks refresh the pagination token, the whitelist flag and the
 * information text from each response. onFlashResponse, reached through responseCallback, shows
 * the server's message and, on success, removes the matching callee with removeCallee, which then
 * reloads.
 */
package lists;

import app.pagination.PaginatedWarehouse;
import app.support.ItemList;

import lg.FeedItem;

import repository.StoryRepository;

import network.ApiRequests.ResponseListener2;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RecentCallsList extends PaginatedWarehouse {
    private final ItemList adapter;
    private final List items;
    private String paginationParams;
    private final StoryRepository parser;
    private boolean isWhitelisted;
    /**
     * The URL is final, so the call type can only be chosen at construction.
     */
    private final String url;
    /**
     * Holds an empty string when the response lacks the key, because of the default passed to
     * optString.
     */
    private String informationText;
    /**
     * Later pages are appended, and each page overwrites the whitelist flag and text with the
     * values from the newest response.
     */
    private final ResponseListener2 nextPageCallback = new ResponseListener2<JSONObject>() {
        public void onResponse(JSONObject response, boolean isCached, boolean requiresAuth) {
            appendPage(items, response, "data", parser, adapter, isCached, requiresAuth);
            paginationParams = response.optString("pagination_params");
            isWhitelisted = response.optBoolean("is_whitelisted");
            informationText = response.optString("information_text", "");
            notifyWarehouseLoaded();
        }

        @Override
        public void onResult(Object response, boolean isCached, boolean requiresAuth) {
            onResponse((JSONObject) response, isCached, requiresAuth);
        }
    };
    private final ResponseListener2 firstPageCallback = new ResponseListener2<JSONObject>() {
        public void onResponse(JSONObject response, boolean isCached, boolean requiresAuth) {
            updatePage(items, response, "data", parser, adapter, isCached, requiresAuth);
            paginationParams = response.optString("pagination_params");
            isWhitelisted = response.optBoolean("is_whitelisted");
            informationText = response.optString("information_text", "");
            onLoadFinished();
        }

        @Override
        public void onResult(Object response, boolean isCached, boolean requiresAuth) {
            onResponse((JSONObject) response, isCached, requiresAuth);
        }
    };

    /**
     * Casts the response to JSONObject and hands it to onFlashResponse.
     */
    private final ResponseListener2 responseCallback = (response, isCached, requiresAuth) -> onFlashResponse((JSONObject) response, isCached, requiresAuth);

    public RecentCallsList(Context context, int type, StoryRepository parser) {
        this.parser = parser;
        items = new ArrayList<>();
        Uri.Builder recentCalls = new Uri.Builder().path("videochat/recent_calls");
        // Example: type 2 requests "videochat/recent_calls?type=Matches". Type 0, or any value
        // other than 1 or 2, gives All.
        switch (type) {
            case 1:
                recentCalls.appendQueryParameter("type", "Missed");
                break;
            case 2:
                recentCalls.appendQueryParameter("type", "Matches");
                break;
            default:
                recentCalls.appendQueryParameter("type", "All");
                break;
        }
        this.url = recentCalls.toString();
        new StringBuilder().append("Constructor: mUrl:").append(this.url);

        adapter = ItemList.of(this.items);
    }

    @Override
    public boolean isInitialized2() {
        // True once at least one call entry is loaded.
        return !isEmpty();
    }

    @Override
    public void fetchPage(boolean forceRefresh) {
        Map<String, String> params = new HashMap();
        requestCached(0, this.url, params, this.firstPageCallback, forceRefresh);
    }

    @Override
    public void loadNextPage() {
        Map<String, String> params = new HashMap();
        params.put("pagination_params", this.paginationParams);
        // Before any first-page response the token is still null.
        requestSimple(0, this.url, params, this.nextPageCallback);
    }

    private void onFlashResponse(JSONObject response, boolean isCached, boolean requiresAuth) {
        // A missing or null "flash" shows a fixed string resource instead. When "flash" is present
        // but "success" is false, nothing happens.
        if (response.isNull("flash")) {
            showToastRes(2132017374);
        } else if (response.optBoolean("success")) {
            showToast(response.optString("flash"));
            // The callee id arrives as an int. A missing id becomes 0, which is then looked up as
            // "0".
            removeCallee(String.valueOf(response.optInt("calleeId")));
        }
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    /**
     * Ids are compared as strings, so the numeric "calleeId" from the response is turned into text
     * first. Every item must be a FeedItem or the cast fails.
     */
    public void removeCallee(String calleeId) {
        // Only the first matching entry is removed. If no id matches, the list stays as it is and
        // no reload happens.
        for (int i = 0; i < this.items.size(); i = i + 1) {
            if (String.valueOf(((FeedItem) this.items.get(i)).getUserId()).equals(calleeId)) {
                this.items.remove(i);
                // Listeners learn of the removal before reload asks the server for a fresh copy.
                notifyDataChanged();
                reload();
                return;
            }
        }
    }

    public boolean isWhitelisted() {
        return this.isWhitelisted;
    }

    public String getInformationText() {
        return this.informationText;
    }

    @Override
    public void destroy(int context) {
    }

    @Override
    public ItemList getAdBoard() {
        return this.adapter;
    }
}
