/*
 * Sends story requests for a user through a warehouse and routes the replies. Delete requests are
 * sent silently and clear the cached profile data on any reply. Watch requests report to a
 * StoryWatchCallback with the server's flash message and error code.
 */
package app.story;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

import app.pagination.BaseWarehouse;
import app.user.CurrentUser;
import mobi.valremex.app.CoreApplication;

import org.json.JSONObject;

public abstract class StoryActions {

    public interface StoryWatchCallback {
        void onSuccess(String flash);
        void onError(String flash, int errorCode);
    }

    public static void deleteStory(BaseWarehouse warehouse, CurrentUser user) {
        String url = "story/delete/" + user.getEmail();
        // The reply body is not inspected; any response clears the profile provider.
        warehouse.sendSilentRequest(Request.Method.GET, url, null, (json, first, cached) -> onDeleteResponse((JSONObject) json, first, cached));
    }

    public static void watchStory(BaseWarehouse warehouse, CurrentUser user, final StoryWatchCallback callback) {
        String url = "story/watch/" + user.getEmail();

        HashMap params = new HashMap();
        // Sends the user's hidden state as "true" or "false".
        params.put("announcement", String.valueOf(user.isHidden()));
        // Request errors go to onWatchError and then to the callback with a null flash and code 0.
        warehouse.sendRequest(Request.Method.GET, url, params, (json, first, cached)
                        -> handleWatchResponse(callback, (JSONObject) json, first, cached),
                false, error -> {
                    onWatchError(error);
                    callback.onError(null, 0);
                });
    }

    public static void handleWatchResponse(StoryWatchCallback callback,
                                           JSONObject response, boolean isFirstPage, boolean isCached) {
        response.toString();

        // On success the flash defaults to an empty string. On failure it defaults to null and the
        // code to 0, which matches what the request-error path passes.
        if (response.optBoolean("success"))
            callback.onSuccess(response.optString("flash"));
        else
            callback.onError(response.optString("flash", null), response.optInt("code", 0));
    }

    public static void onDeleteResponse(JSONObject response, boolean isFirstPage, boolean isCached) {
        CoreApplication.getInstance().getProfileProvider().clear();
    }

    public static void onWatchError(VolleyError error) {
        String.valueOf(error);
    }
}
