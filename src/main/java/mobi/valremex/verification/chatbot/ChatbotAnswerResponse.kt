/*
 * Kotlinx-serialized chatbot answer; only success is required, and absent fields take their
 * defaults.
 */
package mobi.valremex.verification.chatbot

import kotlinx.serialization.Serializable

@Serializable
data class ChatbotAnswerResponse(
    val success: Boolean,
    val answer: String = "",
    val date: Long = 0,
    val feedbackData: FeedbackData? = null
)
