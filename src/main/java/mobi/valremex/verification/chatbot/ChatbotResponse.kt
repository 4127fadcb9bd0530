/*
 * Kotlinx-serialized chatbot state; every field has a default, so an empty JSON object decodes
 * with the chatbot disabled and no messages.
 */
package mobi.valremex.verification.chatbot

import kotlinx.serialization.Serializable

@Serializable
data class ChatbotResponse(
    val success: Boolean = false,
    val chatbotEnabled: Boolean = false,
    val welcome: Welcome? = null,
    val messages: List<Message> = emptyList(),
    val placeholderText: String = ""
)
