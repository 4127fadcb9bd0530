package tr.com.pelmelin.vlstory.uploader

/**
 * Where a story's clip came from.
 */
enum class SourceType {
    CAMERA,
    GALLERY,
}
