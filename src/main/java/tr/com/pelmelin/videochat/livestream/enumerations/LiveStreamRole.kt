package tr.com.pelmelin.videochat.livestream.enumerations

/** Part the user plays in a live stream: the host or a viewer. */
enum class LiveStreamRole {
    BROADCASTER,
    AUDIENCE
}
