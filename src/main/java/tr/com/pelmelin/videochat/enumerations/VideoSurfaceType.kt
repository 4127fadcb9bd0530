package tr.com.pelmelin.videochat.enumerations

/** Kind of view the remote video is rendered into. */
enum class VideoSurfaceType(val label: String) {
    SURFACEVIEW("surfaceview");
}
