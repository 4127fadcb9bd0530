package viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * View model of a settings screen: holds the error message to show until the screen consumes it.
 */
abstract class BaseViewModel : ViewModel() {

    data class State(val errorMessage: String? = null)

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state

    fun showError(message: String?) {
        _state.value = State(message)
    }

    fun clearError() {
        _state.value = State()
    }
}
