/*
 * Holds the paged list of blocked users. fetchPage asks for page 0, possibly from cache, and
 * loadNextPage asks for the page that getNextPage names. The "users" rows of each answer are
 * parsed into UserProfile objects kept in items. The first-page answer goes through updatePage and
 * onLoadFinished, and later answers go through appendPage and notifyWarehouseLoaded.
 */
package warehouse;

import java.util.ArrayList;
import java.util.List;

import app.pagination.PaginatedWarehouse;
import app.support.ItemList;
import app.user.UserProfile;

import network.ApiRequests;

import org.json.JSONObject;

import repository.StoryRepository;

/**
 * The signed-in user's blocked users, paged from "valremex/blocked_users/<page>" (answer: "users"
 * rows of UserProfile keys, "next_page", "page_size").
 */
public class BlockedUsersWarehouse extends PaginatedWarehouse {
    public final List items = new ArrayList();
    public final ItemList itemList = ItemList.of(items);
    public final StoryRepository<UserProfile> parser = new StoryRepository<UserProfile>() {
        @Override
        public UserProfile parse(JSONObject json) {
            return new UserProfile(json);
        }
    };
    public boolean loaded;

    public final ApiRequests.ResponseListener2<JSONObject> firstPageCallback = (json, fromCache, unchanged) -> {
        // Set before the page is applied, so isInitialized2 reports true from the first answer on,
        // whether it came from cache or not.
        loaded = true;
        updatePage(items, json, "users", parser, itemList, fromCache, unchanged);
        onLoadFinished();
    };

    public final ApiRequests.ResponseListener2<JSONObject> nextPageCallback = (json, fromCache, unchanged) -> {
        appendPage(items, json, "users", parser, itemList, fromCache, unchanged);
        notifyWarehouseLoaded();
    };

    public ItemList getItems() {
        return itemList;
    }

    @Override
    public ItemList getAdBoard() {
        return itemList;
    }

    @Override
    public boolean isInitialized2() {
        return loaded;
    }

    @Override
    public void fetchPage(boolean useCache) {
        requestCached(0, "valremex/blocked_users/0", null, firstPageCallback, useCache);
    }

    @Override
    public void loadNextPage() {
        requestSimple(0, "valremex/blocked_users/" + getNextPage(), null, nextPageCallback);
    }

    @Override
    public void destroy(int referenceHash) {
    }
}
