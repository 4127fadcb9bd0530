package mobi.valremex.story

import mobi.valremex.app.CoreApplication
import mobi.valremex.nd.CoreActivity
import mobi.valremex.nd.NdUserStoryPagerActivity
import model.StoryItem

/**
 * Opens the user's own stories, the ones the watchers sheet is about.
 */
fun CoreActivity.openStoryPreview(item: StoryItem) {
    NdUserStoryPagerActivity.startWithPosition(this, CoreApplication.getInstance().userAuthenticationData.userId, 0)
}
