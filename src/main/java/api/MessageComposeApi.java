package api;

import com.android.volley.Response;

import model.MessageTarget;
import network.ApiRequests;
import network.VolleyApiClient;

public abstract class MessageComposeApi {

    /**
     * One client shared by all callers. compose resets it before every request.
     */
    public static final VolleyApiClient api = new VolleyApiClient();

    public static void compose(MessageTarget target, ApiRequests.ResponseListener success, Response.ErrorListener error) {
        resetApi();
        String target2 = "msg/compose/" + target.getId();
        api.requestWithErrorListener(0, target2, null, success, error);
    }

    public static void resetApi() {
        api.reset();
    }
}
