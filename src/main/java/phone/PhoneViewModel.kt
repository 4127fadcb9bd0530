package phone

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The new phone number as the user types it.
 */
class PhoneViewModel : ViewModel() {
    private val _newPhoneNumber = MutableStateFlow("")
    val newPhoneNumber: StateFlow<String> = _newPhoneNumber

    fun setNewPhoneNumber(number: String) {
        _newPhoneNumber.value = number
    }
}
