package mobi.valremex.util

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import app.chat.media.MediaCaptureHelper
import mobi.valremex.R
import mobi.valremex.nd.ConfirmDialog
import mobi.valremex.nd.showInfoDialog
import tr.com.pelmelin.support.permission.PermissionManager

/**
 * Helpers of the story capture screen: camera and microphone permissions, its dialogs, and
 * picking a video from the gallery.
 */
object ActivityUtils {

    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Asks for camera and microphone; a blocked request counts as denied.
     */
    fun requestPermissions(activity: Activity, onGranted: () -> Unit, onDenied: () -> Unit) {
        PermissionManager.getInstance().videoPermission(activity, object : PermissionManager.PermissionListener {
            override fun onPermissionGranted() = onGranted()
            override fun onPermissionDenied() = onDenied()
            override fun onPermissionBlocked() = onDenied()
        })
    }

    /**
     * Explains why camera and microphone are needed; it can only be left through its buttons.
     */
    fun showPermissionRationale(activity: Activity, onAccept: () -> Unit, onDecline: () -> Unit) {
        ConfirmDialog.Builder()
            .setTitle(activity.getString(R.string.camera_permission_title))
            .setMessage(activity.getString(R.string.camera_permission_body))
            .setPositiveButton(activity.getString(R.string.common_allow)) { onAccept() }
            .setNegativeButton(activity.getString(R.string.action_cancel)) { onDecline() }
            .setCancelable(false)
            .show(activity)
    }

    fun showInfo(activity: Activity, messageRes: Int) {
        showInfoDialog(activity, messageRes)
    }

    fun showConfirmDialog(activity: Activity, message: String, onConfirm: () -> Unit) {
        mobi.valremex.nd.showConfirmDialog(activity, message, onConfirm)
    }

    fun closeCapture(activity: Activity) {
        activity.finish()
    }

    /**
     * Only videos can become a story.
     */
    fun isValidMedia(uri: Uri, contentResolver: ContentResolver): Boolean =
        contentResolver.getType(uri)?.startsWith("video/") == true

    fun launchMediaPicker(activity: Activity, launcher: ActivityResultLauncher<*>) {
        MediaCaptureHelper.INSTANCE.launchVideoPicker(launcher)
    }
}
