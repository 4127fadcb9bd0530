package follow;

import api.FollowApi;
import contract.Followable;
import contract.MessageTarget;
import network.ApiClient;

/**
 * Follow / unfollow of a user, reporting the updated user id or the failure message.
 */
public abstract class FollowService {

    public interface FollowCallback {
        void onUpdated(String userId);

        void onFailed(String message);
    }

    /**
     * Toggles the user's follow state through FollowApi; see FollowApi.sendFollow for when the
     * state changes.
     */
    public static void follow(ApiClient client, Followable user, boolean isSyncRequest, FollowCallback callback) {
        final String userId = user instanceof MessageTarget ? ((MessageTarget) user).getUserId() : null;
        FollowApi.sendFollow(client, user, isSyncRequest, new FollowApi.FollowCallback() {
            @Override
            public void onSuccess(String message) {
                callback.onUpdated(userId);
            }

            @Override
            public void onError(String message) {
                callback.onFailed(message);
            }
        });
    }
}
