/*
 * Holds a message-box page decoded from JSON: conversations plus paging and gift/whitelist values,
 * with @SerialName mapping the snake_case keys. Every property has a default, so missing keys
 * still decode.
 */
package mobi.valremex.nd.message.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class MessageBoxItem   (
        val success: Boolean? = true,
        @SerialName("pendingGifts")
        val pendingGiftCount: Int = 0,
        @SerialName("is_whitelisted")
        val isWhitelisted: Boolean? = false,
        val conversations: List<MessageItem> = emptyList(),
        @SerialName("page_size")
        val pageSize:Int = -1,
        @SerialName("next_page")
        val nextPage:String = "",
        val flash: String? = null
)
