package tr.com.pelmelin.videochat.enumerations

/** How the local user leaves a random call's channel. */
enum class VideoChatLeaveChannelType {
    SKIP,
    EXIT,
    PAYMENT_FAILURE
}
