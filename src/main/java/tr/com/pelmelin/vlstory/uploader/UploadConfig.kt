package tr.com.pelmelin.vlstory.uploader

/**
 * What an upload tells about the app that sends it, and where the clip came from.
 */
data class UploadConfig(
    val appVersion: String,
    val appName: String,
    val sourceType: SourceType = SourceType.CAMERA,
)
