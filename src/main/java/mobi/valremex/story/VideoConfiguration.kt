package mobi.valremex.story

/**
 * Base of the story recording configurations: whether media may be picked from the gallery.
 */
open class VideoConfiguration {
    open var isGalleryEnabled: Boolean = false
}
