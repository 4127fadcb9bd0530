package viewmodels

import account.PhoneVerifier
import account.VerificationType
import com.android.volley.Request
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import mobi.valremex.preferences.pojo.changepassword.VerificationOption
import org.json.JSONObject
import viewmodel.BaseViewModel

/**
 * A password change, shared by the change-password screens of one activity: the form, and the
 * verification the server may ask for (its ways, the chosen one, the address or phone number it
 * goes to, the SMS code step, and the seconds before another mail may be asked for).
 */
class ChangePasswordViewModel : BaseViewModel() {

    data class UiState(
        val oldPassword: String = "",
        val newPassword: String = "",
        val oldFilled: Boolean = false,
        val newFilled: Boolean = false,
        val confirmFilled: Boolean = false,
        val options: List<VerificationOption> = emptyList(),
        val selectedOption: String? = null,
        val info: String? = null,
        val field: String? = null,
        val loading: Boolean = false,
        val verificationPending: Boolean = false,
        val timerSeconds: Int = 0,
    ) {
        val isSubmitEnabled: Boolean get() = oldFilled && newFilled && confirmFilled
    }

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState

    fun updateFilledFields(oldPassword: Boolean? = null, newPassword: Boolean? = null, confirmPassword: Boolean? = null) {
        _uiState.update {
            it.copy(
                oldFilled = oldPassword ?: it.oldFilled,
                newFilled = newPassword ?: it.newFilled,
                confirmFilled = confirmPassword ?: it.confirmFilled,
            )
        }
    }

    fun setOldPassword(password: String) = _uiState.update { it.copy(oldPassword = password) }

    fun setNewPassword(password: String) = _uiState.update { it.copy(newPassword = password) }

    fun getNewPassword(): String = _uiState.value.newPassword

    /**
     * The server's ways of verifying; the one it marks selected is chosen.
     */
    fun setVerificationOptions(options: List<VerificationOption>) =
        _uiState.update { state -> state.copy(options = options, selectedOption = options.firstOrNull { it.isSelected == true }?.type) }

    fun selectOption(type: String?) = _uiState.update { it.copy(selectedOption = type) }

    fun getSelectedOption(): String? = _uiState.value.selectedOption

    fun setInfo(info: String) = _uiState.update { it.copy(info = info) }

    fun setVerificationField(field: String) = _uiState.update { it.copy(field = field) }

    fun setVerificationPending(pending: Boolean) = _uiState.update { it.copy(verificationPending = pending) }

    fun hideLoading() = _uiState.update { it.copy(loading = false) }

    /**
     * Sends the form's params to url; the answer goes to onResult.
     */
    fun changePassword(params: Map<String, String>, url: String, onResult: (JSONObject) -> Unit) {
        request(Request.Method.POST, url, params, onResult)
    }

    /**
     * Has the server start the chosen verification: a mail with a confirming link, or the phone
     * number for an SMS code. The answer names that address or number in "field".
     */
    fun sendVerification(onResult: (JSONObject) -> Unit) {
        val state = _uiState.updateAndGet { it.copy(loading = true) }
        val params = mapOf("type" to state.selectedOption.orEmpty(), "oldpassword" to state.oldPassword, "password" to state.newPassword)
        request(Request.Method.POST, "profile/change_password/verification", params) { answer ->
            if (answer.optBoolean("success")) {
                _uiState.update { it.copy(field = answer.optString("field")) }
                if (state.selectedOption == verification.VerificationType.EMAIL.value) {
                    startCountdown(RESEND_SECONDS) { left -> _uiState.update { it.copy(timerSeconds = left) } }
                }
            }
            onResult(answer)
        }
    }

    /**
     * Mails the confirming link again.
     */
    fun requestPasswordChange(onResult: (JSONObject) -> Unit) = sendVerification(onResult)

    /**
     * Sends the SMS code to the phone number the server named.
     */
    fun startSmsVerification() {
        PhoneVerifier.sendCode(
            strPhone = _uiState.value.field.orEmpty(),
            onSuccess = { hideLoading() },
            onError = { hideLoading(); showError(it?.message) },
            type = VerificationType.CHANGE_PASSWORD
        )
    }

    /**
     * Checks the typed SMS code; once it is right, the server makes the change.
     */
    fun verifySmsCode(code: String, onChanged: () -> Unit, onFailed: () -> Unit) {
        val state = _uiState.value
        PhoneVerifier.verify(
            strPhone = state.field.orEmpty(),
            strCode = code,
            onSuccess = {
                val params = mapOf(
                    "oldpassword" to state.oldPassword, "password" to state.newPassword, "passwordagain" to state.newPassword,
                    "save" to "1", "verification" to "sms"
                )
                request(Request.Method.POST, "profile/change_password", params) { answer ->
                    if (answer.optString("success") == "1") onChanged() else onFailed()
                }
            },
            onError = { onFailed() },
            type = VerificationType.CHANGE_PASSWORD
        )
    }

    /**
     * After a confirming link was mailed: asks whether it has been opened, and runs onConfirmed if
     * so.
     */
    fun checkEmailConfirmation(onConfirmed: Runnable) {
        val state = _uiState.value
        if (state.selectedOption != verification.VerificationType.EMAIL.value || state.field == null) return
        request(Request.Method.GET, "profile/change_password", emptyMap()) { answer ->
            if (answer.optBoolean("confirmed")) onConfirmed.run()
        }
    }

    private companion object {
        const val RESEND_SECONDS = 60
    }
}
