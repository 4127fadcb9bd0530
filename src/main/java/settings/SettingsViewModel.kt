/*
 * Sends the new number with its code to the server. On success it stores the number in the shared
 * Settings profile before calling onSuccess. Failures are not returned to the caller; they are
 * published through error for the code screen to show.
 */
package settings

import androidx.lifecycle.ViewModel
import com.android.volley.Request
import com.android.volley.Response
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import network.ApiClient2
import network.ApiRequests
import org.json.JSONObject
import profile.UserProfile

/**
 * Changes the account's phone number once the code sent to it is confirmed.
 */
class SettingsViewModel : ViewModel() {

    private val _error = MutableStateFlow<String?>(null)

    /**
     * The server's message when it refused the code; null otherwise.
     */
    val error: StateFlow<String?> = _error

    fun verifyPhoneChange(phoneNumber: String, code: String, onSuccess: () -> Unit) {
        // Clearing first hides an earlier error while the new request runs.
        _error.value = null
        ApiClient2.getInstance().request(
            Request.Method.POST, "profile/phone_number", hashMapOf("phone" to phoneNumber, "code" to code),
            ApiRequests.ResponseListener2<JSONObject> { answer, _, _ ->
                if (answer.optBoolean("success")) {
                    Settings.getInstance().userProfile = UserProfile(phoneNumber)
                    onSuccess()
                } else {
                    // optString gives an empty string when flash is missing, which the code screen
                    // shows as its generic message, the same as for a network error.
                    _error.value = answer.optString("flash")
                }
            },
            Response.ErrorListener { _error.value = "" }
        )
    }
}
