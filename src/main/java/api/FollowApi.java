/*
 * Toggles whether the user follows a Followable. sendFollow picks the follow or unfollow URL from
 * the current state. In non-sync mode it flips the state and reports success before the request,
 * and handleResponse flips it back if the reply is a failure. In sync mode the state changes only
 * after a successful reply. updateFollowState is the single toggle used in every case.
 */
package api;

import org.json.JSONObject;

import contract.Followable;
import contract.MessageTarget;
import network.ApiClient;

public abstract class FollowApi {

    public static void handleResponse(final boolean isSyncRequest, final Followable followable, final FollowCallback callback, final JSONObject response, final boolean isFromCache, final boolean isProactive) {
        // The server may signal success as the int 1 or the boolean true. Any other value,
        // including a missing key, counts as failure.
        if (response.optInt("success") != 1 && !response.optBoolean("success")) {
            if (!isSyncRequest) {
                // Undo the state change made before the request was sent.
                updateFollowState(followable, true);
            }
            // The fallback is null, so onError may receive a null message when there is no "flash"
            // field.
            callback.onError(response.optString("flash", null));
        } else if (isSyncRequest) {
            updateFollowState(followable, false);
            callback.onSuccess(response.optString("flash"));
        }
    }

    /**
     * Flips the follow state and moves the follower count by one in the same direction, so a
     * second call restores both. For example, following with 10 followers becomes not following
     * with 9.
     */
    public static void updateFollowState(Followable followable, boolean revert) {
        if (followable.isFollowing()) {
            followable.setFollowing(false);
            followable.setFollowersCount(followable.getFollowersCount() - 1);
            return;
        }
        followable.setFollowing(true);
        followable.setFollowersCount(followable.getFollowersCount() + 1);
    }

    public static void sendFollow(ApiClient api, final Followable followable, final boolean isSyncRequest, final FollowCallback callback) {
        // The URL is chosen from the state before any toggle. The followable must also be a
        // MessageTarget, or the cast throws.
        String url = followable.isFollowing()
                ? "valremex/follow/unfollow/" + ((MessageTarget) followable).getUserId()
                : "valremex/follow/follow/" + ((MessageTarget) followable).getUserId();
        if (!isSyncRequest) {
            // Show the new state right away, without waiting for the server.
            updateFollowState(followable, false);
            callback.onSuccess(null);
        }
        // The request uses type 0 with no parameters. The response object is cast to JSONObject
        // before handling.
        api.request(0, url, null, (response, isFromCache, isProactive) ->
                handleResponse(isSyncRequest, followable, callback, (JSONObject) response, isFromCache, isProactive));
    }

    public interface FollowCallback {
        void onSuccess(String str);

        void onError(String str);
    }
}
