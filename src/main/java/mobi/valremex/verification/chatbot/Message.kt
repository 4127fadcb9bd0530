/*
 * Serializable chat entry whose fields are all nullable; the two feedback fields default to null
 * when omitted.
 */
package mobi.valremex.verification.chatbot

import kotlinx.serialization.Serializable

@Serializable
data class Message(
    val role: String?,
    val content: String?,
    val date: Long?,
    val feedbackData: FeedbackData? = null,
    var feedbackSigned: Boolean? = null
)
