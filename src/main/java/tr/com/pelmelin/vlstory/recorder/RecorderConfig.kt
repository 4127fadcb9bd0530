package tr.com.pelmelin.vlstory.recorder

/**
 * How a story is captured: camera, flash and filter, video size and bit rate, and the duration
 * limits of recorded and of gallery clips (in milliseconds).
 */
data class RecorderConfig(
    val defaultCamera: Int,
    val isFlashEnabled: Boolean,
    val isFilterEnabled: Boolean,
    val maxVideoWidth: Int,
    val maxBitRate: Int,
    val minCaptureDurationMs: Long,
    val maxCaptureDurationMs: Long,
    val minGalleryCaptureDurationMs: Long,
    val maxGalleryCaptureDurationMs: Long,
    val filterConfiguration: String? = null,
)
