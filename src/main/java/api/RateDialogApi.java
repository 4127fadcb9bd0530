/*
 * Sends the outcome of a rating dialog through ApiClient2.getInstance(). The reply is routed to
 * onRatingResult and a failure to onRatingError.
 */
package api;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import network.ApiClient2;

public abstract class RateDialogApi {

    public static void submitRating(String result, int star, String type) {
        // The capacity of 3 matches the three entries. star is sent as its decimal string, so 4
        // becomes "4".
        Map<String, String> params = new HashMap<>(3);
        params.put("result", result);
        params.put("type", type);
        params.put("star", String.valueOf(star));
        ApiClient2.getInstance()
                .requestWithErrorListener(
                        1,
                        "android/valremex_rate_dialog_result",
                        params,
                        (response, isFromCache, isProactive) -> onRatingResult((JSONObject) response, isFromCache, isProactive),
                        error -> onRatingError(error));
    }

    public static void onRatingResult(JSONObject response, boolean isFromCache, boolean isProactive) {
    }

    public static void onRatingError(VolleyError error) {
    }

}
