/*
 * Issues a message compose request for a target user through one static ApiClient2, which is reset
 * before every call.
 */
package api;

import com.android.volley.Response;

import contract.MessageTarget;
import network.ApiRequests;
import network.ApiClient2;

public abstract class MessageComposeApi {

    /**
     * One instance for the whole class, shared by every compose call.
     */
    public static final ApiClient2 api = new ApiClient2();

    public static void compose(MessageTarget target, ApiRequests.ResponseListener success, Response.ErrorListener error) {
        resetApi();
        String target2 = "msg/compose/" + target.getUserId();
        api.requestWithErrorListener(0, target2, null, success, error);
    }

    public static void resetApi() {
        api.reset();
    }
}
