/*
 * Runs photo uploads as a started Android service. A caller enqueues one through the companion,
 * which packs the endpoint, form fields, image URIs and an echo bundle into an Intent and returns
 * a generated id. Each start command is queued on a single-thread executor, so uploads run one
 * after another. runUpload turns up to five URIs into JPEG temp files, or into internal copies
 * when decoding fails, and streams them as image parts of one multipart POST. Lifecycle and
 * progress events carrying the id and echo bundle go to two publishers, and marked temp files are
 * deleted whatever the outcome.
 */
package mobi.valremex.util.uploadservice

import android.app.Service
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.provider.OpenableColumns
import androidx.core.content.IntentCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.core2.AppUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import logging.Logger
import mobi.valremex.R
import mobi.valremex.app.CoreApplication
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import org.json.JSONException
import support.EventBus
import support.ImageSampler
import tr.com.pelmelin.support.storage.StorageManager
import tr.com.pelmelin.support.storage.WriteInternalStorageListener

class MultiFileUploadService : Service() {

    /**
     * Pairs the URI that is actually sent with whether it names a file this service created and
     * must delete after the upload.
     */
    data class TempFile(val uri: Uri, val cleanup: Boolean)

    companion object UploadLauncher {
        fun enqueueUpload(
            context: Context,
            endpointUrl: String,
            postParams: Bundle,
            uris: ArrayList<Uri>,
            orientations: IntArray,
            isSteppedRegister: Boolean,
            echoBundle: Bundle? = null
        ): String {
            // The id is made here, not in the service, so the caller can match events for this
            // upload before the service has even started.
            val uploadId = java.util.UUID.randomUUID().toString()
            val intent = Intent(context, MultiFileUploadService::class.java).apply {
                putExtra(EXTRA_UPLOAD_IDENTIFIER, uploadId)
                putExtra(EXTRA_ENDPOINT, endpointUrl)
                putExtra(EXTRA_POST_PARAMS, postParams)
                putParcelableArrayListExtra(EXTRA_URIS, uris)
                putExtra(EXTRA_ORIENTS, orientations)
                putExtra(EXTRA_BROADCAST_ECHO, echoBundle)
                putExtra(EXTRA_BROADCAST_ECHO, echoBundle)
                // Read back in runUpload under this same literal key, with false as the default.
                putExtra("is_Stepped_Register", isSteppedRegister)
            }
            // Returns at once; the upload itself runs later on the service's executor thread.
            context.startService(intent)
            return uploadId
        }

        private const val EXTRA_UPLOAD_IDENTIFIER =
            "tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_UPLOAD_IDENTIFIER"
        private const val EXTRA_BROADCAST_ECHO =
            "tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_BROADCAST_ECHO"
        private const val EXTRA_ENDPOINT = "mobi.valremex.upload.MultiFileUploadService.EXTRA_ENDPOINT"
        private const val EXTRA_POST_PARAMS =
            "mobi.valremex.upload.MultiFileUploadService.EXTRA_POST_PARAMS"
        private const val EXTRA_URIS = "mobi.valremex.upload.MultiFileUploadService.EXTRA_URIS"
        private const val EXTRA_ORIENTS = "mobi.valremex.upload.MultiFileUploadService.EXTRA_ORIENTS"
    }


    /**
     * One client is shared by every upload this service instance runs.
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * A single thread means a second enqueued upload waits until the first finishes.
     */
    private val uploadExecutor = Executors.newSingleThreadExecutor()
    /**
     * Copies need their own thread because prepareTempFile blocks the upload thread on a latch; a
     * copy queued on uploadExecutor could never run and the latch would never open.
     */
    private val copyExecutor = Executors.newSingleThreadExecutor()
    private fun reportProgress(uploadId: String, echoBundle: Bundle?, percent: Int) {
        postEvent(UploadEvent.Progress(uploadId, percent, echoBundle))
    }

    /**
     * Tries the descriptor length first, then the OpenableColumns.SIZE column, and returns -1 when
     * neither yields a usable size. A descriptor length of 0 is returned as is.
     */
    private fun getUriSize(cr: ContentResolver, uri: Uri): Long {
        cr.openAssetFileDescriptor(uri, "r")?.use { afd ->
            if (afd.length != AssetFileDescriptor.UNKNOWN_LENGTH) return afd.length
        }
        cr.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { c ->
            val idx = c.getColumnIndex(OpenableColumns.SIZE)
            if (idx != -1 && c.moveToFirst()) {
                val s = c.getLong(idx)
                if (s > 0) return s
            }
        }
        return -1L
    }

