package tr.com.pelmelin.videochat.livestream.messaging

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import tr.com.pelmelin.videochat.livestream.enumerations.QuickActionType
import tr.com.pelmelin.videochat.livestream.pojos.LiveStreamStats

/**
 * Live Stream Channel Message Item Data class which models a message item that can be received from channel.
 */
@Serializable
public data class LiveStreamChannelMessageItem(
    val type: String,
    val id: String,
    val message: String? = null,
    val toUsers: List<Int> = emptyList(),
    val ignoreUsers: List<Int> = emptyList(),
    val showInChat: Boolean = false,
    val serverTime: Long = 0,
    @SerialName("stats")
    val liveStreamInfo: LiveStreamStats? = null,
    val actTaker: LiveStreamActionUser? = null,
    val actReceiver: LiveStreamActionUser? = null,
    val gift: LiveStreamActionGift? = null,
    val forced: Boolean = false,
    val translations: Map<String, String> = emptyMap(),
    val tagTranslations: Map<String, Map<String, String>>? = null,
    @SerialName("buttonText")
    val quickActionButtonText: String? = null,
    @SerialName("actionType")
    val quickActionType: QuickActionType? = null,

    @SerialName("backgroundColor")
    val joinedBackgroundColor: String? = null,
    @SerialName("textColor")
    val joinedTextColor: String? = null,
    @SerialName("displayNameColor")
    val joinedNameColor: String? = null,

    val showAvatar: Boolean? = true
)
