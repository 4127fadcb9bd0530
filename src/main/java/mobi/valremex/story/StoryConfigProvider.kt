package mobi.valremex.story

import android.content.Context
import app.story.PrivateStoryManager

/**
 * Reads the private story settings PrivateStoryManager keeps from the server's config.
 */
class StoryConfigProvider private constructor(private val manager: PrivateStoryManager) {

    /**
     * The config holds no bit rate, so maxBitRate is 0: the recorder's own.
     */
    fun getPrivateStoryConfig(): PrivateStoryConfig = PrivateStoryConfig(
        defaultCamera = manager.defaultCamera,
        isFlashEnabled = manager.isFlashEnabled,
        isFilterEnabled = manager.isFilterEnabled,
        isGalleryEnabled = manager.isPrivateStoryGalleryEnabled,
        maxVideoWidth = manager.videoWidth,
        maxBitRate = 0,
        minCaptureDurationMs = manager.minCaptureDurationMs.toLong(),
        maxCaptureDurationMs = manager.maxCaptureDurationMs.toLong(),
        filterConfiguration = manager.filterConfiguration,
    )

    companion object {
        @JvmStatic
        fun getInstance(context: Context): StoryConfigProvider = StoryConfigProvider(PrivateStoryManager.getInstance(context))
    }
}
