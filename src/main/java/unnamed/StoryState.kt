package unnamed

/**
 * Where a story stands, from the camera being ready to the clip being posted.
 */
sealed class StoryState {
    data object Ready : StoryState()
    data object Starting : StoryState()
    data object Recording : StoryState()
    data object Recorded : StoryState()
    data object PlayingRecorded : StoryState()
    data object Preview : StoryState()
    data object Discarded : StoryState()
    data object Uploading : StoryState()
    data object Processing : StoryState()
    data object Completed : StoryState()
    data object Failed : StoryState()
    data object Finished : StoryState()
}
