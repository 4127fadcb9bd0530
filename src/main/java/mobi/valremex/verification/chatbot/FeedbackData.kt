/*
 * Serializable feedback prompt: its text plus the options, both required when decoding.
 */
package mobi.valremex.verification.chatbot

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackData(
    val text: String,
    val options: List<FeedbackOption>
)
