/*
 * Runs a camera capture screen for a private video story sent to one receiver, backed by a
 * StoryManager private story and a Compose screen. onCreate reads the config, builds the story and
 * collects its state flow, and handleStoryEvent reacts to each state by discarding, stopping
 * playback or finishing with RESULT_OK. Each onResume may run a permission gate that recovers any
 * existing story once camera and audio are granted. Gallery picks must pass a media check and a
 * duration range check before they become the story file. The permissionCheckRequired flag is
 * shared by onCreate, onResume, the permission callbacks and saved state, and it decides whether
 * the next resume checks.
 */
package mobi.valremex.story

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope

import com.google.firebase.crashlytics.FirebaseCrashlytics

import common.AppInfo
import app.core2.AppUtils

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia as g_2

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import mobi.valremex.R
import mobi.valremex.app.CoreApplication
import mobi.valremex.util.ActivityUtils

import storyintegration.StoryIntegration
import storyui.PrivateStoryCaptureScreen

import tr.com.pelmelin.vlstory.StoryManager
import tr.com.pelmelin.vlstory.recorder.RecorderConfig
import tr.com.pelmelin.vlstory.resolver.StorageConfig
import tr.com.pelmelin.vlstory.uploader.SourceType
import tr.com.pelmelin.vlstory.uploader.UploadConfig

import ui.Messages
import ui.SystemBars

import unnamed.PrivateStory
import unnamed.StoryConfig
import unnamed.StoryState

/**
 * Expects a receiverId extra. The screen opens only when StoryConfigProvider returns a private
 * story config.
 */
class PrivateStoryCaptureActivity : ComponentActivity() {
    /**
     * When false, the next onResume skips the check and sets the flag back to true. recoverStory
     * and the denial toast clear it, and it survives recreation through onSaveInstanceState.
     */
    private var permissionCheckRequired: Boolean = false

    /**
     * Set from the Compose screen and restored from saved state in onCreate.
     */
    private var filterModeOn: Boolean = false

    /**
     * Null when the provider returned no config. onDestroy also nulls it, so a picker result that
     * arrives afterwards finishes the activity instead of being processed.
     */
    private var config: PrivateStoryConfig? = null

    /**
     * Guards postDescription so that the story is posted at most once per instance.
     */
    var descriptionPosted: Boolean = false

