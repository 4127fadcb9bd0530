/*
 * Loads one response from the promotion-users endpoint into a list of users with stories and keeps
 * the VIP details sent with it. fetchPage requests the fixed endpoint through firstPageCallback.
 * That callback parses the "itemsList" array into the list behind the adapter and copies
 * "vipStatus" into the application's user authentication data. It also stores the amount fields
 * and the whitelist flag. An int position is held for callers through setPosition and getPosition.
 */
package lists;

import app.pagination.BaseWarehouse;
import app.support.ItemList;

import mobi.valremex.app.CoreApplication;

import repository.StoryRepository;

import network.ApiRequests.ResponseListener2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class VipPromotionUsersList extends BaseWarehouse {
    private String amountType;
    private final ItemList adapter;
    private String coinAmount;
    private final List items;
    private final StoryRepository parser;
    private int position;
    private String pointAmount;
    private boolean whitelisted;
    /**
     * Refreshes only the VIP status, the amounts and the whitelist flag. It does not touch the
     * item list.
     */
    private final ResponseListener2 nextPageCallback = new ResponseListener2<JSONObject>() {
        public void onResponse(JSONObject response, boolean isCached, boolean requiresAuth) {
            CoreApplication.getInstance().getUserAuthenticationData().putString("vipStatus", response.optString("vipStatus"));
            amountType = response.optString("amountType");
            pointAmount = response.optString("pointAmount");
            coinAmount = response.optString("coinAmount");
            whitelisted = response.optBoolean("is_whitelisted");
            onLoadFinished();
        }

        @Override
        public void onResult(Object response, boolean isCached, boolean requiresAuth) {
            onResponse((JSONObject) response, isCached, requiresAuth);
        }
    };
    private final ResponseListener2 firstPageCallback = new ResponseListener2<JSONObject>() {
        public void onResponse(JSONObject response, boolean isCached, boolean requiresAuth) {
            updatePage(items, response, "itemsList", parser, adapter, isCached, requiresAuth);
            CoreApplication.getInstance().getUserAuthenticationData().putString("vipStatus", response.optString("vipStatus"));
            amountType = response.optString("amountType");
            pointAmount = response.optString("pointAmount");
            coinAmount = response.optString("coinAmount");
            whitelisted = response.optBoolean("is_whitelisted");
            onLoadFinished();
        }

        @Override
        public void onResult(Object response, boolean isCached, boolean requiresAuth) {
            onResponse((JSONObject) response, isCached, requiresAuth);
        }
    };

    public VipPromotionUsersList(StoryRepository parser) {
        this.parser = parser;
        this.items = new ArrayList();
        this.adapter = ItemList.of(this.items);
    }

    @Override
    public void fetchPage(boolean forceRefresh) {
        // The forceRefresh argument is not passed on, so the request always goes out with false.
        requestCached(0, "videochat/faf_promotion_users_with_stories", new HashMap(), this.firstPageCallback, false);
    }

    @Override
    public boolean isInitialized2() {
        // True once at least one promoted user is loaded.
        return !items.isEmpty();
    }

    @Override
    public void destroy(int context) {
    }

    @Override
    public ItemList getAdBoard() {
        return this.adapter;
    }

    /**
     * Only stored here; no loading step reads it.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }

    public boolean isWhitelisted() {
        return this.whitelisted;
    }
}
