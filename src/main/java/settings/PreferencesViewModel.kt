package settings

import com.android.volley.Request
import com.android.volley.Response
import network.ApiClient2
import network.ApiRequests
import org.json.JSONObject
import profile.UserProfile
import viewmodel.BaseViewModel

/**
 * Loads the account's phone number for the change-phone screen.
 */
class PreferencesViewModel : BaseViewModel() {

    /**
     * onPhoneLoaded gets the current number; onError the server's message when it refused.
     */
    fun observeEvents(onPhoneLoaded: (String) -> Unit, onError: (String) -> Unit) {
        ApiClient2.getInstance().request(
            Request.Method.GET, "profile/phone_number", HashMap<String, String>(),
            ApiRequests.ResponseListener2<JSONObject> { answer, _, _ ->
                if (answer.optBoolean("success")) {
                    val phone = answer.optString("phone")
                    Settings.getInstance().userProfile = UserProfile(phone)
                    onPhoneLoaded(phone)
                } else {
                    onError(answer.optString("flash"))
                }
            },
            Response.ErrorListener { onError("") }
        )
    }
}
