/*
 * Runs the screen where users edit their own profile. It hosts photo, basic-info and about-me
 * fragments, and it drives picking, previewing and uploading a profile photo. The profile manager
 * is fetched lazily and cached; the fragments are built once, either in onCreate when profile
 * details already exist or on the first warehouse change after a reload. A picked photo goes from
 * a launcher result into photoUri, then into uploadSelectedPhoto and MediaUploadHelper. Completion
 * comes back through the upload callbacks, local broadcasts, the upload interceptor or a stored
 * "photo_upload_success" flag, and each of these ends in refreshAfterUpload or refreshProfile. For
 * whitelisted candidate users an overlay covers the screen during the upload and blocks the back
 * button until it is hidden.
 */
package mobi.valremex.profile.edit.nd

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.pagination.Warehouse
import app.core2.AppUtils
import app.social.ProfileEditPage
import app.user.FullUser
import api.VerificationApi
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.chat.media.MediaCaptureHelper
import app.chat.media.MediaUploadHelper
import mobi.valremex.R
import mobi.valremex.app.CoreApplication
import mobi.valremex.bottomsheets.nd.NdUploadPhotoBottomSheet
import mobi.valremex.nd.CoreFragmentActivity
import mobi.valremex.nd.NdOneButtonDialog
import mobi.valremex.user.NdPhotoView
import org.json.JSONException
import org.json.JSONObject
import tr.com.pelmelin.support.uploadmanager.FileUploadInterceptor
import tr.com.pelmelin.videochat.VideoChatConfigurationManager

