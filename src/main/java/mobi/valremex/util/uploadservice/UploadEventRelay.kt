/*
 * Turns each UploadEvent into the FileUploadService intent for the same stage and sends it over
 * the application's LocalBroadcastManager, so receivers registered for those actions cannot tell
 * these uploads apart from the service's own.
 */
package mobi.valremex.util.uploadservice

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import mobi.valremex.app.CoreApplication
import tr.com.pelmelin.support.uploadmanager.FileUploadService

/**
 * Passes multi-file upload events on as the same local broadcasts FileUploadService sends, so the
 * upload notification and the screens' upload listeners follow these uploads too.
 */
object UploadEventRelay {

    @JvmStatic
    fun publish(event: UploadEvent) {
        // The when is exhaustive over the sealed class, so any new UploadEvent subtype must get a
        // branch here; only the progress, success and failure branches add a payload extra.
        val intent = when (event) {
            is UploadEvent.Queued -> Intent(FileUploadService.ACTION_UPLOAD_PENDING)
            is UploadEvent.Started -> Intent(FileUploadService.ACTION_UPLOAD_STARTED)
            is UploadEvent.Progress -> Intent(FileUploadService.ACTION_UPLOAD_PROGRESS)
                .putExtra(FileUploadService.EXTRA_UPLOAD_PROGRESS, event.percent)
            is UploadEvent.Succeeded -> Intent(FileUploadService.ACTION_UPLOAD_COMPLETED)
                .putExtra(FileUploadService.EXTRA_UPLOAD_COMPLETED, event.response)
            is UploadEvent.Failed -> Intent(FileUploadService.ACTION_UPLOAD_ERROR)
                .putExtra(FileUploadService.EXTRA_UPLOAD_ERROR, event.error)
        }
        // Every intent carries the upload id and the caller's echo bundle, whatever its stage;
        // echo may be null.
        intent.putExtra(FileUploadService.EXTRA_UPLOAD_IDENTIFIER, event.uploadId)
            .putExtra(FileUploadService.EXTRA_BROADCAST_ECHO, event.echo)
        // Uses the application instance, so the broadcast reaches receivers on the same
        // LocalBroadcastManager no matter which screen registered them.
        LocalBroadcastManager.getInstance(CoreApplication.getInstance()).sendBroadcast(intent)
    }
}
