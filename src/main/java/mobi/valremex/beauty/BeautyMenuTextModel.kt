/*
 * Holds the settings menu text and its warning text, both serialized under their own keys and
 * defaulting to empty strings when missing.
 */
package mobi.valremex.beauty

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BeautyMenuTextModel(

    @SerialName("filter_settings_text")
    val menuText: String = "",

    @SerialName("filter_settings_warning_text")
    val menuWarningText: String = "",

): java.io.Serializable {
    companion object {
    }
}
