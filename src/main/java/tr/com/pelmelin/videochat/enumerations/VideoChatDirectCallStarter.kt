package tr.com.pelmelin.videochat.enumerations

/** Side of a direct call this user is on. */
enum class VideoChatDirectCallStarter {
    CALLER,
    CALLEE
}
