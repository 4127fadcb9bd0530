package phoneflow

import java.util.Locale

/**
 * A country the phone number belongs to: its ISO code and its name in the user's language.
 */
data class Country(val isoCode: String, val name: String) {
    companion object {
        fun of(isoCode: String): Country = Country(isoCode, Locale("", isoCode).displayCountry)

        /**
         * Every country, by name.
         */
        fun all(): List<Country> = Locale.getISOCountries().map { of(it) }.sortedBy { it.name }
    }
}
