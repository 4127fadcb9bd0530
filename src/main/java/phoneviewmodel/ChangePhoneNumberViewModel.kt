package phoneviewmodel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import viewmodel.BaseViewModel

/**
 * The change of phone number being confirmed: the current number, the new one, and the flags the
 * screens set for it.
 */
class ChangePhoneNumberViewModel : BaseViewModel() {

    data class UiState(
        val currentPhoneNumber: String? = null,
        val newPhoneNumber: String = "",
        val flags: Map<String, String> = emptyMap(),
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState

    fun setCurrentPhoneNumber(number: String?) {
        _uiState.value = _uiState.value.copy(currentPhoneNumber = number)
    }

    fun setNewPhoneNumber(number: String) {
        _uiState.value = _uiState.value.copy(newPhoneNumber = number)
    }

    fun updateFlags(flags: Map<String, String>) {
        _uiState.value = _uiState.value.copy(flags = _uiState.value.flags + flags)
    }

    fun clear() {
        _uiState.value = UiState()
    }
}
