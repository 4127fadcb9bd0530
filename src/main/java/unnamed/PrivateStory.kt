package unnamed

import android.content.Context
import android.net.Uri
import android.os.Bundle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tr.com.pelmelin.vlstory.StoryManager
import tr.com.pelmelin.vlstory.recorder.RecorderConfig
import tr.com.pelmelin.vlstory.resolver.StorageConfig
import tr.com.pelmelin.vlstory.uploader.SourceType
import tr.com.pelmelin.vlstory.uploader.UploadConfig

/**
 * A private video story for one receiver: its clip, previewed, then posted with a description
 * through the app's integration.
 */
class PrivateStory(
    val context: Context,
    val storyConfig: StoryConfig,
    val storageConfig: StorageConfig,
    var uploadConfig: UploadConfig,
    val recorderConfig: RecorderConfig,
) : StoryController {

    private val state = MutableStateFlow<StoryState>(StoryState.Ready)
    override val storyState: StateFlow<StoryState> = state

    /**
     * Whether a recorded clip starts playing on its own.
     */
    var autoPlayWhenRecorded: Boolean = false

    var storyFile: Uri? = null
        private set

    fun setStoryFile(uri: Uri, sourceType: SourceType) {
        storyFile = uri
        uploadConfig = uploadConfig.copy(sourceType = sourceType)
        state.value = StoryState.Preview
    }

    /**
     * Takes up the clip kept from an interrupted capture, if there is one.
     */
    fun recoverIfExist() {
        StoryManager.integration.recoveredStory()?.let { setStoryFile(it, SourceType.CAMERA) }
    }

    override fun discardRecorded() {
        storyFile = null
        state.value = StoryState.Ready
    }

    override fun stopRecording() {
        state.value = if (storyFile != null) StoryState.Preview else StoryState.Ready
    }

    fun stopPlayingRecorded() {
        state.value = StoryState.Preview
    }

    /**
     * Posts the clip with args' "description"; without a clip nothing happens.
     */
    fun post(args: Bundle) {
        val file = storyFile ?: return
        state.value = StoryState.Uploading
        try {
            StoryManager.integration.uploadPrivateStory(file, storyConfig, args.getString("description"))
            state.value = StoryState.Finished
        } catch (e: Exception) {
            StoryManager.onError(e)
            state.value = StoryState.Failed
        }
    }

    /**
     * Nothing is held open: the clip is a file the upload takes over.
     */
    override fun dispose() {
    }

    class Builder {
        lateinit var storyConfig: StoryConfig
        lateinit var storageConfig: StorageConfig
        lateinit var uploadConfig: UploadConfig
        lateinit var recorderConfig: RecorderConfig

        fun build(context: Context): PrivateStory = PrivateStory(context, storyConfig, storageConfig, uploadConfig, recorderConfig)
    }
}
