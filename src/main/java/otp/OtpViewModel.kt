package otp

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.volley.Request
import com.android.volley.Response
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import network.ApiClient2
import network.ApiRequests
import org.json.JSONObject

/**
 * Asks the server to send the one-time code for the phone change, and counts down until another
 * may be asked for.
 */
class OtpViewModel : ViewModel() {

    data class UiState(val remainingSeconds: Int = 0)

    private val state = MutableStateFlow(UiState())
    private var countdown: Job? = null

    fun uiFlow(): StateFlow<UiState> = state

    /**
     * onToast gets the server's message of a sent code; onError runs when the code was not sent.
     */
    fun requestOtp(onError: () -> Unit, onToast: (String) -> Unit) {
        ApiClient2.getInstance().request(
            Request.Method.POST, "profile/phone_number/send_code", HashMap<String, String>(),
            ApiRequests.ResponseListener2<JSONObject> { answer, _, _ ->
                if (answer.optBoolean("success")) {
                    answer.optString("flash").takeIf { it.isNotEmpty() }?.let(onToast)
                    startCountdown(RESEND_SECONDS)
                } else {
                    onError()
                }
            },
            Response.ErrorListener { onError() }
        )
    }

    fun resetState() {
        countdown?.cancel()
        state.value = UiState()
    }

    private companion object {
        const val RESEND_SECONDS = 60
    }

    private fun startCountdown(seconds: Int) {
        countdown?.cancel()
        countdown = viewModelScope.launch {
            for (left in seconds downTo 0) {
                state.value = UiState(left)
                if (left > 0) delay(1000)
            }
        }
    }
}
