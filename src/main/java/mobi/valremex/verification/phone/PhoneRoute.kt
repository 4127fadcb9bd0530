package mobi.valremex.verification.phone

/**
 * Screens of the phone number flow: number entry, country picker, code entry.
 */
sealed class PhoneRoute(val route: String) {
    data object PhoneEntry : PhoneRoute("phoneEntry")
    data object CountryPicker : PhoneRoute("countryPicker")
    data object ReadCode : PhoneRoute("readCode")
}
