/*
 * Blur levels; a photo URL uses the larger of value and the photo's own blur.
 */
package tr.com.pelmelin.videochat.livestream.pojos

enum class VideoChatPhotoBlurLevel(val value: Int) {
    NONE(0),
    LOW(1),
    HIGH(2)
}
