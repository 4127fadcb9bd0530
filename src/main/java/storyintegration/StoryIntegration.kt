/*
 * Connects the story module to PrivateStoryManager: recovered stories are read from it and uploads
 * are handed to it.
 */
package storyintegration

import android.net.Uri
import app.chat.media.PrivateStoryUploadParams
import app.story.PrivateStoryManager
import mobi.valremex.app.CoreApplication
import tr.com.pelmelin.vlstory.StoryManager
import unnamed.StoryConfig

/**
 * The app's side of the story module: private stories are kept and uploaded by PrivateStoryManager.
 */
class StoryIntegration : StoryManager.Integration {

    /**
     * Looked up on every access rather than stored, using the instance getInstance returns for the
     * application.
     */
    private val manager: PrivateStoryManager
        get() = PrivateStoryManager.getInstance(CoreApplication.getInstance())

    override fun recoveredStory(): Uri? = manager.recoveredStoryUri

    override fun uploadPrivateStory(story: Uri, config: StoryConfig, description: String?) {
        // A null isSupportRequest counts as false.
        manager.attachListener(
            PrivateStoryUploadParams(config.conversationId, story, description, false, config.isSupportRequest == true, 0, config.receiverId)
        )
    }
}
