/*
 * Runs one story from capture to upload: recorder and player calls are forwarded, and their
 * exceptions become an error state, while recording progress goes through a state machine whose
 * states are collected from construction onward and turned into StoryState values on a flow.
 * reservedUri is the shared link between the steps. It is set by record, setStoryFile or
 * recoverIfExist, and it is required by playRecorded and post. Posting also needs storyConfig (a
 * PublicStoryConfig) and uploadConfig to be set first. It fetches upload metadata from the API,
 * then streams the uploader's progress into the same state flow.
 */
package tr.com.pelmelin.vlstory

import android.content.ContentResolver
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import java.util.Objects

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import tr.com.pelmelin.vlstory.player.Player
import tr.com.pelmelin.vlstory.recorder.Facing
import tr.com.pelmelin.vlstory.recorder.RecorderConfig
import tr.com.pelmelin.vlstory.recorder.VideoRecorder
import tr.com.pelmelin.vlstory.resolver.Resolver
import tr.com.pelmelin.vlstory.resolver.StorageConfig
import tr.com.pelmelin.vlstory.uploader.SourceType
import tr.com.pelmelin.vlstory.uploader.StoryUploader
import tr.com.pelmelin.vlstory.uploader.UploadConfig
import tr.com.pelmelin.vlstory.uploader.VideoUploadMetadata
import tr.com.pelmelin.vlstory.uploader.api.VideoUploadApi
import tr.com.pelmelin.vlstory.uploader.service.mapTo
import tr.com.pelmelin.vlstory.uploader.service.storyStateMapper

import unnamed.PublicStoryConfig
import unnamed.StoryConfig
import unnamed.StoryController
import unnamed.StoryState

