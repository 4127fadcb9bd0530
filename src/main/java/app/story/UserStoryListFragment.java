/*
 * Loads one user's stories from "story/list_user/<userId>/" into the inherited items list.
 * fetchPage sends the first or refresh request, and refreshCallback replaces the page and reads
 * the story points, pagination cursor and profile photo. loadNextPage sends the cursor saved from
 * the previous response, and loadMoreCallback appends the results and stores the next cursor. Both
 * exposed ItemLists wrap the same items.
 */
package app.story;

import java.util.HashMap;

import com.android.volley.Request;

import mobi.valremex.app.CoreApplication;

import network.ApiRequests;
import repository.StoryRepository;
import app.support.ItemList;

import org.json.JSONObject;

public class UserStoryListFragment extends StoryListBase {

    public final StoryRepository storyRepository;
    public final String userId;
    public final ItemList pager;
    public final ItemList refreshPager;

    public UserStoryListFragment(StoryRepository storyRepository, String userId) {
        this.storyRepository = storyRepository;
        // pager and refreshPager both wrap items, so getAdBoard and getPageSource show the same
        // stories.
        this.pager = ItemList.of(items);
        this.refreshPager = ItemList.of(items);
        this.userId = userId;
    }

    @Override
    public ItemList getAdBoard() {
        return pager;
    }

    @Override
    public ItemList getPageSource() {
        return refreshPager;
    }

    /**
     * Cursor taken from the latest response and sent back by loadNextPage; it is null until the
     * first response, and optString stores "" when the key is missing.
     */
    public String paginationParams;
    public int storyPoints;
    public String profilePhotoUrl;

    public final ApiRequests.ResponseListener2<JSONObject> refreshCallback = new ApiRequests.ResponseListener2<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean isCache, boolean isImmediate) {
            // The fields are set before onLoadFinished, so anything it notifies already sees the
            // new points, cursor and photo URL.
            updatePage(items, response, "stories", storyRepository, pager, isCache, isImmediate);
            storyPoints = response.optInt("story_points");
            paginationParams = response.optString("pagination_params");
            profilePhotoUrl = response.optString("profile_photo_url");
            onLoadFinished();
        }
    };

    public final ApiRequests.ResponseListener2<JSONObject> loadMoreCallback = new ApiRequests.ResponseListener2<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean isCache, boolean isImmediate) {
            // Only the cursor changes on append; storyPoints and profilePhotoUrl keep the values
            // from the last refresh.
            appendPage(items, response, "stories", storyRepository, pager, isCache, isImmediate);
            paginationParams = response.optString("pagination_params");
            notifyWarehouseLoaded();
        }
    };

    @Override
    public void loadNextPage() {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("pagination_params", paginationParams);
        sendPageRequest(Request.Method.GET, "story/list_user/" + userId + "/", params, loadMoreCallback);
    }

    @Override
    public boolean isInitialized2() {
        // True once any story has loaded, so a user whose list came back empty never counts as
        // initialized.
        return !items.isEmpty();
    }

    @Override
    public void destroy(int position) {
        // Ignores position and removes this user's entry from the application event cache, which
        // is keyed by userId.
        CoreApplication.getInstance().getEventCache().remove(userId);
    }

    @Override
    public void fetchPage(boolean isRefresh) {
        sendRequest(Request.Method.GET, "story/list_user/"+userId+"/", null, refreshCallback, isRefresh);
    }
}
