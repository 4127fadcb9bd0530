package tr.com.pelmelin.videochat.livestream.enumerations

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Different types of quick action users can
 * perform in the live channel.
 */
@Serializable
enum class QuickActionType(value: String) {

    /**
     * Simply follow the user in the stream.
     */
    @SerialName("follow")
    FOLLOW("follow"),

    /**
     * Sending a gift to the host of the stream.
     */
    @SerialName("send_gift")
    SEND_GIFT("send_gift"),

    /**
     * Starting a video chat with host of the stream.
     */
    @SerialName("start_video_chat")
    START_VIDEO_CHAT("start_video_chat");
}
