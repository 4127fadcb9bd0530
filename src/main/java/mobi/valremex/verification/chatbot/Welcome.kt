/*
 * Kotlinx-serializable value holding title, message and icon strings plus a Topic list.
 */
package mobi.valremex.verification.chatbot

import kotlinx.serialization.Serializable

@Serializable
data class Welcome(
    val title: String,
    val message: String,
    val icon: String,
    val topics: List<Topic>
)
