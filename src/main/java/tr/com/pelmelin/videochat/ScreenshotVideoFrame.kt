package tr.com.pelmelin.videochat

/**
 * One captured video frame kept for a report: its size, rotation in degrees and NV21 bytes.
 */
class ScreenshotVideoFrame(
    val width: Int,
    val height: Int,
    val rotation: Int,
    val data: ByteArray
)
