/*
 * Enumerates chat participants, each with a lowercase code string; BOT's code is "assistant".
 */
package mobi.valremex.verification.chatbot

import kotlinx.serialization.Serializable

@Serializable
enum class Sender(val code: String) {
    USER("user"),
    BOT("assistant"),
    MODERATOR("moderator")
}
