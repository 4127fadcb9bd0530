package tr.com.pelmelin.videochat.livestream.enumerations

/** Why the user leaves a live stream's channel. */
enum class LiveStreamChannelLeaveType {
    SELF_EXIT,
    KICKED,
    STREAM_ENDED,
    STREAM_ENDED_FORCED,
    STREAM_SWITCH,
    CONVERT_TO_PREMIUM
}
