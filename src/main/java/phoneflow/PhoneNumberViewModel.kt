package phoneflow

import android.telephony.PhoneNumberUtils
import androidx.lifecycle.ViewModel
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * State of the phone number flow: the chosen country, the number as typed, the full number in
 * international form, and the error to show.
 */
class PhoneNumberViewModel : ViewModel() {
    private val _country = MutableStateFlow(Country.of(Locale.getDefault().country.ifEmpty { "US" }))
    val country: StateFlow<Country> = _country

    private val _localNumber = MutableStateFlow("")
    val localNumber: StateFlow<String> = _localNumber

    private val _phoneNumber = MutableStateFlow<String?>(null)
    val phoneNumber: StateFlow<String?> = _phoneNumber

    private val _errorMessage = MutableStateFlow("")
    val errorMessage: StateFlow<String> = _errorMessage

    fun setLocalNumber(number: String) {
        _localNumber.value = number
        updatePhoneNumber()
    }

    fun selectCountry(country: Country) {
        _country.value = country
        updatePhoneNumber()
    }

    fun setErrorMessage(message: String) {
        _errorMessage.value = message
    }

    /**
     * The typed number in E.164 form for the chosen country; null while it is no valid number.
     */
    private fun updatePhoneNumber() {
        val typed = _localNumber.value.trim()
        _phoneNumber.value = if (typed.isEmpty()) null else PhoneNumberUtils.formatNumberToE164(typed, _country.value.isoCode)
    }
}