    /**
     * A stepped registration skips the profile refresh and the success flag but is still logged.
     * Only JSONException is handled here; any other exception propagates to runUpload's catch.
     */
    fun onFinishSuccess(isSteppedRegister: Boolean) {
        try {
            if (!isSteppedRegister) {
                CoreApplication.getInstance().getProfileProvider().refresh()
                val userid = CoreApplication.getInstance().getPreferences().getUserId()
                CoreApplication.getInstance().getProfileRegistry().getEntry(userid, null)
                    .reload()
                CoreApplication.getInstance().getPreferences().putBoolean("photo_upload_success", true)
            }
            Logger.logSuccess("Phone")
        } catch (e: JSONException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            AppUtils.showToast(this, getString(R.string.error_common))
            Logger.logFailure("Phone", "Invalid JSON response")
        }
    }

    /**
     * Records the exception, shows the generic error toast, and logs only the exception's class
     * name.
     */
    fun reportError(exception: Exception) {
        FirebaseCrashlytics.getInstance().recordException(exception)
        AppUtils.showToast(this, getString(R.string.error_common))
        Logger.logFailure("Phone", exception.javaClass.name)
    }

    /**
     * Every event goes to both channels, so listeners on either one see the same sequence.
     */
    private fun postEvent(event: UploadEvent) {
        UploadEventRelay.publish(event)
        EventBus.post(event)
    }

    /**
     * Any exception, including a null decode that reaches the non-null assertion, returns null so
     * the caller falls back to prepareTempFile. For example, a sample size of 4 decodes a
     * 4000x3000 photo as 1000x750 before it is written as a quality 95 JPEG.
     */
    private fun compressToTemp(fileUri: Uri): TempFile? {
        try {
            val scale = ImageSampler.calculateInSampleSize(this, fileUri)
            val bmOptions = BitmapFactory.Options().apply {
                inJustDecodeBounds = false
                inSampleSize = scale
            }
            val bitmap: Bitmap? =
                contentResolver.openInputStream(fileUri)?.use { BitmapFactory.decodeStream(it, null, bmOptions) }
            val image: File = StorageManager.getNewFile(this)
            FileOutputStream(image).use { fos ->
                bitmap!!.compress(Bitmap.CompressFormat.JPEG, 95, fos)
            }
            return TempFile(uri = Uri.fromFile(image), cleanup = true)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("uri: $fileUri")
            FirebaseCrashlytics.getInstance().recordException(e)
            return null
        }
    }

    // Prepare a temp internal copy (if external) using callbacks
    private fun prepareTempFile(source: Uri): TempFile {
        // Internal files are uploaded in place, and cleanup=false keeps them from being deleted
        // afterwards.
        val isInternal = StorageManager.isFileInInternalStorage(this, source)
        if (isInternal) return TempFile(uri = source, cleanup = false)

        // The latch turns the callback-based copy into a blocking call on the upload thread.
        val latch = CountDownLatch(1)
        var tmp: Uri? = null

        StorageManager.copyToInternal(
            this,
            copyExecutor,
            source,
            "tempfus",
            object : WriteInternalStorageListener {
                override fun onCompleted(src: Uri, destination: Uri) {
                    tmp = destination
                    latch.countDown()
                }

                override fun onError() {
                    // On a failed copy the original URI is sent, and setting tmp to source keeps
                    // cleanup false.
                    tmp = source
                    latch.countDown()
                }
            }
        )
        // Waits with no timeout until one of the two callbacks fires.
        latch.await()

        // Cleanup is set only when the copy produced a different URI from the source.
        return TempFile(uri = tmp ?: source, cleanup = (tmp != null && tmp != source))
    }

    /**
     * Each bind gets a new LocalBinder, which has no members of its own.
     */
    override fun onBind(intent: Intent?): IBinder = LocalBinder()

    override fun onCreate() {
        super.onCreate()
        // onCreate runs before any onStartCommand, so leftover copies are cleared before a new
        // upload can write to the folder.
        StorageManager.clearFolder(this, "tempfus")
    }

    override fun onDestroy() {
        // shutdown lets an upload already queued finish, but later submissions are refused.
        uploadExecutor.shutdown()
        copyExecutor.shutdown()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent carries nothing to upload, and START_NOT_STICKY keeps the system from
        // restarting the service to deliver one.
        if (intent == null) return Service.START_NOT_STICKY
        uploadExecutor.execute { runUpload(intent, startId) }
        return Service.START_NOT_STICKY
    }

