package tr.com.pelmelin.videochat.enumerations

/** Who wrote an in-call or live-stream chat message. */
enum class VideoChatMessageSenderType {
    SELF,
    OTHER,
    SYSTEM
}
