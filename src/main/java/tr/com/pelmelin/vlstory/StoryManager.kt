package tr.com.pelmelin.vlstory

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LifecycleCoroutineScope
import unnamed.PrivateStory
import unnamed.StoryConfig

/**
 * Entry of the story module: the app hands it its integration once, then builds stories.
 */
object StoryManager {

    /**
     * What the module needs of the app: keeping a clip from an interrupted capture, and
     * uploading a private story to its receiver.
     */
    interface Integration {
        fun recoveredStory(): Uri?

        fun uploadPrivateStory(story: Uri, config: StoryConfig, description: String?)
    }

    lateinit var integration: Integration
        private set

    var onError: (Throwable) -> Unit = {}
        private set

    fun initialize(integration: Integration, onError: (Throwable) -> Unit, context: Context) {
        this.integration = integration
        this.onError = onError
    }

    class StoryBuilderFactory {
        /**
         * Builder of stories captured with the GL camera of the story screens.
         */
        fun createGMPlusCameraStoryBuilder(context: Context, lifecycleScope: LifecycleCoroutineScope): StoryBuilder =
            StoryBuilder(context, lifecycleScope)
    }

    class StoryBuilder(private val context: Context, private val lifecycleScope: LifecycleCoroutineScope) {
        fun createPrivateStory(configure: PrivateStory.Builder.() -> Unit): PrivateStory =
            PrivateStory.Builder().apply(configure).build(context)
    }
}
