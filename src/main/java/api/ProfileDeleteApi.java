/*
 * Sends a profile deletion request with caller-supplied parameters through
 * ApiClient2.getInstance(), using type 1. Success and error go to separate listeners.
 */
package api;

import com.android.volley.Response;

import java.util.Map;

import network.ApiRequests;
import network.ApiClient2;

public abstract class ProfileDeleteApi {

    public static void deleteProfile(Map<String,String> params,ApiRequests.ResponseListener responseListener,Response.ErrorListener errorListener){
        ApiClient2.getInstance().requestWithErrorListener(1, "valremex/profile/delete", params, responseListener, errorListener);
    }

}
