package account

import com.android.volley.Request
import com.android.volley.Response
import network.ApiClient2
import network.ApiRequests
import org.json.JSONObject

/**
 * Asks the server whether a password is the signed-in user's.
 */
object PasswordVerifier {

    /**
     * onError gets the server's message, or null when the server could not be asked.
     */
    fun verify(strPassword: String, onSuccess: () -> Unit, onError: (String?) -> Unit) {
        ApiClient2.getInstance().request(
            Request.Method.POST, "profile/verify_password", hashMapOf("password" to strPassword),
            ApiRequests.ResponseListener2<JSONObject> { answer, _, _ ->
                if (answer.optBoolean("success")) onSuccess() else onError(answer.optString("flash"))
            },
            Response.ErrorListener { onError(null) }
        )
    }
}