    /**
     * Result of the visual media picker. A null uri means nothing was picked, and nothing happens.
     */
    val pickMediaLauncher = registerForActivityResult(g_2()) { uri: Uri? ->
        if (uri != null) {
            // Grants read access on the picked uri to this app's own package before the uri is
            // inspected and handed to the story.
            grantUriPermission(
                packageName,
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            config?.let { processPickedMedia(it, uri) } ?: run {
                finish()
            }
        }
    }

    private fun showSettingsDialog() {
        AppUtils.showMessage(this, R.string.error_general_local, true)
    }

    // Skips one check and re-enables it for the next resume.
    private fun checkPermissions() {
        // Example: after a fresh onCreate the flag is true, so the first resume checks.
        // recoverStory then clears it, so the next resume, such as the one after the system dialog
        // closes, only re-arms the flag.
        if (!permissionCheckRequired) {
            permissionCheckRequired = true
            return
        }
        if (ActivityUtils.hasPermission(this, Manifest.permission.CAMERA) &&
            ActivityUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)
        ) {
            recoverStory()
        } else {
            // This branch is taken when the system says a rationale should be shown. Accepting the
            // rationale requests again, and declining it finishes the activity.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)
            ) {
                ActivityUtils.showPermissionRationale(
                    this,
                    { requestCameraPermission(this) },
                    { finishOnDenied() }
                )
            } else {
                // On a first request, or when no rationale is due, the app requests directly. A
                // grant recovers the story, and a denial shows a toast but leaves the screen open.
                ActivityUtils.requestPermissions(
                    this,
                    { onCameraGranted() },
                    { onCameraDenied() }
                )
            }
        }
    }

    /**
     * Gives the same grant and deny outcomes as the direct request path, reached after the
     * rationale is accepted.
     */
    private fun requestCameraPermission(activity: PrivateStoryCaptureActivity) {
        ActivityUtils.requestPermissions(
            activity,
            { recoverOnGrant() },
            { showSettingsOnDenied() }
        )
    }

    private fun recoverOnGrant() {
        recoverStory()
    }

    private fun showSettingsOnDenied() {
        showPermissionDeniedToast()
    }

    private fun onCameraGranted() {
        recoverStory()
    }

    private fun onCameraDenied() {
        showPermissionDeniedToast()
    }

    private fun finishOnDenied() {
        finish()
    }

    private fun getStoryHint(): String = getString(R.string.p_story_hint)

    private fun getTitleRes(): Int = R.string.recorded_video_post_title

    /**
     * Durations are in milliseconds and are shown as whole seconds, for example 3000 and 60000
     * become 3 and 60, and 1500 truncates to 1.
     */
    private fun showDurationToast(minDuration: Long, maxDuration: Long) {
        Toast
            .makeText(
                this,
                getString(
                    R.string.error_video_record_duration_limit,
                    TimeUnit.MILLISECONDS.toSeconds(minDuration),
                    TimeUnit.MILLISECONDS.toSeconds(maxDuration)
                ),
                Toast.LENGTH_LONG
            ).show()
    }

    /**
     * Collection runs in lifecycleScope and so stops when the activity is destroyed. A StateFlow
     * delivers its current value first and then each change.
     */
    private fun observeStoryState(storyState: StateFlow<StoryState>) {
        lifecycleScope.launch {
            storyState.collect { state ->
                handleStoryEvent(state)
            }
        }
    }

    /**
     * Recorded discards only when autoPlayWhenRecorded is set, after showing the title info.
     * PlayingRecorded stops playback at once, and Finished returns RESULT_OK to the caller. Any
     * other state is ignored.
     */
    private suspend fun handleStoryEvent(event: StoryState) {
        if (event is StoryState.Recorded) {
            val alreadyPlayed = story.autoPlayWhenRecorded
            if (alreadyPlayed) {
                ActivityUtils.showInfo(this, getTitleRes())
                story.discardRecorded()
            }
        } else if (event is StoryState.PlayingRecorded) {
            story.stopPlayingRecorded()
        } else if (event is StoryState.Finished) {
            setResult(Activity.RESULT_OK)
            finish()
        } else if (event is StoryState.Discarded) {
            story.discardRecorded()
        }
    }

    /**
     * The screen's discard action: a preview asks for confirmation before discarding, an active
     * recording is stopped, and any other state closes the capture.
     */
    private fun handleStoryState() {
        val value = story.storyState.value
        if (value is StoryState.Preview) {
            ActivityUtils.showConfirmDialog(
                this,
                getStoryHint(),
                { story.discardRecorded() }
            )
            return
        }

        if (value == StoryState.Recording) {
            story.stopRecording()
            return
        }

        ActivityUtils.closeCapture(this)
    }

    private fun recoverStory() {
        // Clearing the flag makes the next onResume skip its check, so a resume caused by the
        // permission dialog does not recover twice.
        permissionCheckRequired = false
        story.recoverIfExist()
    }

    private fun postDescription(desc: String) {
        if (descriptionPosted) {
            return
        }
        // Set before story.post, so any repeated call returns early.
        descriptionPosted = true
        val args =
            Bundle().apply {
                // The description is passed under the "description" key of the args bundle.
                putString("description", desc)
            }
        story.post(args)
    }

    private fun showPermissionDeniedToast() {
        // Clearing the flag stops the resume that follows the denied dialog from asking again at
        // once.
        permissionCheckRequired = false
        Messages.show(this, R.string.permission_denied)
    }

    /**
     * Assigned in onCreate only when config is present. Otherwise the activity finishes without
     * it.
     */
    lateinit var story: PrivateStory

    /**
     * Media validity is checked first, and a failure shows the general error message. The duration
     * is checked second. Only media that passes both becomes the story file, tagged as a gallery
     * source.
     */
    fun processPickedMedia(config: PrivateStoryConfig, uri: Uri) {
        if (!ActivityUtils.isValidMedia(
                    uri,
                    contentResolver
                )
            ) {
            showSettingsDialog()
            return
        }

        if (!isDurationValid(config, uri)) {
            showDurationToast(config.minCaptureDurationMs, config.maxCaptureDurationMs)
            return
        }

        story.setStoryFile(uri, SourceType.GALLERY)
    }

    fun isDurationValid(
        config: PrivateStoryConfig,
        path: Uri
    ): Boolean {
        // Reads the duration metadata in milliseconds and accepts it within the inclusive range.
        // With 3000..60000, 2999 and 60001 fail while 3000 passes. Missing metadata makes !! throw
        // and a non-number makes toLong throw. Both exceptions are recorded to Crashlytics and end
        // in false.
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(this, path)
            val durationStr =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
            val millSecond = durationStr.toLong()
            return millSecond >= config.minCaptureDurationMs && millSecond <= config.maxCaptureDurationMs
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        } finally {
            // release is wrapped in its own try, so a failure there is only logged and does not
            // replace the result already returned.
            try {
                retriever.release()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        return false
    }

    /**
     * Builds the private story through StoryManager's builder, bound to this activity's
     * lifecycleScope.
     */
    fun createStory(
        config: PrivateStoryConfig,
        receiverId: String,
        conversationId: String?,
        isSupportRequest: Boolean?
    ): PrivateStory =
        StoryManager
            .StoryBuilderFactory()
            .createGMPlusCameraStoryBuilder(
                context = this,
                lifecycleScope = this.lifecycleScope
            ).createPrivateStory {
                // The user id is read once at build time from the application's authentication
                // data.
                val appUserId = CoreApplication.getInstance().userAuthenticationData.userId
                storyConfig =
                    StoryConfig(
                        receiverId = receiverId,
                        isSupportRequest = isSupportRequest,
                        conversationId = conversationId,
                        appUserId = appUserId,
                        isGalleryEnabled = config.isGalleryEnabled
                    )

                storageConfig = StorageConfig.private_Default

                uploadConfig =
                    UploadConfig(
                        packageManager.getPackageInfo(AppInfo.PACKAGE_NAME, 0).versionCode.toString(),
                        "APP_ID_PLACEHOLDER"
                    )

                // The min and max capture durations are each passed twice, as two consecutive
                // argument pairs.
                recorderConfig =
                    RecorderConfig(
                        config.defaultCamera,
                        config.isFlashEnabled,
                        config.isFilterEnabled,
                        config.maxVideoWidth,
                        config.maxBitRate,
                        config.minCaptureDurationMs,
                        config.maxCaptureDurationMs,
                        config.minCaptureDurationMs,
                        config.maxCaptureDurationMs,
                        filterConfiguration = config.filterConfiguration
                    )
            }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        config = StoryConfigProvider.getInstance(this).getPrivateStoryConfig()

        // StoryManager is initialized before createStory builds the story below. Errors it reports
        // are recorded to Crashlytics.
        StoryManager.initialize(
            StoryIntegration(),
            { e ->
                FirebaseCrashlytics.getInstance().recordException(e)
            },
            this
        )

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val receiverId = intent.getStringExtra("receiverId")
        val isSupportRequest =
            intent.getBooleanExtra("isSupportRequest", false)
        val conversationId =
            intent.getStringExtra("conversationId")

        // A fresh start always checks on the first resume, and after recreation the saved flag
        // decides.
        permissionCheckRequired =
            savedInstanceState == null || savedInstanceState.getBoolean(SAVED_PERMISSION_CHECK_REQUIRED)

        filterModeOn =
            if (savedInstanceState != null) {
                savedInstanceState.getBoolean(SAVED_FILTER_MODE_ON, false)
            } else {
                false
            }

        // Without a config no story is created and the activity finishes right away.
        config?.let {
            story =
                createStory(
                    config = it,
                    receiverId = receiverId!!,
                    conversationId = conversationId,
                    isSupportRequest = isSupportRequest
                )

            val tag =
                "PrivateStoryCaptureActivity onCreate:receiverId:" + receiverId
            println(
                tag
            )

            // The state observer is started before setContent renders the screen.
            observeStoryState(storyState = story.storyState)

            setContent {
                // The screen's discard callback runs handleStoryState, and its media pick launches
                // pickMediaLauncher through ActivityUtils.
                PrivateStoryCaptureScreen(
                    story = story,
                    discardRecorded = { handleStoryState() },
                    postDescription = ::postDescription,
                    setFilterModeOn = { filterModeOn = it },
                    pickMedia = {
                        ActivityUtils.launchMediaPicker(
                            this,
                            pickMediaLauncher
                        )
                    }
                )
            }
            enableEdgeToEdge()
            SystemBars.configure(this)
        } ?: run {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        config = null
    }

    override fun onResume() {
        // The permission gate runs before super.onResume.
        checkPermissions()

        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the permission flag is written here.
        outState.putBoolean(SAVED_PERMISSION_CHECK_REQUIRED, permissionCheckRequired)
    }

    companion object {
        private const val SAVED_PERMISSION_CHECK_REQUIRED = "mPermissionCheckRequired"
        private const val SAVED_FILTER_MODE_ON = "mFilterModeOn"

        @JvmStatic
        fun start(
            activity: Activity,
            receiverId: String,
            conversationId: String,
            isSupportRequest: Boolean
        ) {
            val intent = Intent(activity, PrivateStoryCaptureActivity::class.java)
            intent.putExtra("receiverId", receiverId)
            intent.putExtra("isSupportRequest", isSupportRequest)
            intent.putExtra("conversationId", conversationId)

            // With CLEAR_TOP and SINGLE_TOP, an existing instance already on top of the stack is
            // reused instead of a new one being stacked.
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

            // The caller receives the result under request code 5.
            activity.startActivityForResult(intent, 5)
        }
    }
}
