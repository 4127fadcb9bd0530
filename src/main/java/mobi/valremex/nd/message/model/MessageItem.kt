/*
 * Describes one entry in a conversation list, decoded from JSON by kotlinx.serialization, with
 * @SerialName mapping the wire keys onto properties. Most fields describe the other participant
 * (the "con_user0_" keys) alongside the last message, the read flag and the support-request
 * details. The decoded read flag messageRead stays fixed, while its copy messageIsRead is Compose
 * state that the UI can observe and change.
 */
package mobi.valremex.nd.message.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class MessageItem(
    var isChecked: Boolean = false,
    @SerialName("con_user0_username") var username: String,
    @SerialName("con_user0_id") var userId: String,
    @SerialName("con_user0_photo_link") var photoSrc: String? = null,
    @SerialName("id") var conversationId: Long = 0,
    @SerialName("last_message") var lastMessage: String? = null,
    @SerialName("passed_time") var passedTime: String? = null,
    @SerialName("read") val messageRead: Boolean = false,
    // Transient field; not part of the serial form
    @kotlinx.serialization.Transient var messageIsRead: MutableState<Boolean> = mutableStateOf(messageRead),
    @SerialName("con_user0_display_name") var displayName: String,
    @SerialName("con_user0_system_user") var isSystemUser: Boolean,
    @SerialName("con_user0_age") val userAge: Int,
    @SerialName("con_user0_online") var onlineIcon: Boolean = false,
    @SerialName("last_message_type") val lastMessageType: String? = null,
    @SerialName("fan_points") var fanPoints: Int? = null,
    @SerialName("con_user0_is_assistant_user") val isAssistant: Boolean = false,
    @SerialName("active") val isActive: Boolean? = false,
    @SerialName("is_support_request") val isSupportRequest: Boolean = false,
    @SerialName("isDeletable") val isDeletable: Boolean = true,
    @SerialName("support_request_url") val supportRequestUrl: String? = null,
    @SerialName("support_request_label") val supportRequestButtonText: String? = null,
    @SerialName("con_user0_is_send_message_support_team") val isSupportTeam: Boolean? = null,
    @SerialName("con_user0_is_announcement_user") val isAnnouncement: Boolean? = null,
)
