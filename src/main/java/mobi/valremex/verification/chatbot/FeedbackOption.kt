/*
 * One serializable feedback choice; its name, integer value and icon are all required.
 */
package mobi.valremex.verification.chatbot

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackOption(
    val name: String,
    val value: Int,
    val icon: String
)
