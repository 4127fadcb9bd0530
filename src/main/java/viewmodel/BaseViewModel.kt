package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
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
 * View model of a settings screen: holds the error message to show until the screen consumes it.
 */
abstract class BaseViewModel : ViewModel() {

    data class State(val errorMessage: String? = null)

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state
    private var countdown: Job? = null

    fun showError(message: String?) {
        _state.value = State(message)
    }

    fun clearError() {
        _state.value = State()
    }

    /**
     * One backend request; its answer goes to onAnswer, a failed request to showError with no text
     * (the screen's generic message).
     */
    protected fun request(method: Int, path: String, params: Map<String, String>, onAnswer: (JSONObject) -> Unit) {
        ApiClient2.getInstance().request(
            method, path, HashMap(params),
            ApiRequests.ResponseListener2<JSONObject> { answer, _, _ -> onAnswer(answer) },
            Response.ErrorListener { showError("") }
        )
    }

    /**
     * Counts down from seconds to 0, handing onTick each second left; a new countdown replaces the
     * running one.
     */
    protected fun startCountdown(seconds: Int, onTick: (Int) -> Unit) {
        countdown?.cancel()
        countdown = viewModelScope.launch {
            for (left in seconds downTo 0) {
                onTick(left)
                if (left > 0) delay(1000)
            }
        }
    }
}
