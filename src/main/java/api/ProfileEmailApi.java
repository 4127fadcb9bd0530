/*
 * Issues a change-email request with no parameters through the given client and hands the reply to
 * the listener.
 */
package api;

import network.ApiClient;
import network.ApiRequests;

public abstract class ProfileEmailApi {

    public static void changeEmail(ApiClient api, ApiRequests.ResponseListener responseListener) {
        api.request(0, "profile/change_email", null, responseListener);
    }
}
