/*
 * Holds one frame's bytes with its width, height and rotation; equality and hashing use the
 * array's contents, so separate copies of identical frames compare equal.
 */
package tr.com.pelmelin.videochat.imageprocessors

data class VideoFrameParams(
    val frame: ByteArray,
    val width: Int,
    val height: Int,
    val rotation: Int,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as VideoFrameParams

        // Plain == on arrays would compare references, not bytes.
        if (!frame.contentEquals(other.frame)) return false
        if (width != other.width) return false
        if (height != other.height) return false
        return rotation == other.rotation
    }

    override fun hashCode(): Int {
        var result = frame.contentHashCode()
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + rotation
        return result
    }
}
