/*
 * Maps a TagItem to its key, for use as a transform function such as in joinToString.
 */
package tr.com.pelmelin.videochat.helpers

import tr.com.pelmelin.videochat.livestream.pojos.TagItem

internal object TagKeyTransform : (TagItem) -> CharSequence {
    override fun invoke(tag: TagItem): CharSequence {
        return tag.key
    }
}