class NdEditMyProfileActivity : CoreFragmentActivity(), NdEditProfilePhotosFragment.PhotoActionListener,
    FileUploadInterceptor.FileUploadListener {
    /**
     * userId, userName and command are filled from intent extras in readIntentExtras and
     * onNewIntent. They are null when createIntent omitted them.
     */
    @JvmField
    var userId: String? = null
    @JvmField
    var userName: String? = null
    @JvmField
    var command: String? = null
    /**
     * This is created in onCreate and receives the activity's onCreate and onDestroy. It reports
     * uploads to the FileUploadListener methods at the bottom of this class.
     */
    @JvmField
    var uploadInterceptor: FileUploadInterceptor? = null
    /**
     * Set by the camera or gallery result and consumed by uploadSelectedPhoto, which clears it
     * after starting the request.
     */
    @JvmField
    var photoUri: Uri? = null
    private var profileManager: ProfileEditPage? = null
    /**
     * Both onCreate and onWarehouseChanged call setupPhotoFragments. This flag makes only the
     * first call build the fragments for this activity instance.
     */
    private var fragmentsSetUp = false
    /**
     * Looked up in onCreate after setContentView. It is made visible for whitelisted candidate
     * users during an upload and hidden by onPhotoUploadSuccess.
     */
    @JvmField
    var overlayView: View? = null

    /**
     * Both receivers are registered in onResume and unregistered in onPause, so these broadcasts
     * are handled only while the screen is in the foreground.
     */
    private val photoUploadSuccessReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshAfterUpload(true)
        }
    }

    /**
     * Passing false skips the verification request and hides the overlay immediately.
     */
    private val uploadFailureReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshAfterUpload(false)
        }
    }

    override fun readIntentExtras(intent: Intent) {
        super.readIntentExtras(intent)
        userId = intent.getStringExtra("userId")
        userName = intent.getStringExtra("userName")
        command = intent.getStringExtra("command")
    }

    private fun refreshProfile() {
        // The error dialog is only extra feedback; the profile is reloaded in both cases. The flag
        // is read and cleared here, after the success broadcast's receiver, so onResume does not
        // call refreshAfterUpload again for the same upload.
        if (!CoreApplication.getInstance().getUserAuthenticationData().getBoolean("photo_upload_success", false)) {
            showUploadError()
        }
        CoreApplication.getInstance().getUserAuthenticationData().remove("photo_upload_success")
        getProfileManager()?.reload()
    }

    /**
     * Every path through refreshAfterUpload ends here, either directly or from the verification
     * callback, whatever the upload outcome was.
     */
    private fun onPhotoUploadSuccess() {
        overlayView?.setVisibility(View.GONE)
    }

    /**
     * Each change calls setupPhotoFragments. The flag inside makes this matter only when onCreate
     * found no details and requested a reload instead.
     */
    override fun onWarehouseChanged(warehouse: Warehouse) {
        super.onWarehouseChanged(warehouse)
        setupPhotoFragments()
    }

    /**
     * If the provider returns null, this returns null and asks the provider again on the next
     * call.
     */
    private fun getProfileManager(): ProfileEditPage? {
        if (profileManager == null) {
            profileManager = CoreApplication.getInstance()
                .getProfileProvider().getCurrentProfile()
        }
        return profileManager
    }

    // For whitelisted candidate users the overlay is hidden only once the verification API responds.
    private fun refreshAfterUpload(isPhotoUploadSuccess: Boolean) {
        // Example: a success for a whitelisted candidate waits for the verification API before the
        // overlay is hidden. A failure, or a user who is not whitelisted, hides it at once.
        if (isPhotoUploadSuccess && VideoChatConfigurationManager.getInstance()
                .getVideoChatConfigProvider().config.isWhitelistedCandidateUser()
        ) {
            VerificationApi.fetchNextVerificationStep(this) { jsonObject, objectResult, error ->
                onCandidateCheck(jsonObject as JSONObject?, objectResult, error)
            }
        } else {
            onPhotoUploadSuccess()
        }
    }

    private fun onCandidateCheck(jsonObject: JSONObject?, isCandidate: Boolean, error: Boolean) {
        onPhotoUploadSuccess()
    }

    private fun setupPhotoFragments() {
        if (fragmentsSetUp) {
            return
        }
        // The flag is set before the transaction is built, so a second call returns early even
        // while the first commit is still pending.
        fragmentsSetUp = true
        val fragmentManager: FragmentManager = getSupportFragmentManager()
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        // All three replacements go into one transaction and are applied together by the single
        // commit. The tags let the fragments be found later with findFragmentByTag.
        fragmentTransaction.replace(
            R.id.photosContainer,
            NdEditProfilePhotosFragment.newInstance(userId),
            "Fragment_User_Photos"
        )
        fragmentTransaction.replace(
            R.id.basicInfoContainer,
            NdEditProfileBasicInfoFragment.create(),
            "Fragment_BasicInfo"
        )
        fragmentTransaction.replace(
            R.id.aboutMeFragmentContainer,
            NdEditProfileAboutMeFragment.newInstance(),
            "Fragment_About_Me"
        )
        fragmentTransaction.commit()
        // Runs after the commit, so the photo dialog opens as part of the first fragment setup
        // when the launching intent asked for it.
        if (this.command != null && "COMMAND_OPEN_UPLOAD_PHOTO_DIALOG" == this.command) {
            showPhotoOptions()
        }
    }

    /**
     * Hands the superclass this activity's registered launcher, so the result is delivered to
     * galleryLauncher below.
     */
    public override fun onGallerySelected(launcher: ActivityResultLauncher<*>?) {
        super.onGallerySelected(galleryLauncher)
    }

    /**
     * Hands the superclass this activity's registered launcher, so the result is delivered to
     * cameraLauncher below.
     */
    public override fun onCameraSelected(launcher: ActivityResultLauncher<*>?) {
        super.onCameraSelected(cameraLauncher)
    }

    /**
     * Registering in a property initializer happens during construction, before the activity
     * starts, which registerForActivityResult requires. On RESULT_OK the capture URI is granted
     * read permission for this package and uploaded directly, without a preview.
     */
    private val cameraLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                this@NdEditMyProfileActivity.grantUriPermission(
                    this@NdEditMyProfileActivity.getPackageName(),
                    MediaCaptureHelper.getImageUri(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
                photoUri = MediaCaptureHelper.getImageUri()
                uploadSelectedPhoto()
            }
        }

    /**
     * The picker delivers null when the user cancels, so nothing happens. A chosen image is stored
     * and shown in a preview before any upload.
     */
    private val galleryLauncher: ActivityResultLauncher<androidx.activity.result.PickVisualMediaRequest> =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri != null) {
                photoUri = uri
                showPhotoPreviewFor(uri.toString())
            }
        }

    private fun uploadSelectedPhoto() {
        // Returns without doing anything when no photo has been selected.
        val photoUriToUpload = photoUri ?: return
        if (VideoChatConfigurationManager.getInstance()
                .getVideoChatConfigProvider()
                .config
                .isWhitelistedCandidateUser
        ) {
            // Whitelisted candidates see the overlay from here on. onSuccess does not refresh for
            // them, so their overlay is hidden by the verification callbacks, the success
            // broadcast or the onResume flag.
            overlayView!!.visibility = View.VISIBLE
        }
        MediaUploadHelper.requestPhotoToken(
            supportFragmentManager,
            this,
            photoUriToUpload,
            true, false,
            object : MediaUploadHelper.PhotoUploadCallback {
                override fun onSuccess() {
                    if (!VideoChatConfigurationManager.getInstance()
                            .getVideoChatConfigProvider()
                            .config
                            .isWhitelistedCandidateUser
                    ) {
                        refreshAfterUpload(true)
                    }
                }

                override fun onEmailDialogShown() {}
                override fun onEmailVerified() {
                    refreshAfterUpload(false)
                }

                override fun onCandidateDialogShown() {}
                override fun onCandidateVerified() {
                    refreshAfterUpload(false)
                }
            }
        )
        // requestPhotoToken already received the URI as an argument. Clearing the field makes a
        // repeated call without a new selection return early.
        photoUri = null
    }

    private fun setupToolbar() {
        // When there is no toolbar, the custom header is skipped.
        val toolbar = getToolbar() ?: return
        toolbar.setNavigationIcon(null)
        toolbar.title = ""
        // Clearing the toolbar's existing children keeps the custom layout from stacking on
        // earlier views.
        toolbar.removeAllViews()
        val inflater = layoutInflater
        val myToolbar = inflater.inflate(
            R.layout.nd_internal_edit_profile_toolbar, toolbar, false
        )
        val toolbarTitle = myToolbar.findViewById<View>(R.id.toolbarTitle)
        toolbarTitle.visibility = View.VISIBLE
        val backButton = myToolbar.findViewById<View>(R.id.backButton)
        backButton.setOnClickListener { view -> onToolbarBack(view) }
        toolbar.addView(myToolbar)
    }

    private fun onToolbarBack(view: View) {
        onBackPressed()
    }

    override fun onClose() {
        showPhotoOptions()
    }

    /**
     * The tapped position is passed through so the photo viewer opens at that photo.
     */
    override fun onPhotoSelected(position: Int) {
        NdPhotoView.startWithoutOrder(this, userId, userName, position)
    }

    override fun onAddPhoto() {
        showPhotoOptions()
    }

    private fun showPhotoPreviewFor(photoPath: String) {
        try {
            // Confirming uploads whatever photoUri holds from the gallery result; the path passed
            // to onConfirm is not used. Dismissing reopens the gallery picker.
            val photoPreviewDialog = PhotoPreviewDialog.newInstance(photoPath)
            photoPreviewDialog.setListener(object : PhotoPreviewDialog.Listener {
                override fun onConfirm(photoPath: String?) {
                    uploadSelectedPhoto()
                }

                override fun onDismiss() {
                    onGallerySelected(galleryLauncher)
                }
            })
            showDialogFragment(photoPreviewDialog)
        } catch (e: IllegalStateException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun showUploadError() {
        val dialog = NdOneButtonDialog.DialogBuilder()
            .setDescription(resources.getString(R.string.nd_edit_profile_photo_error_description))
            .setFooterText(resources.getString(R.string.nd_edit_profile_photo_error_footer_text))
            .setImageRes(R.drawable.nd_photo_upload_choose_dialog_cross)
            .build()
        showDialogFragment(dialog)
    }

    private fun showPhotoOptions() {
        val profileManager = getProfileManager()
        if (profileManager != null) {
            // Example: a limit of 2 opens the upload bottom sheet. A limit of 0 shows the
            // profile's disabled message, or nothing if that message is empty. A null profile
            // manager also does nothing.
            val fullUser = profileManager.user as FullUser
            val canUpload = fullUser.photoUploadingLimit > 0
            if (canUpload) {
                showDialogFragment(NdUploadPhotoBottomSheet.createInstance())
            } else {
                if (!TextUtils.isEmpty(fullUser.photoUploadingDisabledMessage)) {
                    AppUtils.showMessage(
                        this,
                        fullUser.photoUploadingDisabledMessage
                    )
                }
            }
        }
    }

    override fun onBackPressed() {
        if (VideoChatConfigurationManager.getInstance()
                .getVideoChatConfigProvider().config.isWhitelistedCandidateUser
        ) {
            // While the overlay is visible for a whitelisted candidate, back presses are
            // swallowed, so the screen cannot be left mid-verification.
            if (overlayView!!.visibility == View.VISIBLE) {
                return
            }
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The reference is registered before anything else and released in onDestroy. The
        // interceptor gets the saved state before the layout is set.
        getProfileManager()?.registerReference(this)
        uploadInterceptor = FileUploadInterceptor(this, this)
        uploadInterceptor?.onCreate(savedInstanceState)
        setContentView(R.layout.nd_activity_edit_profile)
        setupToolbar()
        overlayView = findViewById<View>(R.id.overlayLayout)
        val profile = getProfileManager()?.user as FullUser?
        val isUserHasDetails = profile?.details != null
        // Without details the fragments wait: reload is requested, and onWarehouseChanged builds
        // them later.
        if (isUserHasDetails) {
            setupPhotoFragments()
        } else {
            getProfileManager()?.reload()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        uploadInterceptor?.onDestroy()
        getProfileManager()?.unregisterReference(this)
    }

    /**
     * Because start uses SINGLE_TOP, relaunching while this screen is on top arrives here instead
     * of creating a new instance. The extras are re-read (absent ones become null), but the
     * fragments are not rebuilt; only the photo-dialog command is acted on.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        userId = intent.getStringExtra("userId")
        userName = intent.getStringExtra("userName")
        command = intent.getStringExtra("command")
        if (command != null && "COMMAND_OPEN_UPLOAD_PHOTO_DIALOG" == command) {
            showPhotoOptions()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item closes the activity. Every other item is reported as unhandled.
        if (item.itemId == com.android.volley.view.R.id.home) {
            finish()
            return true
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(photoUploadSuccessReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadFailureReceiver)
        getProfileManager()?.removeObserver(this)
    }

    /**
     * The flag is checked before the receivers are registered, so a success recorded while the
     * screen was paused is still handled. The flag is not cleared here; refreshProfile clears it.
     */
    override fun onResume() {
        if (CoreApplication.getInstance()
                .getUserAuthenticationData()
                .getBoolean("photo_upload_success", false)
        ) {
            refreshAfterUpload(true)
        }
        super.onResume()
        getProfileManager()?.addObserver(this)
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(photoUploadSuccessReceiver, IntentFilter("mobi.valremex.photo.UPLOAD_SUCCESS"))
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(uploadFailureReceiver, IntentFilter("mobi.valremex.photo.UPLOAD_ERROR"))
    }

    override fun onUploadProgress(uploadId: String, progress: Int, data: Bundle?) {}

    override fun onUploadError(uploadId: String, e: Exception, data: Bundle?) {}

    override fun onUploadStarted(uploadId: String, data: Bundle?) {}

    override fun onUploadPending(uploadId: String, data: Bundle?) {}

    /**
     * Example: {"success":true,"source":"photo"} schedules refreshProfile. A source of "video", a
     * missing success field or malformed JSON does nothing. The post runs the refresh later on the
     * current thread's looper, not inside this callback.
     */
    override fun onUploadCompleted(
        uploadId: String,
        responseBodyStr: String,
        additionalData: Bundle?
    ) {
        try {
            val responseBody = JSONObject(responseBodyStr)
            val success = responseBody.optBoolean("success")
            if (success && responseBody.has("source")
                && responseBody.optString("source", "") == "photo"
            ) {
                Handler().post(Runnable { refreshProfile() })
            }
        } catch (ignored: JSONException) {
        }
    }

    companion object {
        /**
         * Null or empty values are left out of the intent, so readers of the extras get null for
         * them.
         */
        @JvmStatic
        fun createIntent(
            context: Context?,
            userId: String?,
            userName: String?,
            command: String?
        ): Intent {
            val intent = Intent(context, NdEditMyProfileActivity::class.java)
            if (!TextUtils.isEmpty(userId)) {
                intent.putExtra("userId", userId)
            }
            if (!TextUtils.isEmpty(userName)) {
                intent.putExtra("userName", userName)
            }
            if (!TextUtils.isEmpty(command)) {
                intent.putExtra("command", command)
            }
            return intent
        }

        @JvmStatic
        fun start(context: Context, userId: String?, userName: String?, command: String? = null) {
            val intent = createIntent(context, userId, userName, command)
            // With SINGLE_TOP, an existing instance on top of the stack receives onNewIntent
            // instead of a new activity being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }

        /**
         * Same behaviour as start, with the command passed explicitly.
         */
        @JvmStatic fun launch(context: Context, userId: String?, userName: String?, command: String?) = start(context, userId, userName, command)
    }
}
