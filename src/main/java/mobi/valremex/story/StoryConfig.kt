/*
 * Serializable story-feature settings read from snake_case keys; each property falls back to its
 * default when its key is absent, and the gallery flag overrides the one in VideoConfiguration.
 */
package mobi.valremex.story

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StoryConfig(
    @SerialName("is_story_enabled")
    var isStoryEnabled: Boolean = true,
    @SerialName("navigate_profile_enabled")
    var isProfileNavigationEnabled: Boolean = true,
    @SerialName("story_gallery_enabled")
    override var isGalleryEnabled: Boolean = false,
    @SerialName("alert_box_text")
    var alertBoxText: String = "",
) : VideoConfiguration()
