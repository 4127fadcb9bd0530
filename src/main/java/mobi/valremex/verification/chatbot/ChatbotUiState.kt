/*
 * Serializable chat state; the defaults give an empty chat with no welcome, messages or typing
 * indicator.
 */
package mobi.valremex.verification.chatbot

import kotlinx.serialization.Serializable

@Serializable
data class ChatbotUiState(
    val placeholder: String = "",
    val welcome: Welcome? = null,
    val messages: List<Message> = emptyList(),
    val isTyping: Boolean = false
)
