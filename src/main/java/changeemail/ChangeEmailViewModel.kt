package changeemail

import com.android.volley.Request
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONObject
import viewmodel.BaseViewModel

/**
 * The change of the account's e-mail address: the address being typed, and the seconds left before
 * another confirmation mail may be asked for.
 */
class ChangeEmailViewModel : BaseViewModel() {

    data class UiState(val email: String = "", val counter: Int = 0)

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState

    fun setEmail(email: String) {
        _uiState.update { it.copy(email = email) }
    }

    fun clearState() {
        _uiState.value = UiState()
    }

    /**
     * Makes the address the account's, not yet confirmed; the server mails it a confirmation link.
     */
    fun changeEmail(newEmail: String, onResult: (JSONObject) -> Unit) {
        request(Request.Method.POST, "profile/change_email", mapOf("email" to newEmail, "change" to "1")) { answer ->
            if (answer.optBoolean("success")) startResendCountdown()
            onResult(answer)
        }
    }

    fun resendConfirmationEmail(onResult: (JSONObject) -> Unit) {
        request(Request.Method.GET, "valremex/mail/resend_confirmation", emptyMap()) { answer ->
            if (answer.optBoolean("success")) startResendCountdown()
            onResult(answer)
        }
    }

    private fun startResendCountdown() {
        startCountdown(RESEND_SECONDS) { left -> _uiState.update { it.copy(counter = left) } }
    }

    private companion object {
        const val RESEND_SECONDS = 60
    }
}
