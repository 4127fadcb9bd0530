/*
 * Serializable pair of a display string and a question string, both required and non-null.
 */
package mobi.valremex.verification.chatbot

import kotlinx.serialization.Serializable

@Serializable
data class Topic(
    val display: String,
    val question: String
)
