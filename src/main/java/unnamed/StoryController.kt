package unnamed

import kotlinx.coroutines.flow.StateFlow

/**
 * What a screen can do with a story being made.
 */
interface StoryController {
    val storyState: StateFlow<StoryState>

    fun discardRecorded()

    fun stopRecording()

    fun dispose()
}