    private fun runUpload(intent: Intent, startId: Int) {
        // A random id is used when the extra is absent, so events still carry some identifier.
        val uploadId =
            intent.getStringExtra(EXTRA_UPLOAD_IDENTIFIER) ?: java.util.UUID.randomUUID().toString()
        val echoBundle = intent.getBundleExtra(EXTRA_BROADCAST_ECHO)
        val isSteppedRegister = intent.getBooleanExtra("is_Stepped_Register", false)

        // Queued is posted before validation, so a rejected request still emits Queued followed by
        // Failed.
        postEvent(UploadEvent.Queued(uploadId, echoBundle))

        val endpoint = intent.getStringExtra(EXTRA_ENDPOINT)
        if (endpoint.isNullOrBlank()) {
            postEvent(UploadEvent.Failed(uploadId, IllegalArgumentException("No endpoint"), echoBundle))
            reportError(IllegalArgumentException("No endpoint"))
            stopSelf(startId)
            return
        }

        val appVersion = AppUtils.getVersionCode().toString()
        val httpUrl: HttpUrl = endpoint.toHttpUrlOrNull()!!

        // Both parameters are appended to whatever query the endpoint already has, and the
        // existing parameters are kept.
        val url = httpUrl.newBuilder()
            .addQueryParameter("app_type", "android")
            .addQueryParameter("version", appVersion)
            .build()

        val postParams = intent.getBundleExtra(EXTRA_POST_PARAMS) ?: Bundle()
        // Only the first five URIs are kept, which matches the image1 to image5 part names; any
        // further URIs are dropped.
        val uris = IntentCompat.getParcelableArrayListExtra(intent, EXTRA_URIS, Uri::class.java)?.take(5)
            ?: emptyList()

        if (uris.isEmpty()) {
            postEvent(
                UploadEvent.Failed(
                    uploadId,
                    IllegalArgumentException("Empty uris"),
                    echoBundle
                )
            )
            reportError(IllegalArgumentException("Empty uris"))
            stopSelf(startId)
            return
        }

        postEvent(UploadEvent.Started(uploadId, echoBundle))

        val tempFiles = mutableListOf<TempFile>()
        try {
            // Process each image (compressed copy, or a temp copy when compression fails)
            uris.forEachIndexed { _, fileUri ->
                tempFiles += compressToTemp(fileUri) ?: prepareTempFile(fileUri)
            }

            // Build multipart
            val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

            // Form fields
            for (key in postParams.keySet()) {
                // Only String values become form fields, because getString returns null for values
                // of any other type.
                postParams.getString(key)?.let { v -> multipartBuilder.addFormDataPart(key, v) }
            }

            // Photos -> image1..image5 (stream + progress hook)
            tempFiles.forEachIndexed { idx, tf ->
                val partIndex = idx + 1
                // The resolver type may be null for a file URI, so image/jpeg is the fallback; the
                // filename always ends in .jpg.
                val contentType = contentResolver.getType(tf.uri)?.toMediaTypeOrNull()
                    ?: "image/jpeg".toMediaTypeOrNull()

                multipartBuilder.addFormDataPart(
                    name = "image$partIndex",
                    filename = "image$partIndex.jpg",
                    body = object : RequestBody() {
                        override fun contentType() = contentType
                        override fun writeTo(sink: BufferedSink) {
                            val buffer = ByteArray(64 * 1024)
                            val total = getUriSize(contentResolver, tf.uri)
                            var written = 0L
                            var lastPercent = -1
                            contentResolver.openInputStream(tf.uri)?.use { input ->
                                while (true) {
                                    val n = input.read(buffer)
                                    if (n == -1) break
                                    sink.write(buffer, 0, n)
                                    written += n

                                    // With a known total of 2,000,000 bytes, 1,000,000 written
                                    // gives 50. With an unknown size the value rises one point per
                                    // megabyte, so 3.5 MB reads as 3. Both are capped at 99, so
                                    // this code never reports 100.
                                    val percent = if (total > 0L) {
                                        ((written * 100) / total).toInt().coerceIn(0, 99)
                                    } else {
                                        (written / 1_000_000L).toInt().coerceIn(0, 99)
                                    }

                                    // Only increases are emitted, which gives at most 100 events
                                    // per part. lastPercent is local to each writeTo, so each
                                    // image's progress starts again from its own beginning.
                                    if (percent > lastPercent) {
                                        lastPercent = percent
                                        reportProgress(uploadId, echoBundle, percent)
                                    }
                                }
                            }
                        }
                    }
                )
            }

            val requestBody = multipartBuilder.build()

            val request = Request.Builder()
                .url(url)
                .post(requestBody)
                .build()

            // Only a call with a successful status code counts as success here. Any other status
            // or an exception leads to Failed.
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                // The whole response body is read into a string and carried by the Succeeded
                // event.
                val resp = response.body!!.string()
                postEvent(UploadEvent.Succeeded(uploadId, resp, echoBundle))
                onFinishSuccess(isSteppedRegister)
            }

        } catch (e: Exception) {
            // This also catches the IOException thrown for an unsuccessful HTTP status, so every
            // failure path ends in one Failed event.
            postEvent(UploadEvent.Failed(uploadId, e, echoBundle))
            reportError(e)
        } finally {
            tempFiles.filter { it.cleanup }.forEach { tf ->
                try {
                    // Errors from a delete are swallowed, so one failed delete does not skip the
                    // remaining files or the stopSelf below.
                    tf.uri.path?.let { StorageManager.deleteFile(it) }
                } catch (_: Exception) {
                }
            }
            // stopSelf with this startId stops the service only if no later start command has
            // arrived, so queued uploads keep it alive.
            stopSelf(startId)
        }
    }


    /**
     * Serves only as the IBinder returned by onBind.
     */
    class LocalBinder : Binder()
}
