package tr.com.pelmelin.videochat.livestream.enumerations

/** Stage of the host's own stream, from camera set-up to the end. */
enum class StreamerState {
    INITIALIZING,
    PREVIEW,
    STREAMING,
    ENDED
}
