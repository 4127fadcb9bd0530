package tr.com.pelmelin.videochat.enumerations

/** How a direct call ended before it was answered. */
enum class DirectCallHangupType {
    SELF_DECLINED,
    OTHER_DECLINED,
    TIMED_OUT
}
