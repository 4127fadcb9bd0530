package tr.com.pelmelin.videochat.enumerations

/** How the remote video is blurred: a real-time blur or an overlay over it. */
enum class VideoBlurType(val label: String) {
    REAL_BLUR("real_blur"),
    OVERLAY("overlay");
}
