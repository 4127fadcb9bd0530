package mobi.valremex.util.uploadservice

import android.os.Bundle

/**
 * What happens to one multi-file upload, in order: queued, started, progress, then succeeded or
 * failed. echo is the bundle the caller gave the upload.
 */
sealed class UploadEvent(val uploadId: String, val echo: Bundle?) {
    class Queued(uploadId: String, echo: Bundle?) : UploadEvent(uploadId, echo)
    class Started(uploadId: String, echo: Bundle?) : UploadEvent(uploadId, echo)
    class Progress(uploadId: String, val percent: Int, echo: Bundle?) : UploadEvent(uploadId, echo)
    class Succeeded(uploadId: String, val response: String, echo: Bundle?) : UploadEvent(uploadId, echo)
    class Failed(uploadId: String, val error: Exception, echo: Bundle?) : UploadEvent(uploadId, echo)
}
