/*
 * Pairs an identifier string with the photo item it refers to.
 */
package tr.com.pelmelin.videochat.livestream.pojos

data class VideoChatPhotoItemModel(
    var id: String,
    var photo: VideoChatPhotoItem
)
