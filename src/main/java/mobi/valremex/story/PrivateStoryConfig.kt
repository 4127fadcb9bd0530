package mobi.valremex.story

/**
 * Capture settings of private video stories, as the server's story config gave them.
 */
data class PrivateStoryConfig(
    val defaultCamera: Int,
    val isFlashEnabled: Boolean,
    val isFilterEnabled: Boolean,
    val isGalleryEnabled: Boolean,
    val maxVideoWidth: Int,
    val maxBitRate: Int,
    val minCaptureDurationMs: Long,
    val maxCaptureDurationMs: Long,
    val filterConfiguration: String?,
)
