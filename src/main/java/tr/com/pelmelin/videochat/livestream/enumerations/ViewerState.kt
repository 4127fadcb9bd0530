package tr.com.pelmelin.videochat.livestream.enumerations

/** Stage of a viewer's connection to a stream. */
enum class ViewerState {
    CONNECTING,
    WATCHING,
    LISTENING,
    CONNECTION_LOST,
    ENDED
}
