/*
 * Provides shared behavior for the app's activities: it handles the photo source picked in the
 * upload bottom sheet, asks for camera, notification and video chat permissions, and reports the
 * user's blocked status through overridable hooks. A camera path is written to the saved instance
 * state and read back under one key. A flag records whether state has been saved since the last
 * resume. On start the activity restarts itself once when the stored language change flag is set,
 * and on resume outside the welcome screen it checks device token registration.
 */
package mobi.valremex.nd

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import network.ApiRequests
import app.chat.media.DialogHelper
import app.chat.media.MediaCaptureHelper
import mobi.valremex.app.CoreApplication
import mobi.valremex.bottomsheets.nd.NdUploadPhotoBottomSheet
import mobi.valremex.videochat.activities.nd.NdVideoChatPermissionActivity
import org.json.JSONObject
import permission.VideoPermissionHelper
import app.support.DeviceTokenManager
import tr.com.pelmelin.support.permission.PermissionManager
import app.core2.AppUtils

/**
 * Base activity handling photo upload choices, permission checks and the saved camera path.
 */
abstract class CoreFragmentActivity : CoreActivity(), NdUploadPhotoBottomSheet.UploadListener {

    @JvmField
    var selectedTab = 0
    private var stateSaved = false
    private var cameraPath: String? = null

    /**
     * Handles the response to a user status request. A missing isUserBlocked counts as false and
     * goes to onUserUnblocked, and the session cache is cleared in both cases. The error and cache
     * arguments are not read.
     */
    @JvmField
    val userStatusListener = ApiRequests.ResponseListener2<JSONObject> { jsonObject, error, isCache ->
        if (jsonObject.optBoolean("isUserBlocked")) {
            onUserBlocked(jsonObject.optString("flash"))
        } else {
            onUserUnblocked(jsonObject.optString("flash"))
        }
        CoreApplication.getInstance().sessionCache.clear()
    }

    override fun onCameraSelected(launcher: androidx.activity.result.ActivityResultLauncher<*>?) {
        // A null launcher does nothing. With a launcher, the camera starts only after the
        // permission is granted; a blocked permission shows a dialog and a denied one shows a
        // toast.
        if (launcher != null) {
            PermissionManager.getInstance().checkCameraPermissions(this, object : PermissionManager.PermissionListener {
                override fun onPermissionBlocked() {
                    DialogHelper.showPermissionBlockedDialog(this@CoreFragmentActivity, 2132017731)
                }

                override fun onPermissionDenied() {
                    AppUtils.showToast(this@CoreFragmentActivity, 2132017734)
                }

                override fun onPermissionGranted() {
                    // The launcher arrives with an unknown type argument and is cast to one that
                    // takes an Intent, as the camera helper needs.
                    @Suppress("UNCHECKED_CAST") MediaCaptureHelper.INSTANCE.launchCamera(this@CoreFragmentActivity, launcher as androidx.activity.result.ActivityResultLauncher<Intent>)
                }
            })
        }
    }

    override fun onGallerySelected(launcher: androidx.activity.result.ActivityResultLauncher<*>?) {
        if (launcher != null) {
            // Unlike the camera path, the gallery picker is launched here without a permission
            // check.
            MediaCaptureHelper.INSTANCE.launchPhotoPicker(launcher)
        }
    }

    fun requestNotificationPermission() {
        // Notification permission is requested only on Android 13 and later, and not again once it
        // is held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionManager.getInstance().hasPermission(this, "android.permission.POST_NOTIFICATIONS")) {
                return
            }
            // The result of the request is not used
            PermissionManager.getInstance().postNotificationsPermission(this, object : PermissionManager.PermissionListener {
                override fun onPermissionBlocked() {}

                override fun onPermissionDenied() {}

                override fun onPermissionGranted() {}
            })
        }
    }

    override fun readIntentExtras(intent: Intent) {
        super.readIntentExtras(intent)
        // Defaults to tab 0 when the intent has no tab extra.
        selectedTab = intent.getIntExtra("tab", 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Video chat permissions are asked for before anything else
        if (this !is WelcomeActivity && !VideoPermissionHelper.hasCameraAndMicPermission(this) && this !is NdVideoChatPermissionActivity) {
            NdVideoChatPermissionActivity.start(this)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Home goes back, but the item is still passed on to super and its result is returned.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Reads the same key that onSaveInstanceState writes.
        cameraPath = savedInstanceState.getString("mobi.valremex.nd.CoreFragmentActivity.STATE_CAMERA_PATH")
    }

    override fun onResume() {
        super.onResume()
        // stateSaved is true only between onSaveInstanceState and the next onResume.
        stateSaved = false
        if (this !is WelcomeActivity) {
            DeviceTokenManager.getInstance().checkRegistration()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        stateSaved = true
        super.onSaveInstanceState(outState)
        outState.putString("mobi.valremex.nd.CoreFragmentActivity.STATE_CAMERA_PATH", cameraPath)
    }

    override fun onStart() {
        super.onStart()
        // Restart the activity once after the language was changed
        val preferences = CoreApplication.getInstance().preferences
        if (preferences.getBoolean("languageChange", false)) {
            // The flag is cleared before the restart so that the new instance does not restart
            // again.
            preferences.putBoolean("languageChange", false)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Hooks for subclasses, called from userStatusListener; both do nothing by default.
     */
    open fun onUserBlocked(flashMessage: String?) {}

    open fun onUserUnblocked(flashMessage: String?) {}

    companion object
}
