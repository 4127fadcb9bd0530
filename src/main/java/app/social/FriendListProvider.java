/*
 * Loads and holds a paged list of users for a profile's follow screens and lets each row follow or
 * unfollow. fetchPage asks for page 0 through the cache-aware request and firstPageCallback fills
 * items. loadNextPage asks for the page number from getNextPage, and nextPageCallback adds to the
 * same items and itemList, which also serves as the ad board. Follow changes edit a row's
 * UserSummary in place and notify its position.
 */
package app.social;

import java.util.ArrayList;
import java.util.List;

import app.pagination.PaginatedWarehouse;
import app.support.ItemList;
import app.user.UserSummary;

import mobi.valremex.R;

import network.ApiRequests;

import org.json.JSONObject;

import repository.StoryRepository;

/**
 * One user's followers (kind 0), following (kind 1) or friends (kind 2), paged from
 * "valremex/follow/<followers|following|friends>/<userId>/<page>" (answer: "users" rows,
 * "next_page", "page_size", "show_fan_points"). Follow buttons toggle a row at once and undo it
 * when the server refuses.
 */
public class FriendListProvider extends PaginatedWarehouse {
    public static final int KIND_FOLLOWERS = 0;
    public static final int KIND_FOLLOWING = 1;
    public static final int KIND_FRIENDS = 2;

    public final String userId;
    public final int kind;
    public StoryRepository parser;
    public final List items = new ArrayList();
    public final ItemList itemList = ItemList.of(items);
    public boolean loaded;
    public boolean showFanPoints;

    public final ApiRequests.ResponseListener2<JSONObject> firstPageCallback = (json, fromCache, unchanged) -> {
        // Marks the list loaded, which isInitialized2 reports, and reads the fan point flag before
        // the page is applied and before onLoadFinished runs.
        loaded = true;
        showFanPoints = json.optBoolean("show_fan_points");
        updatePage(items, json, "users", parser, itemList, fromCache, unchanged);
        onLoadFinished();
    };

    public final ApiRequests.ResponseListener2<JSONObject> nextPageCallback = (json, fromCache, unchanged) -> {
        appendPage(items, json, "users", parser, itemList, fromCache, unchanged);
        notifyWarehouseLoaded();
    };

    public FriendListProvider(String userId, int kind, StoryRepository parser) {
        this.userId = userId;
        this.kind = kind;
        this.parser = parser;
    }

    public String getUrl() {
        // Any kind other than 0 or 1 selects "friends". For example, kind 1 with userId "42" gives
        // "valremex/follow/following/42/", and fetchPage appends page "0".
        String list = kind == KIND_FOLLOWERS ? "followers" : kind == KIND_FOLLOWING ? "following" : "friends";
        return "valremex/follow/" + list + "/" + userId + "/";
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
        requestCached(0, getUrl() + "0", null, firstPageCallback, useCache);
    }

    @Override
    public void loadNextPage() {
        requestSimple(0, getUrl() + getNextPage(), null, nextPageCallback);
    }

    @Override
    public void destroy(int referenceHash) {
    }

    public boolean shouldShowFanPoints() {
        return showFanPoints;
    }

    public int getEmptyImageRes() {
        return R.drawable.ic_empty_profile_medium;
    }

    public int getEmptyMessageRes() {
        return kind == KIND_FOLLOWERS ? R.string.empty_screen_followers : R.string.empty_screen_following;
    }

    /**
     * Follows or unfollows the row's user: the row changes at once and changes back when the
     * server does not answer with success. sync waits for the answer before changing the row.
     */
    public void updateFollowState(final int position, final boolean sync) {
        final UserSummary user = (UserSummary) items.get(position);
        // The request goes the opposite way of the row's current state.
        final boolean follow = !user.isFollowing();
        if (!sync) {
            toggle(user, position);
        }
        requestSimple(0, (follow ? "valremex/follow/follow/" : "valremex/follow/unfollow/") + user.getUserId(), null,
                (ApiRequests.ResponseListener2<JSONObject>) (json, fromCache, unchanged) -> {
                    // Success is accepted either as the number 1 or as the boolean true.
                    boolean success = json.optInt("success") == 1 || json.optBoolean("success");
                    // Traced: without sync the row was already toggled, so only a failure (false
                    // == false) toggles it back. With sync, a success toggles it now and a failure
                    // leaves it as it was.
                    if (success == sync) {
                        toggle(user, position);
                    }
                    if (!success) {
                        // The server's "flash" text, or null when absent, goes to showToast.
                        showToast(json.optString("flash", null));
                    }
                });
    }

    private void toggle(UserSummary user, int position) {
        boolean following = !user.isFollowing();
        user.setFollowing(following);
        // The follower count moves with the state, e.g. a row at 10 followers becomes 11 on follow
        // and goes back to 10 if the change is undone.
        user.setFollowersCount(user.getFollowersCount() + (following ? 1 : -1));
        notifyItemUpdated(position);
    }
}