internal open class PublicStory<R>(
    private val context: Context,
    private val api: VideoUploadApi,
    private val uploader: StoryUploader,
    private val uriResolver: Resolver<Uri>,
    private val recorder: VideoRecorder<R>,
    private val player: Player<ExoPlayer, PlayerView>,
    private val stateMachine: StateMachine<RecordingState, RecordingAction>,
    private val coroutineScope: CoroutineScope,
) : StoryController {

    /**
     * Set only when the state machine reports Recording; until then it stays 0, so
     * recordedDuration returns the raw current time.
     */
    private var recordingStartTimeMs: Long = 0
    /**
     * Target of the recording or the chosen file; once set, record reuses it instead of reserving
     * a new one.
     */
    var reservedUri: Uri? = null

    // The value is only forwarded to the resolver; the stored property is not updated.
    override var storageConfig: StorageConfig? = null
        set(value) {
            // A null value is ignored, so the resolver keeps whatever config it already had.
            if (value != null) {
                uriResolver.setConfig(value)
            }
        }

    override var storyConfig: StoryConfig? = null
    override var uploadConfig: UploadConfig? = null

    /**
     * updateState replaces the whole value; nothing merges with the previous state.
     */
    var _storyState: MutableStateFlow<StoryState> = MutableStateFlow(StoryState.Idle)

    override val playerState
        get() = player.playerState

    override val storyState
        get() = _storyState.asStateFlow()

    override val isFilterAvailable
        get() = recorder.isFilterAvailable

    override var recorderConfig: RecorderConfig? = RecorderConfig.default

    override var autoPlayWhenRecorded = true

    /**
     * Wall-clock time since recording started, e.g. a start at 10000 and a current time of 13500
     * give 3500. Resumed does not reset the start, so paused time is counted.
     */
    val recordedDuration: Long
        get() = System.currentTimeMillis() - recordingStartTimeMs

    init {
        // Collection starts as soon as the object exists, so state-machine changes are observed
        // before any public call.
        observeStateMachineStates()
    }

    override fun bindRenderer(view: View) {
        try {
            // The cast to the type parameter is unchecked because of erasure, so a wrong view type
            // is not caught at this line but only where the recorder uses it. The config is
            // applied after binding.
            recorder.bindRenderer(view as R)
            recorderConfig?.let { recorder.setConfig(it) }
        } catch (e: Exception) {
            setErrorState(e)
        }
    }

    override fun bindPlayer(view: View) {
        player.bindPlayer(view as PlayerView)
    }

    /**
     * Only IllegalStateException moves the story into the error state; any other failure is just
     * logged and the current state is kept.
     */
    override fun toggleCameraFlash(on: Boolean) {
        try {
            recorder.toggleFlash(on)
        } catch (e: IllegalStateException) {
            setErrorState(e)
        } catch (e: Exception) {
            StoryManager.storyLogger?.recordException(e)
        }
    }

    override fun switchCamera(onSwitch: (Facing) -> Unit) {
        try {
            // The new facing is written into recorderConfig before the caller's callback runs, so
            // the config matches the camera when onSwitch sees it.
            recorder.switchCamera {
                recorderConfig?.apply {
                    facing = it
                }
                onSwitch(it)
            }
        } catch (e: IllegalStateException) {
            setErrorState(e)
        } catch (e: Exception) {
            StoryManager.storyLogger?.recordException(e)
        }
    }

    override fun applyFilter(filterOn: Boolean) {
        // Only an explicitly disabled filter stops the call; a null recorderConfig still proceeds.
        // In that case turning the filter on and off passes the same string.
        if (recorderConfig?.isFilterEnabled?.not() == true) return
        val filter = if (filterOn) recorderConfig?.filterConfig.orEmpty() else ""
        try {
            recorder.applyFilter(filter)
        } catch (e: Exception) {
            StoryManager.storyLogger?.recordException(e)
        }
    }

    override fun pauseRecorder() {
        try {
            recorder.pauseRecorder()
        } catch (e: Exception) {
            setErrorState(e)
        }
    }

    override fun resumeRecorder() {
        try {
            recorder.resumeRecorder()
        } catch (e: Exception) {
            setErrorState(e)
        }
    }

    override fun playRecorded() {
        // Plays whatever reservedUri holds, whether it came from recording, a chosen file or
        // recovery.
        reservedUri?.let { uri ->
            try {
                player.play(uri)
            } catch (e: Exception) {
                setErrorState(e)
            }
        } ?: run {
            setErrorState(IllegalStateException("Story must be recorded before play"))
        }
    }

    override fun stopPlayingRecorded() {
        try {
            player.stop()
        } catch (e: Exception) {
            setErrorState(e)
        }
    }

    override fun record() {
        // If the resolver returns null, the let below is skipped and no state changes.
        if (reservedUri == null) reservedUri = uriResolver.reserve()
        try {
            reservedUri?.let { uri ->
                recorder.startRecording(
                    uri,
                    { isStarted ->
                        if (isStarted) onRecordingSuccess()
                    },
                    {
                        // Both the start callback (only when isStarted is true) and the stop
                        // callback go through the state machine rather than setting StoryState
                        // directly.
                        onStopRecording()
                    }
                )
            }
        } catch (e: Exception) {
            setErrorState(e)
        }
    }

    override fun stopRecording() {
        try {
            // The stop completion feeds the same StopRecording path as the stop callback given to
            // startRecording.
            recorder.stopRecording { onStopRecording() }
        } catch (e: Exception) {
            setErrorState(e)
        }
    }

    override fun discardRecorded() {
        uriResolver.clearStored()
        updateState(StoryState.Discarded)
    }

    override fun post(params: Bundle?) {
        // Checks run in order and report only the first missing prerequisite; nothing is launched
        // when any of them fails.
        if (reservedUri == null) {
            setErrorState(IllegalStateException("Story must be recorded before post"))
            return
        }
        if (storyConfig == null) {
            setErrorState(IllegalStateException("Story config must be provided before posting."))
            return
        }

        if (uploadConfig == null) {
            setErrorState(IllegalStateException("Upload config must be provided before posting."))
            return
        }

        Objects.toString(reservedUri)
        Objects.toString(params)
        coroutineScope.launch {
            api.getMetaData().onSuccess {
                // Posting requires a PublicStoryConfig; any other StoryConfig subtype fails this
                // cast.
                val storyConfig = storyConfig as PublicStoryConfig

                val configParams = generateConfigParams(it, storyConfig, uploadConfig!!)

                // Caller params are added last, so an equal key replaces the generated value; for
                // example, passing "price" overrides storyConfig.price.
                params?.let { configParams.putAll(it) }

                // With base url U, appVersion V and appName A this builds
                // U?app_type=android&version=V&app_name=A.
                val url =
                    StringBuilder().append(it.url).append("?app_type=android").append("&version=")
                        .append(uploadConfig!!.appVersion).append("&app_name=")
                        .append(uploadConfig!!.appName).toString()

                // Each upload state is mapped and pushed to storyState as it arrives, until the
                // uploader's flow completes.
                uploader.upload(
                    reservedUri!!, url, configParams
                ).collect { state ->
                    updateState(state.mapTo { state.storyStateMapper() })
                }
            }.onFailure {
                // The exception message may be null, and it is passed on as is.
                updateState(StoryState.UploadFailed(it?.message))
            }
        }
    }

    override fun dispose() {
        // Each dispose step catches its own exception, so a failing player does not stop the
        // uploader or the recorder from being released.
        disposePlayer()
        disposeUploader()
        disposeRecorder()
    }

    private fun validateVideoLength(path: Uri): Boolean {
        return try {
            val retriever = MediaMetadataRetriever()
            val time = try {
                // The retriever is released in finally even when reading fails. A missing duration
                // throws at the !! below and ends up as false.
                retriever.setDataSource(context, path)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                    .toLong()
            } finally {
                retriever.release()
            }
            // Both bounds default to 0 when there is no recorderConfig.
            time.satisfyLowerBound(
                recorderConfig?.minGalleryCaptureDurationMs ?: 0L
            ) && time.satisfyUpperBound(
                recorderConfig?.maxGalleryCaptureDurationMs ?: 0L
            )
        } catch (e: Exception) {
            StoryManager.storyLogger?.recordException(e)
            false
        }
    }

    private fun disposePlayer() {
        try {
            player.dispose()
        } catch (e: Exception) {
            StoryManager.storyLogger?.recordException(e)
        }
    }

    private fun disposeRecorder() {
        try {
            recorder.dispose()
        } catch (e: Exception) {
            StoryManager.storyLogger?.recordException(e)
        }
    }


    private fun disposeUploader() {
        try {
            uploader.dispose()
        } catch (e: Exception) {
            StoryManager.storyLogger?.recordException(e)
        }
    }

    open fun setStoryFile(uri: Uri): Boolean {
        val contentResolver: ContentResolver = context.contentResolver
        // The path is checked before the duration; a failed path check returns false without
        // changing state.
        if (!uri.validatePath(contentResolver)) return false
        if (!validateVideoLength(uri)) {
            updateState(
                StoryState.InvalidDuration(
                    recorderConfig?.minGalleryCaptureDurationMs ?: 0,
                    recorderConfig?.maxGalleryCaptureDurationMs ?: 0
                )
            )
            return false
        }
        // reservedUri changes only after both checks pass.
        reservedUri = uri
        updateState(StoryState.Ready)
        return true
    }

    private fun generateConfigParams(
        metadata: VideoUploadMetadata,
        storyConfig: PublicStoryConfig,
        uploadConfig: UploadConfig
    ): Bundle {
        return Bundle().apply {
            putString("upload_token", metadata.token)
            putString("upload_hash", metadata.hash)
            putString("story_source", uploadConfig.sourceType)
            putString("userId", storyConfig.userId)
            putString("price", storyConfig.price)
            // isLocked is sent as its string form, like every other value in this bundle.
            putString("isLocked", storyConfig.isLocked.toString())
        }
    }

    private fun observeStateMachineStates() {
        coroutineScope.launch {
            stateMachine.state.collect {
                // States other than these four are ignored here.
                when (it) {
                    RecordingState.Paused -> {
                        updateState(StoryState.Paused)
                    }

                    RecordingState.Recorded -> {
                        onRecordingStateRecorded()
                    }

                    RecordingState.Recording -> {
                        onRecordingStateRecording()
                    }

                    RecordingState.Resumed -> {
                        updateState(StoryState.Recording)
                    }

                    else -> {}
                }
            }
        }
    }

    private suspend fun onRecordingStateRecorded() {
        // Marks the upload source as camera; nothing happens when uploadConfig is null.
        uploadConfig = uploadConfig?.copy(sourceType = SourceType.CAMERA.type)
        // recorderConfig is dereferenced only when autoPlayWhenRecorded is true, because &&
        // short-circuits. A recording shorter than the minimum, or autoplay off, leads to Finished
        // instead of Ready.
        if (autoPlayWhenRecorded && recordedDuration.satisfyLowerBound(recorderConfig!!.minCaptureDurationMs)) {
            updateState(StoryState.Ready)
        } else {
            updateState(StoryState.Finished(recordingStartTimeMs))
        }
        // The reset runs after StoryState is updated, so observers see Ready or Finished before
        // the machine returns to its initial state.
        stateMachine.dispatchAction(RecordingAction.ResetState)
    }

    private fun onRecordingStateRecording() {
        recordingStartTimeMs = System.currentTimeMillis()
        updateState(StoryState.Recording)
    }

    private fun onRecordingSuccess() {
        // Launched on coroutineScope so the recorder callback returns without waiting for the
        // dispatch.
        coroutineScope.launch {
            stateMachine.dispatchAction(RecordingAction.StartRecording)
        }
    }

    private fun onStopRecording() {
        coroutineScope.launch { stateMachine.dispatchAction(RecordingAction.StopRecording) }
    }

    fun updateState(newState: StoryState) {
        _storyState.update { newState }
    }

    override fun setStoryFile(uri: Uri, sourceType: SourceType): Boolean {
        // The source type is recorded before validation, so it changes even if the file is then
        // rejected.
        uploadConfig = uploadConfig?.copy(sourceType = sourceType.type)
        return setStoryFile(uri)
    }

    fun setErrorState(exception: Exception) {
        StoryManager.storyLogger?.recordException(exception)
        // The exception is only logged; Error is created without it.
        updateState(StoryState.Error())
    }

    override fun recoverIfExist(): Boolean {
        // Restores a previously stored file as the story and marks it Ready. It returns false and
        // leaves the state untouched when nothing is stored.
        return uriResolver.resolve()?.let {
            reservedUri = it
            updateState(StoryState.Ready)
            true
        } ?: false
    }
}
