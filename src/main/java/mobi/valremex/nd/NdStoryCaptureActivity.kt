/*
 * Runs a full-screen story capture flow: camera preview, a short countdown, video recording capped
 * by an animated progress bar, looping playback of the recorded or gallery-picked clip, an
 * optional caption, and hand-off to the story or private-story manager for upload. An integer
 * state field drives the flow. setState returns the screen to STATE_PREPARE, while startCountdown,
 * startRecording and startPlayback move it forward, and several methods check the state they
 * expect. Permission checks in onResume lead through prepareSource to either the camera preview or
 * playback of a recovered clip. The private-story flag from the intent extras selects which
 * manager supplies limits, file URIs and upload handling.
 */
package mobi.valremex.nd

import mobi.valremex.R
import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.firebase.crashlytics.FirebaseCrashlytics

import app.chat.media.MediaCaptureHelper
import app.chat.media.MediaUploadHelper
import app.chat.media.PrivateStoryUploadParams
import app.chat.media.VerificationItem
import app.core2.AppUtils
import app.story.PrivateStoryManager
import app.story.StoryManager
import androidx.activity.result.contract.ActivityResultContracts
import dialog.StyledAlertBuilder
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import listeners.ClickListener

import java.io.FileNotFoundException
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import mobi.valremex.app.CoreApplication
import mobi.valremex.core.view.CustomStoryEditText
import mobi.valremex.core.view.NetworkImageView

import org.wysaid.view.CameraRecordGLSurfaceView

import tr.com.pelmelin.support.permission.PermissionManager
import tr.com.pelmelin.videochat.VideoChatConfigurationManager

class NdStoryCaptureActivity : CoreFragmentActivity(), PermissionManager.PermissionListener,
    CustomStoryEditText.BackPressListener {
    /**
     * Current screen state, one of the STATE_ constants. Several actions check it, and
     * onBackPressed switches on the raw values 0 to 4.
     */
    private var state = 0
    private var recordingPanel: ConstraintLayout? = null
    private var cameraView: CameraRecordGLSurfaceView? = null
    private var shutterButton: ImageView? = null
    private var shutterRing: ImageView? = null
    private var closeButton: ImageView? = null
    private var galleryButton: ImageView? = null
    private var flashButton: ImageView? = null
    private var filterButton: ImageView? = null
    private var controlsLayout: RelativeLayout? = null
    private var profileBanner: ConstraintLayout? = null
    private var profileImage: NetworkImageView? = null
    private var profileName: TextView? = null
    private var countdownText: TextView? = null
    private var playerView: StyledPlayerView? = null
    /**
     * Internal so ProgressUpdater can move it. Its max is set to 1000 in onCreate, so each step is
     * one thousandth of the clip.
     */
    internal var progressSeekBar: SeekBar? = null
    private var captionButton: ImageView? = null
    private var captionInput: CustomStoryEditText? = null
    private var skipButton: TextView? = null
    private var captionPanel: ConstraintLayout? = null
    private var playbackPanel: RelativeLayout? = null
    private var countdownTimer: CountDownTimer? = null
    private var recordProgress: ProgressBar? = null
    private var progressAnimator: ObjectAnimator? = null
    private var headerLayout: LinearLayout? = null
    /**
     * Last caption accepted by the keyboard Done action, or null when the typed text was rejected.
     */
    private var pendingCaption: CharSequence? = null
    /**
     * Wall-clock time taken right after the camera recording starts. stopCapture subtracts it to
     * get the duration that is checked against the minimum.
     */
    private var recordStartTime = 0L
    /**
     * Clip being recorded, recovered or picked. It is set to null after a too-short recording is
     * deleted.
     */
    private var mediaUri: Uri? = null
    /**
     * Set to "camera" or "gallery" and passed to the story editor on submit.
     */
    private var source: String? = null
    /**
     * When false, the next checkPermissions call only sets it back to true instead of checking.
     * The value is saved across recreation.
     */
    private var permissionCheckRequired = false
    /**
     * Blocks stopCapture from running twice. It is cleared only by the finished-recording work
     * that is posted to the UI thread.
     */
    private var isStopping = false
    /**
     * Set when onPause cuts a recording short, so startPlayback prepares that clip without
     * auto-playing it. onResume clears it.
     */
    private var pausedByUser = false
    private var captureToolbar: NdUserItemToolbar? = null
    /**
     * Becomes true in the camera create callback. toggleFilterMode applies or removes a filter
     * only after that.
     */
    private var cameraReady = false
    private var cameraFacing = 0
    private var filterEnabled = false
    private var flashAvailable = false
    private var galleryEnabled = false
    private var showProfile = false
    private var profileImageUrl: String? = null
    private var profileNameValue: String? = null
    private var userBanner: RelativeLayout? = null
    private var userAvatar: NetworkImageView? = null
    private var userNameText: TextView? = null
    private var userNameValue: String? = null
    private var userAvatarUrl: String? = null
    private var showUserBanner = false
    private var filterModeOn: Boolean = false
    private var currentToast: Toast? = null
    private var cameraManager: CameraManager? = null
    /**
     * Camera id used for camera2 torch control. It starts as the first id in the camera list, and
     * findFlashCamera can replace it with a back-facing camera that has a flash.
     */
    private var flashCameraId: String? = null
    /**
     * Torch state for the camera2 path only. The legacy path reads the flash mode from the camera
     * parameters instead.
     */
    private var torchOn: Boolean = false
    private var privateStory: Boolean = false
    private var user2Id: String? = null
    private var conversationId: String? = null
    private var supportRequest: Boolean = false
    /**
     * Result of the media picker. A cancelled pick gives null and is ignored.
     */
    private val pickerLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            onMediaPicked(uri)
        }
    }
    /**
     * While this is visible, clicks through ClickHandler and the back key are ignored. submitStory
     * shows it for whitelisted candidate users.
     */
    private var progressOverlay: View? = null

    /**
     * Leaving the caption field with the back key closes the caption editor the same way the skip
     * button does, but without the explicit keyboard hide.
     */
    override fun onEditTextBackPressed() {
        showTextOverlay()
    }

    /**
     * Reads the private-story extras written by startPrivateStory. They fall back to false or null
     * when the screen is started through launchActivity.
     */
    override fun readIntentExtras(intent: Intent) {
        super.readIntentExtras(intent)
        this.privateStory = intent.getBooleanExtra("private_story", false)
        this.user2Id = intent.getStringExtra("private_story_user2Id")
        this.conversationId = intent.getStringExtra("private_story_conversation_id")
        this.supportRequest = intent.getBooleanExtra("private_story_is_support_request", false)
    }

    /**
     * Reads feature flags and limits from the story or private-story manager, binds views and
     * listeners, and configures the camera surface and player. It leaves state at STATE_INITIALIZE
     * until the permission flow reaches prepareSource.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nd_story_capture)

        // A fresh start (null bundle) requires the permission check and begins with filter mode
        // on. A restored activity uses the saved values instead.
        permissionCheckRequired = savedInstanceState == null || savedInstanceState.getBoolean("mPermissionCheckRequired")
        filterModeOn = savedInstanceState == null || savedInstanceState.getBoolean("mFilterModeOn")

        val manager = StoryManager.getInstance(this)
        val privateStoryManager = PrivateStoryManager.getInstance(this)
        filterEnabled = if (privateStory) privateStoryManager.isFilterEnabled else manager.isFilterEnabled
        // Filter mode stays on only if the active manager enables filters at all.
        filterModeOn = filterModeOn && filterEnabled
        flashAvailable = if (privateStory) privateStoryManager.isFlashEnabled else manager.isFlashEnabled
        galleryEnabled = if (privateStory) privateStoryManager.isPrivateStoryGalleryEnabled else manager.isStoryGalleryEnabled
        // Banner content always comes from StoryManager, and updateProfileBanner and
        // updateUserBanner hide both banners for private stories.
        showProfile = manager.hasTip()
        showUserBanner = manager.hasAlertBox()
        profileImageUrl = manager.tipImage
        profileNameValue = manager.tipText
        userNameValue = manager.alertBoxText
        userAvatarUrl = manager.alertBoxImage
        state = STATE_INITIALIZE

        captureToolbar = findViewById(R.id.toolbar5)
        captureToolbar?.setUserInfoVisibility(View.GONE)
        captureToolbar?.setLeftIconImageResource(R.drawable.close_icon)
        skipButton = findViewById(R.id.skipButton)
        recordingPanel = findViewById(R.id.cl_recordVideo_Panel)
        shutterButton = findViewById(R.id.tv_recordNow)
        shutterRing = findViewById(R.id.tv_recordNowRing)
        recordProgress = findViewById(R.id.recordingProgress)
        if (getResources().getBoolean(R.bool.isRightToLeft)) {
            recordProgress?.setRotation(90f)
        } else {
            recordProgress?.setRotation(-90f)
        }
        closeButton = findViewById(R.id.tv_recordingCancel)
        galleryButton = findViewById(R.id.tv_recordingGallery)
        flashButton = findViewById(R.id.tv_recordingFlash)
        filterButton = findViewById(R.id.tv_recordingFlip)
        profileBanner = findViewById(R.id.cl_ProfilePaneButton)
        profileImage = findViewById(R.id.personAvatarButtonView)
        profileName = findViewById(R.id.et_eventName)
        countdownText = findViewById(R.id.tv_movieRecordingCounter)

        controlsLayout = findViewById(R.id.rl_recordHeaderPartView)
        headerLayout = findViewById<LinearLayout>(R.id.linearLayout3)
        // Header and share-button texts differ for private stories. Both lookups are cast to
        // TextView, so the layout must contain these ids as text views.
        if (privateStory) {
            val textView = headerLayout?.findViewById<View>(R.id.textView20) as TextView
            textView.text = getString(R.string.private_story_share_button_2)
            val shareButton = recordingPanel?.findViewById<View>(R.id.tv_shareVideo) as TextView
            shareButton.text = getResources().getString(R.string.private_story_share_button)
        } else {
            val textView = headerLayout?.findViewById<View>(R.id.textView20) as TextView
            textView.text = getResources().getString(R.string.share_title)

            val shareButton = recordingPanel?.findViewById<View>(R.id.tv_shareVideo) as TextView
            shareButton.text = getResources().getString(R.string.shareVideo_button)
        }

        userBanner = findViewById(R.id.userbannerContainer)
        userAvatar = userBanner?.findViewById(R.id.nv_user_preview_photo_story)
        userNameText = userBanner?.findViewById(R.id.tv_storyUserName)

        captionPanel = findViewById(R.id.cl_movie_bottom_panle)
        playbackPanel = findViewById(R.id.rl_editing_menu)
        captionButton = findViewById(R.id.tv_editText)
        captionInput = findViewById(R.id.fmet_captionInput)
        progressSeekBar = findViewById(R.id.movie_progress)
        progressSeekBar?.setMax(1000)
        // Animates the recording bar from 0 to 500 over the maximum capture duration. When the
        // animation ends, RecordAnimatorListener stops the recording, which caps clip length. For
        // example, with a 15000 ms maximum, recording stops after 15 seconds.
        progressAnimator = ObjectAnimator.ofInt(recordProgress, "progress", 0, 500)
        progressAnimator?.setDuration((if (privateStory) privateStoryManager.maxCaptureDurationMs else manager.maxCaptureDurationMs).toLong())
        progressAnimator?.setInterpolator(AccelerateDecelerateInterpolator())
        progressAnimator?.addListener(RecordAnimatorListener())

        countdownTimer = RecordCountdown()

        // One handler serves every tappable control by view id, while the header submits the story
        // directly.
        val clickHandler: View.OnClickListener = ClickHandler()
        val headerClick: ClickListener = object : ClickListener() {
            override fun onViewClick(view: View) {
                submitStory()
            }
        }
        captureToolbar?.findViewById<View>(R.id.leftIcon)?.setOnClickListener(clickHandler)
        closeButton?.setOnClickListener(clickHandler)
        galleryButton?.setOnClickListener(clickHandler)
        shutterButton?.setOnClickListener(clickHandler)
        filterButton?.setOnClickListener(clickHandler)
        flashButton?.setOnClickListener(clickHandler)
        captionButton?.setOnClickListener(clickHandler)
        skipButton?.setOnClickListener(clickHandler)
        headerLayout?.setOnClickListener(headerClick)
        captionInput?.setOnClickListener(clickHandler)
        captionInput?.setListener(this)

        captionInput?.setVisibility(View.GONE)
        captionInput?.setImeOptions(EditorInfo.IME_ACTION_DONE)
        // On Done, text of fewer than two characters is cleared unless isValidCaption accepts it,
        // and any other text is kept. Returning false leaves the Done action unconsumed.
        captionInput?.setOnEditorActionListener(TextView.OnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (v.length() < 2 && !isValidCaption(v.getText().toString())) {
                    captionInput?.setText("")
                    pendingCaption = null
                } else {
                    captionInput?.setText(v.getText())
                    pendingCaption = v.text
                }
                hideKeyboard(this@NdStoryCaptureActivity)
                showTextOverlay()
            }
            false
        })

        // Private stories take no caption, so both caption controls stay hidden.
        if (privateStory) {
            captionButton?.visibility = View.GONE
            captionInput?.visibility = View.GONE
        }

        if (filterModeOn) {
            filterButton?.setActivated(true)
        }
        cameraView = findViewById(R.id.record_surface)
        cameraView?.setFitFullView(true)
        cameraView?.setZOrderOnTop(false)
        // The configured default camera decides which facing value is compared before calling
        // presetCameraForward.
        cameraFacing = if (privateStory) privateStoryManager.defaultCamera else manager.defaultCamera
        if (cameraFacing == 0) {
            cameraView?.presetCameraForward(cameraView?.cameraInstance()?.getFacing() == 0)
        } else {
            cameraView?.presetCameraForward(cameraView?.cameraInstance()?.getFacing() == 1)
        }
        val quality = if (privateStory) privateStoryManager.maxVideoQuality else manager.videoResolution
        val width = if (privateStory) privateStoryManager.videoWidth else manager.videoWidthForHeight
        cameraView?.presetRecordingSize(quality, width)
        // A filter can only be set once the GL camera surface exists. So the saved filter mode is
        // applied here, and cameraReady lets later toggles act immediately.
        cameraView?.setOnCreateCallback {
            cameraReady = true
            if (filterModeOn) {
                val filterConfig =
                    if (privateStory) privateStoryManager.filterConfiguration else manager.filterConfiguration
                cameraView?.setFilterWithConfig(filterConfig)
            }
        }

        playerView = findViewById(R.id.movie_player)
        playerView?.setResizeMode(1)
        playerView?.useController = false
        val player = createPlayer()
        playerView?.player = player
        // Pressing on the video pauses it and lifting the finger resumes it. Returning true
        // consumes every touch on the player.
        playerView?.setOnTouchListener(View.OnTouchListener { v: View, event: MotionEvent ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (playerView?.player?.playWhenReady == true) {
                    playerView?.player?.playWhenReady = false
                }
            } else if (event.action == MotionEvent.ACTION_UP) {
                v.performClick()
                if (playerView?.player?.playWhenReady == false) playerView?.player?.playWhenReady = true
            }
            true
        })

        progressOverlay = findViewById(R.id.progressOverlay)

        // The default torch camera is the first listed id. A camera access failure is logged and
        // leaves it null.
        cameraManager = getSystemService(CAMERA_SERVICE) as CameraManager
        try {
            flashCameraId = cameraManager!!.cameraIdList[0]
        } catch (e: CameraAccessException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun createPlayer(): ExoPlayer {
        return ExoPlayer.Builder(this).build()
    }

    /**
     * Stops and releases the single player created in onCreate. It is called only from onDestroy.
     */
    private fun releasePlayer() {
        val player = playerView?.player
        if (player != null) {
            player.stop()
            player.release()
        }
    }

    /**
     * Ends any running recording without a done callback, so neither playback nor the too-short
     * path starts. It then frees the player, and the verification broadcast goes out after
     * super.onDestroy.
     */
    override fun onDestroy() {
        stopRecordingWithCallback(null)
        releasePlayer()
        super.onDestroy()
        sendVerificationBroadcast()
    }

    /**
     * Only whitelisted candidate users get the local broadcast for the next verification step.
     */
    private fun sendVerificationBroadcast() {
        if (VideoChatConfigurationManager.getInstance().videoChatConfigProvider.config.isWhitelistedCandidateUser()) {
            val intent = Intent("mobi.valremex.VERIFICATION_NEXT_STEP")
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
    }

    /**
     * Turns the torch off and pauses the camera, then unwinds whatever is in progress. A countdown
     * is cancelled and the screen returns to preview. A recording is stopped with pausedByUser
     * set, so its playback does not start by itself. Playback is paused.
     */
    override fun onPause() {
        setTorch(false)
        cameraView?.onPause()

        if (state == STATE_COUNTDOWN) {
            cancelCountdown()
            setState(STATE_COUNTDOWN)
        } else if (state == STATE_CAPTURE) {
            pausedByUser = true
            stopCapture()
            playerView?.player?.setPlayWhenReady(false)
        } else if (state == STATE_PLAYBACK) {
            playerView?.player?.setPlayWhenReady(false)
        }

        hideKeyboard(this)
        super.onPause()
    }

    /**
     * Re-runs the permission check, which may lead to prepareSource, and ends any leftover
     * recording without a callback. Playback resumes for states 3 (capture) and 4 (playback).
     */
    override fun onResume() {
        super.onResume()
        pausedByUser = false
        checkPermissions()

        stopRecordingWithCallback(null)
        cameraView?.onResume()

        if (state == 4 || state == 3) {
            playerView?.player?.playWhenReady = true
        }

        // Reopens the keyboard if the caption field still had focus when the activity paused.
        if (captionInput != null && captionInput!!.hasFocus()) {
            captionInput?.let { VerificationItem.showKeyboard(it) }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("mPermissionCheckRequired", permissionCheckRequired)
        outState.putBoolean("mFilterModeOn", filterModeOn)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back is ignored while the progress overlay is shown.
        if (progressOverlay!!.visibility == View.VISIBLE) {
            return
        }

        // The raw values match the STATE_ constants. Initialize or preview asks whether to
        // discard, a countdown is cancelled back to preview, a recording is stopped (leading to
        // playback or the too-short path), and playback is stopped with the camera preview
        // restored.
        when (state) {
            0,
            1 -> confirmExit()

            2 -> {
                setTorch(false)
                cancelCountdown()
                setState(2)
            }

            3 -> stopCapture()

            4 -> {
                stopPlayback()
                setState(4)
            }
        }
    }

    /**
     * Skips the dialog when the activity is finishing or destroyed. Discard finishes the activity,
     * and cancel only dismisses the dialog.
     */
    private fun confirmExit() {
        if (this.isFinishing || this.isDestroyed) {
            return
        }

        ConfirmDialog.Builder()
            .setMessage(resources.getString(R.string.share_discard_dialog_msg_new))
            .setPositiveButton(
                resources.getString(R.string.discard_title)
            ) { finish() }
            .setNegativeButton(
                resources.getString(R.string.cancel_button)
            ) { }
            .show(this)
    }

    override fun onWhitelistedCandidate() {
        finish()
    }

    /**
     * Acts only in STATE_INITIALIZE, so later permission passes on resume do nothing once the
     * screen is set up. A recovered clip from the active manager goes straight to playback, and
     * otherwise the camera preview is prepared.
     */
    private fun prepareSource() {
        if (state == STATE_INITIALIZE) {
            val uri = if (privateStory) PrivateStoryManager.getInstance(this).recoveredStoryUri else StoryManager.getInstance(
                this
            ).recoveredUri

            if (uri == null) {
                setState(STATE_INITIALIZE)
            } else {
                mediaUri = uri
                startPlayback(STATE_INITIALIZE)
            }
        }
    }


    /**
     * Returns the screen to camera preview from the state passed in and always leaves state at
     * STATE_PREPARE. The argument names the state being left. STATE_INITIALIZE prepares the
     * camera. STATE_PLAYBACK shows and resumes the camera and clears the recovered clip. Countdown
     * and capture need nothing extra, and any other value is only logged.
     */
    private fun setState(newState: Int) {
        this.state = STATE_PREPARE

        recordingPanel?.visibility = View.VISIBLE

        when (newState) {
            STATE_INITIALIZE -> prepareCameraPreview()
            STATE_COUNTDOWN, STATE_CAPTURE -> {}
            STATE_PLAYBACK -> {
                cameraView?.visibility = View.VISIBLE
                cameraView?.resumePreview()

                if (!privateStory) {
                    StoryManager.getInstance(this).clearRecoveredUri()
                } else {
                    PrivateStoryManager.getInstance(this).clearRecoveredStory()
                }
            }

            else -> FirebaseCrashlytics.getInstance()
                .recordException(IllegalStateException("Current state is not defined"))
        }

        shutterButton?.visibility = View.VISIBLE

        shutterRing?.setVisibility(View.VISIBLE)
        // A 1 ms duration snaps the ring back to its idle 0.85 scale almost at once.
        shutterRing?.animate()?.scaleX(0.85f)?.scaleY(0.85f)?.setDuration(1)

        closeButton?.visibility = View.VISIBLE
        filterButton?.visibility =  if (filterEnabled) {
            View.VISIBLE
        } else {
            View.GONE
        }
        flashButton?.visibility = View.VISIBLE
        // The flash button ends up enabled only when the manager allows flash and the back camera
        // is active, because the later camera check disables it otherwise.
        if (flashAvailable) {
            enableButton(flashButton)
        } else {
            disableButton(flashButton)
        }
        galleryButton?.visibility =  if (galleryEnabled) {
            View.VISIBLE
        } else {
            View.GONE
        }

        updateProfileBanner()
        updateUserBanner()


        if (cameraView?.isCameraBackForward() == true) {
            updateFlashButton()
        } else {
            hideFlashButton()
        }

        controlsLayout!!.visibility = View.VISIBLE
    }

    /**
     * Shows the tip banner only for public stories when the manager has a tip. It is also called
     * to restore the banner after a cancelled countdown.
     */
    private fun updateProfileBanner() {
        if (showProfile && !privateStory) {
            profileBanner?.visibility = View.VISIBLE
            profileImage?.setImageUrl(
                profileImageUrl,
                CoreApplication.getInstance().getImageLoader()
            )
            profileName?.text = profileNameValue
        } else {
            profileBanner?.visibility = View.GONE
        }
    }

    /**
     * Shows the alert-box banner only for public stories when the manager has an alert box.
     */
    private fun updateUserBanner() {
        if (showUserBanner && !privateStory) {
            userBanner?.visibility = View.VISIBLE
            userAvatar?.setImageUrl(
                userAvatarUrl,
                CoreApplication.getInstance().getImageLoader()
            )
            userNameText?.text = userNameValue
        } else {
            userBanner?.visibility = View.GONE
        }
    }

    /**
     * Only STATE_PLAYBACK hides anything here: the camera surface and recording panel, to make
     * room for the player.
     */
    private fun hideForState(targetState: Int) {
        if (targetState == STATE_PLAYBACK) {
            cameraView?.visibility = View.GONE
            recordingPanel?.visibility = View.GONE
        }
    }

    /**
     * Switches camera when the current instance reports facing 0, syncs the flash button to the
     * active camera, and moves to STATE_PREPARE.
     */
    private fun prepareCameraPreview() {
        if (cameraView?.cameraInstance()?.getFacing() == 0) {
            cameraView?.switchCamera()
        }

        if (cameraView?.isCameraBackForward() == true) {
            updateFlashButton()
        } else {
            hideFlashButton()
        }

        cameraView?.visibility = View.VISIBLE
        this.state = STATE_PREPARE
    }

    /**
     * The timer ends in onCountdownFinished, which starts recording. A second shutter tap, back or
     * onPause cancels it first.
     */
    private fun startCountdown() {
        this.state = STATE_COUNTDOWN
        countdownText?.visibility = View.VISIBLE
        countdownTimer?.start()
    }

    /**
     * Only allowed from STATE_COUNTDOWN. A new file URI comes from the active manager, and the
     * progress animator starts the duration cap. If the camera reports that recording could not
     * initialize, the recording is stopped on the UI thread and an error toast is shown.
     */
    private fun startRecording() {
        check(this.state == STATE_COUNTDOWN)

        this.state = STATE_CAPTURE

        val manager = StoryManager.getInstance(this)
        val privateStoryManager = PrivateStoryManager.getInstance(this)
        mediaUri = if (privateStory) privateStoryManager.newStoryUri() else manager.createRecordingUri()
        source = "camera"

        progressAnimator?.start()
        animateShutterPressed()

        cameraView?.startRecording(
            mediaUri?.path
        ) { initialized: Boolean ->
            runOnUiThread {
                if (!initialized) {
                    stopCapture()
                    AppUtils.showToast(this, R.string.error_recording_state, true)
                }
            }
        }

        // Taken after startRecording returns, so the measured duration excludes the time that call
        // took.
        recordStartTime = System.currentTimeMillis()
    }

    /**
     * Used when the progress animator ends, so the shutter also returns to its idle look.
     */
    private fun stopCaptureAndReset() {
        animateShutterIdle()
        stopCapture()
    }

    /**
     * Throws unless in STATE_CAPTURE, and returns at once if a stop is already running. isStopping
     * must be set before the animator is cancelled: cancel fires onAnimationEnd, which calls
     * stopCaptureAndReset and re-enters here, and the flag makes that nested call return. The
     * duration is measured now and handed to the end-recording callback.
     */
    private fun stopCapture() {
        check(this.state == STATE_CAPTURE)
        if (this.isStopping) return
        setTorch(false)

        isStopping = true
        progressAnimator?.cancel()
        recordProgress?.progress = 0

        val recordingDuration = System.currentTimeMillis() - recordStartTime
        stopRecordingWithCallback(RecordingDoneCallback(recordingDuration))
    }

    /**
     * A recording shorter than the active manager's minimum is deleted, and the screen returns to
     * preview with a toast. For example, with a 1000 ms minimum, an 800 ms take is discarded.
     * Longer recordings hide the camera and start playback. isStopping is cleared only inside the
     * posted runnables, so further stops stay blocked until the screen has switched.
     */
    private fun onRecordingFinished(recordingDuration: Long) {
        val minimumDurationMs = if (privateStory) PrivateStoryManager.getInstance(this).minCaptureDurationMs else StoryManager.getInstance(
            this
        ).minCaptureDurationMs

        if (recordingDuration < minimumDurationMs) {
            if (!privateStory) {
                StoryManager.getInstance(this).deleteFile(mediaUri)
            } else {
                PrivateStoryManager.getInstance(this).deleteStoryFile(mediaUri)
            }

            mediaUri = null

            this.runOnUiThread(Runnable {
                hideForState(STATE_PREPARE)
                setState(STATE_CAPTURE)
                showRecordToast()
                isStopping = false

            })
        } else {
            this.runOnUiThread(Runnable {
                hideForState(STATE_PLAYBACK)
                startPlayback(STATE_CAPTURE)
                isStopping = false
            })
        }
    }

    private fun showRecordToast() {
        val messageRes = if (privateStory) R.string.private_story_record_short_too_short else R.string.record_short_too_short

        AppUtils.showToast(this, messageRes, true)
    }

    /**
     * Accepts only STATE_CAPTURE or STATE_INITIALIZE as the previous state, and gallery picks pass
     * STATE_CAPTURE. It loads mediaUri into the shared player, loops it, and auto-plays unless
     * onPause cut the recording short. A missing player is logged and ends the activity.
     */
    private fun startPlayback(previousState: Int) {
        check(previousState == STATE_CAPTURE || previousState == STATE_INITIALIZE) { "Previous state is neither STATE_CAPTURE or STATE_INITIALIZE" }

        this.state = STATE_PLAYBACK

        playbackPanel?.visibility = View.VISIBLE
        playerView?.visibility = View.VISIBLE
        captureToolbar?.setLeftIconImageResource(R.drawable.ic_new_toolbar_close)

        val exoPlayer = playerView?.player as ExoPlayer?
        if (exoPlayer == null) {
            FirebaseCrashlytics.getInstance().recordException(Exception("Player instance is null"))
            finish()
            return
        }

        mediaUri?.let { exoPlayer.setMediaItem(MediaItem.fromUri(it)) }
        exoPlayer.prepare()
        exoPlayer.repeatMode = Player.REPEAT_MODE_ALL
        if (!pausedByUser) exoPlayer.playWhenReady = true

        progressSeekBar?.visibility = View.VISIBLE

        // Starts ProgressUpdater at once, and it reposts itself every 10 ms to move the seek bar.
        val handler = Handler()
        handler.postDelayed(
            ProgressUpdater(
                exoPlayer,
                this,
                handler
            ), 0
        )
    }

    /**
     * Only valid during playback. It swaps in the plain seek bar drawable and fades the caption
     * panel out (gone after 50 ms). It then shows the caption field and skip button, hides the
     * toolbar close icon and opens the keyboard.
     */
    private fun showCaptionEditor() {
        check(this.state == STATE_PLAYBACK)

        progressSeekBar?.setProgressDrawable(
            ResourcesCompat.getDrawable(
                resources, R.drawable.video_seekbar, null
            )
        )
        fadeOut(captionPanel!!)
        captionInput?.visibility = View.VISIBLE
        skipButton?.visibility = View.VISIBLE
        captureToolbar?.setVisibilityOfItem(R.id.leftIcon, View.GONE)


        captionInput?.let { VerificationItem.showKeyboard(it) }
        findViewById<View>(R.id.rightIcon).visibility = View.VISIBLE
    }

    /**
     * Reverses showCaptionEditor. The caption field stays visible only if it holds an accepted
     * caption, using the same two-character-or-isValidCaption rule as the Done action and
     * submitStory.
     */
    private fun showTextOverlay() {
        progressSeekBar!!.setProgressDrawable(resources.getDrawable(R.drawable.video_seekbar_zoomin))
        findViewById<View>(R.id.rightIcon).visibility = View.GONE
        if (captionInput!!.text.toString().length < 2 && !isValidCaption(captionInput!!.text.toString())) {
            captionInput!!.visibility = View.GONE
        } else {
            captionInput!!.visibility = View.VISIBLE
        }
        captionInput!!.clearFocus()
        fadeIn(captionPanel!!)
        skipButton!!.visibility = View.GONE
        captureToolbar!!.setVisibilityOfItem(R.id.leftIcon, View.VISIBLE)
    }

    /**
     * Only allowed during playback. A caption under two characters that isValidCaption rejects is
     * sent as null. Private stories hand the upload parameters to PrivateStoryManager, set
     * RESULT_OK for the startPrivateStory caller, and close. Public stories open the story editor
     * with the clip and its source.
     */
    private fun submitStory() {
        check(this.state == STATE_PLAYBACK)

        var caption: String? = captionInput!!.text?.toString()
        if (caption!!.length < 2 && !isValidCaption(caption)) caption = null

        if (privateStory) {
            val uploadParams = PrivateStoryUploadParams(conversationId, mediaUri, caption, false, supportRequest, 0, user2Id)
            PrivateStoryManager.getInstance(this).attachListener(uploadParams)
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            // Whitelisted candidates get the blocking overlay and stay here after upload success.
            // They leave through the verification callbacks or onWhitelistedCandidate, while other
            // users finish on success.
            if (VideoChatConfigurationManager.getInstance().videoChatConfigProvider.config.isWhitelistedCandidateUser()) {
                progressOverlay!!.visibility = View.VISIBLE
            }

            StoryManager.getInstance(this).openEditor(this.supportFragmentManager,
                mediaUri,
                caption,
                false,
                0,
                source,
                object : MediaUploadHelper.StoryUploadCallback {
                    override fun onSuccess() {
                        if (!VideoChatConfigurationManager.getInstance().videoChatConfigProvider.config.isWhitelistedCandidateUser()) {
                            finish()
                        }
                    }

                    override fun onEmailDialogShown() {
                    }

                    override fun onEmailVerified() {
                        finish()
                    }

                    override fun onCandidateDialogShown() {
                    }

                    override fun onCandidateVerified() {
                        finish()
                    }
                })
        }
    }

    /**
     * Reports whether the pattern finds a match anywhere in the caption. Callers use it as the
     * fallback test for captions under two characters.
     */
    private fun isValidCaption(caption: String): Boolean {
        val pattern = Pattern.compile("")
        val matcher = pattern.matcher(caption)
        return matcher.find()
    }

    /**
     * A picked clip must open for reading, and its duration must fall inside the gallery limits.
     * Otherwise a toast is shown and the screen stays as it was. A valid clip is registered with
     * StoryManager, tagged "gallery", and played as if it came from a capture.
     */
    private fun onMediaPicked(uri: Uri) {
        grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        mediaUri = uri
        if (!isReadableUri(mediaUri!!)) {
            showInvalidMediaToast()

            return
        }

        if (!isValidDuration(mediaUri!!)) {
            showDurationError(
                StoryManager.getInstance(this).getMinGalleryCaptureDurationMs(),
                StoryManager.getInstance(this).getMaxGalleryCaptureDurationMs()
            )

            return
        }

        StoryManager.getInstance(this).setRecordedUri(mediaUri)
        source = "gallery"
        hideForState(STATE_PLAYBACK)
        startPlayback(STATE_CAPTURE)
    }

    private fun resetToPreview() {
        check(this.state == STATE_PLAYBACK)

        animateShutterIdle()

        stopPlayback()
        setState(STATE_PLAYBACK)
    }

    private fun stopPlayback() {
        val exoPlayer = playerView?.player
        exoPlayer!!.stop()

        playerView?.visibility = View.GONE
        playbackPanel?.visibility = View.GONE
        progressSeekBar?.visibility = View.INVISIBLE
        captureToolbar?.setLeftIconImageResource(R.drawable.close_icon)
        captionInput?.setText("")
        captionInput?.visibility = View.GONE
    }

    private fun resetTextInput() {
        showTextOverlay()
        hideKeyboard(this)
    }

    /**
     * Only allowed in preview. The flag flips regardless, but the filter change and its toast
     * happen only once the camera is ready. The previous toast is cancelled so quick taps do not
     * stack messages.
     */
    private fun toggleFilterMode() {
        check(this.state == STATE_PREPARE)

        filterModeOn = !filterModeOn

        if (cameraReady) {
            if (filterModeOn) {
                val rawFilter: String = if (privateStory) PrivateStoryManager.getInstance(this).filterConfiguration else StoryManager.getInstance(
                    this
                ).filterConfiguration
                cameraView?.setFilterWithConfig(rawFilter)
                filterButton?.setActivated(true)
            } else {
                filterButton?.setActivated(false)
                cameraView?.setFilterWithConfig("")
            }

            this.currentToast?.cancel()
            currentToast = AppUtils.showToast(this, if (filterModeOn) R.string.imagged_on else R.string.imagged_off, true)
        }
    }

    /**
     * Only allowed in preview. With parameter-based flash it flips between torch and off based on
     * the current mode. Otherwise, on API 23 and up, it looks up a back camera with a flash and
     * flips the camera2 torch. Any exception, including a failed state check, is logged rather
     * than thrown.
     */
    private fun toggleFlash() {
        try {
            check(this.state == STATE_PREPARE)

            if (hasFlashSupport()) {
                val nextTorchState = "torch" != flashMode
                setCameraFlashMode(nextTorchState)
            } else if (supportsTorchApi()) {
                findFlashCamera()
                setCamera2Torch(!torchOn)
            }
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }

    /**
     * Forces the torch to the given state through whichever path applies. Exceptions and assertion
     * errors are only logged, so lifecycle and back handling keep going.
     */
    private fun setTorch(enabled: Boolean) {
        try {
            if (hasFlashSupport()) {
                setCameraFlashMode(enabled)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setCamera2Torch(enabled)
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e: AssertionError) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun hideFlashButton() {
        disableButton(flashButton)
    }

    private fun updateFlashButton() {
        if (flashAvailable) {
            enableButton(flashButton)
        } else {
            disableButton(flashButton)
        }
    }

    /**
     * Current legacy flash mode, or an empty string when no camera parameters are available.
     */
    private val flashMode: String
        get() {
            val mode = cameraView?.cameraInstance()?.getCameraDevice()?.parameters?.flashMode
            return mode ?: ""
        }

    private fun setCameraFlashMode(enabled: Boolean) {
        if (enabled) {
            cameraView?.setFlashLightMode("torch")
        } else {
            cameraView?.setFlashLightMode("auto")
            cameraView?.setFlashLightMode("off")
        }

        flashButton?.setActivated(enabled)
    }

    /**
     * Keeps the first back-facing camera that reports a flash. If none is found, the previous id
     * stays.
     */
    private fun findFlashCamera() {
        val cameraIds = cameraManager!!.cameraIdList
        for (id in cameraIds) {
            val characteristics = cameraManager!!.getCameraCharacteristics(id)
            val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
            val hasFlash = (characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true)
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK && hasFlash) {
                flashCameraId = id
                break
            }
        }
    }

    /**
     * Reads the duration metadata and checks it against the inclusive gallery range. For example,
     * with limits of 3000 and 60000 ms, a 2500 ms clip fails and a 60000 ms clip passes. Any
     * failure, including missing metadata, is logged and counts as invalid, and the retriever is
     * released in the finally block either way.
     */
    private fun isValidDuration(uri: Uri): Boolean {
        try {
            val retriever = MediaMetadataRetriever()
            val durationMs = try {
                retriever.setDataSource(this, uri)

                val durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                durationString!!.toLong()
            } finally {
                retriever.release()
            }

            return durationMs >= StoryManager.getInstance(this).getMinGalleryCaptureDurationMs() && durationMs <= StoryManager.getInstance(
                this
            ).getMaxGalleryCaptureDurationMs()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            return false
        }
    }

    /**
     * Only a FileNotFoundException from opening the URI counts as unreadable, and other exceptions
     * propagate to the caller.
     */
    private fun isReadableUri(uri: Uri): Boolean {
        val resolver = getContentResolver()
        try {
            resolver.openAssetFileDescriptor(uri, "r")
            return true
        } catch (e: FileNotFoundException) {
            return false
        }
    }

    /**
     * The limits are converted to whole seconds by truncation, so 3500 ms appears as 3.
     */
    private fun showDurationError(minDurationMs: Int, maxDurationMs: Int) {
        Toast.makeText(
            this,
            getString(
                R.string.error_gallery_picker_duration_range_seconds,
                TimeUnit.MILLISECONDS.toSeconds(minDurationMs.toLong()),
                TimeUnit.MILLISECONDS.toSeconds(maxDurationMs.toLong())
            ),
            Toast.LENGTH_LONG
        ).show()
    }

    private fun showInvalidMediaToast() {
        AppUtils.showToast(this, R.string.error_data_source_is_invalid, true)
    }

    private fun openPicker() {
        MediaCaptureHelper.INSTANCE.launchVideoPicker(pickerLauncher)
    }

    /**
     * True when the legacy camera parameters report a flash mode. This decides between the
     * parameter flash path and the camera2 torch path.
     */
    private fun hasFlashSupport(): Boolean {
        return !TextUtils.isEmpty(
            cameraView?.cameraInstance()?.getCameraDevice()?.parameters?.flashMode
        )
    }

    private fun supportsTorchApi(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    /**
     * Does nothing without a camera id. Otherwise it records the requested state, sets the torch
     * through CameraManager, and mirrors the state on the flash button.
     */
    private fun setCamera2Torch(enabled: Boolean) {
        try {
            if (flashCameraId != null) {
                torchOn = enabled
                if (cameraManager != null) {
                    cameraManager!!.setTorchMode(flashCameraId!!, torchOn)
                }
                flashButton?.setActivated(torchOn)
            }
        } catch (e: CameraAccessException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }


    /**
     * Called from countdown ticks, and the check throws outside STATE_COUNTDOWN.
     */
    private fun updateCountdownText(remainingSeconds: Long) {
        check(this.state == STATE_COUNTDOWN)

        countdownText?.text = getString(R.string.recording_3_2_1, remainingSeconds)
    }

    /**
     * Shows 0, hides the counter and header controls, then starts recording. startRecording
     * requires the state to still be STATE_COUNTDOWN.
     */
    private fun onCountdownFinished() {
        check(this.state == STATE_COUNTDOWN)
        countdownText?.text = getString(R.string.recording_3_2_1, 0)
        countdownText?.visibility = View.GONE
        controlsLayout?.visibility = View.INVISIBLE
        startRecording()
    }

    /**
     * Fades the view in over 300 ms, and ViewShowListener marks it visible when the fade ends.
     */
    private fun fadeIn(view: View) {
        val fadeAnimation: Animation = AlphaAnimation(0f, 1f)
        fadeAnimation.setInterpolator(DecelerateInterpolator())
        fadeAnimation.setDuration(300)
        fadeAnimation.setAnimationListener(ViewShowListener(view))
        view.startAnimation(fadeAnimation)
    }

    /**
     * Fades the view out over 50 ms, and ViewHideListener sets it GONE when the fade ends.
     */
    private fun fadeOut(view: View) {
        val fadeAnimation: Animation = AlphaAnimation(1f, 0f)
        fadeAnimation.setInterpolator(AccelerateInterpolator())
        fadeAnimation.setDuration(50)
        fadeAnimation.setAnimationListener(ViewHideListener(view))
        view.startAnimation(fadeAnimation)
    }

    /**
     * Uses INVISIBLE so the buttons keep their layout space during countdown and recording.
     */
    private fun hideControls() {
        if (closeButton?.visibility != View.INVISIBLE) closeButton?.visibility = View.INVISIBLE
        if (flashButton?.visibility != View.INVISIBLE) flashButton?.visibility = View.INVISIBLE
        if (filterButton?.visibility != View.INVISIBLE) filterButton?.visibility = View.INVISIBLE
        if (galleryButton?.visibility != View.INVISIBLE) galleryButton?.visibility = View.INVISIBLE
    }


    private fun cancelCountdown() {
        countdownTimer?.cancel()
        countdownText?.visibility = View.GONE
    }

    private fun enableButton(button: ImageView?) {
        button?.alpha = 1f
        button?.isEnabled = true
    }

    /**
     * A disabled button is dimmed to 38% opacity and stops taking clicks.
     */
    private fun disableButton(button: ImageView?) {
        button?.alpha = 0.38f
        button?.isEnabled = false
    }

    override fun onPermissionGranted() {
        prepareSource()
    }

    override fun onPermissionDenied() {
        finish()
    }

    /**
     * Camera access has been permanently refused. Clearing permissionCheckRequired makes the next
     * checkPermissions call skip the check once. The dialog offers app settings, and cancel or
     * dismiss closes the screen.
     */
    override fun onPermissionBlocked() {
        permissionCheckRequired = false

        StyledAlertBuilder(this)
            .setTitle(R.string.camera_access_denied_title)
            .setMessage(R.string.camera_access_denied_desc)
            .setNegativeButton(
                R.string.cancel_button
            ) { dialogInterface: DialogInterface?, i: Int -> finish() }
            .setPositiveButton(
                R.string.settings_button
            ) { dialogInterface: DialogInterface?, i: Int -> AppUtils.openAppSettings(this@NdStoryCaptureActivity) }
            .setOnCancelListener { dialog: DialogInterface? -> finish() }
            .show()
    }

    /**
     * Both camera and microphone are needed. If either is missing, the rationale dialog is shown
     * when the system suggests one, otherwise permission is requested directly. When both are
     * granted, the flow goes on to prepareSource.
     */
    private fun checkPermissions() {
        if (!permissionCheckRequired) {
            permissionCheckRequired = true
            return
        }

        val hasCameraPermission = PermissionManager.getInstance().hasPermission(
            this,
            Manifest.permission.CAMERA
        ) && PermissionManager.getInstance().hasPermission(
            this,
            Manifest.permission.RECORD_AUDIO
        )

        if (!hasCameraPermission) {
            val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.CAMERA
            ) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)

            if (shouldShowRationale) {
                showPermissionDialog()
            } else {
                requestVideoPermission()
            }
        } else {
            prepareSource()
        }
    }

    private fun showPermissionDialog() {
        if (this.isFinishing || this.isDestroyed) {
            return
        }

        // Cancelling the rationale dialog closes the screen. The positive button color is set
        // after show because AlertDialog creates its buttons only then.
        val dialog = AlertDialog.Builder(this, com.android.volley.view.R.style.Theme_AppCompat_Light_Dialog_Alert)
            .setTitle(R.string.camera_permission_title)
            .setMessage(R.string.camera_permission_body)
            .setIcon(R.drawable.ic_videocam_white_24dp)
            .setPositiveButton(
                R.string.allow_camera_permission_title
            ) { dialog1: DialogInterface?, which: Int -> requestVideoPermission() }
            .setOnCancelListener { dialog1: DialogInterface? -> finish() }
            .create()
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
            ContextCompat.getColor(
                this, R.color.dark_blue
            )
        )
    }

    private fun requestVideoPermission() {
        PermissionManager.getInstance().videoPermission(this, this)
    }

    /**
     * Grows the ring to full size, shrinks the shutter and recolors it to mark recording. The
     * shutter background must be a GradientDrawable for the cast to work.
     */
    private fun animateShutterPressed() {
        shutterRing?.animate()?.scaleX(1f)?.scaleY(1f)?.setDuration(150)
        shutterButton?.animate()?.scaleX(0.85f)?.scaleY(0.85f)?.setDuration(150)
        val bg = shutterButton?.background as GradientDrawable
        bg.setColor(ResourcesCompat.getColor(resources, R.color.movie_capture_complete, null))
    }

    /**
     * Restores the idle look: the ring shrinks to 0.85, the shutter returns to full size, and it
     * turns white.
     */
    private fun animateShutterIdle() {
        shutterRing!!.animate().scaleX(0.85f).scaleY(0.85f).setDuration(150)
        shutterButton!!.animate().scaleX(1f).scaleY(1f).setDuration(150)
        val bg = shutterButton!!.background as GradientDrawable
        bg.setColor(resources.getColor(R.color.white))
    }

    /**
     * Shrinks the view to 85% around its center over 100 ms, then ScaleBounceListener plays the
     * second animation back to full size.
     */
    private fun animateButtonPress(button: View) {
        val anim1: ScaleAnimation =
            ScaleAnimation(0.85f, 1f, 0.85f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        val anim2: Animation =
            ScaleAnimation(1f, 0.85f, 1f, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        anim1.setDuration(100)
        anim2.setDuration(100)
        button.animation = anim2
        anim2.start()
        anim2.setAnimationListener(ScaleBounceListener(button, anim1))
    }

    private fun hideUserBanner() {
        userBanner?.visibility = View.GONE
    }

    /**
     * Ends a recording only if one is running. A null callback ends it without triggering playback
     * or the too-short path.
     */
    private fun stopRecordingWithCallback(doneCallback: CameraRecordGLSurfaceView.EndRecordingCallback?) {
        if (this.cameraView != null) {
            if (this.cameraView!!.isRecording()) {
                this.cameraView?.endRecording(doneCallback)
            }
        }
    }

    private fun hideProfileBanner() {
        profileBanner?.visibility = View.GONE
    }

    /**
     * Dispatches clicks by view id, and every click is ignored while the progress overlay is
     * visible.
     */
    inner class ClickHandler : View.OnClickListener {
        override fun onClick(view: View) {
            if (progressOverlay!!.visibility == View.VISIBLE) {
                return
            }

            when (view.id) {
                R.id.tv_editText, R.id.fmet_captionInput -> showCaptionEditor()
                // During playback, the left toolbar icon discards the clip and returns to preview.
                // Otherwise it asks whether to leave.
                R.id.leftIcon -> if (state == STATE_PLAYBACK) {
                    resetToPreview()
                } else {
                    requestExit()
                }
                R.id.skipButton -> resetTextInput()
                R.id.tv_recordingCancel -> resumePreview()
                R.id.tv_recordingFlip -> {
                    toggleFilterMode()
                }
                R.id.tv_recordingFlash -> {
                    toggleFlash()
                }
                R.id.tv_recordingGallery -> openPicker()
                // The shutter starts the countdown from preview, stops an active recording, or
                // cancels a running countdown and restores the banners. Taps in any other state
                // are only logged.
                R.id.tv_recordNow -> if (state == STATE_PREPARE) {
                    animateButtonPress(shutterButton!!)
                    hideControls()
                    hideProfileBanner()
                    hideUserBanner()
                    startCountdown()
                } else if (state == STATE_CAPTURE) {
                    animateShutterIdle()
                    stopCapture()
                } else if (state == STATE_COUNTDOWN) {
                    animateButtonPress(shutterButton!!)
                    cancelCountdown()
                    updateProfileBanner()
                    updateUserBanner()
                    setState(STATE_COUNTDOWN)
                } else {
                    FirebaseCrashlytics.getInstance()
                        .recordException(IllegalStateException("Current state is not defined"))
                }
            }
        }
    }

    // Switches between the front and back camera while the preview is shown.
    private fun resumePreview() {
        if (this.state != STATE_PREPARE) {
            return
        }

        // The torch is turned off before switching, and the flash button is then synced to the new
        // camera.
        setTorch(false)
        cameraView?.switchCamera()

        if (cameraView?.isCameraBackForward() == true) {
            updateFlashButton()
        } else {
            hideFlashButton()
        }
    }

    private fun requestExit() {
        this.confirmExit()
    }

    /**
     * Runs 3100 ms with 1000 ms ticks. Dividing by 1100 and rounding turns ticks near 3100, 2100
     * and 1100 ms into 3, 2 and 1. The zero guard skips any tick that would round to 0, and
     * onFinish then starts recording.
     */
    inner class RecordCountdown() : CountDownTimer(3100, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            val seconds = (millisUntilFinished / 1100.0)
            if (Math.round(seconds) != 0L) {
                updateCountdownText(Math.round(seconds))
            }
        }

        override fun onFinish() {
            onCountdownFinished()
        }
    }

    /**
     * Carries the duration measured at stop time into onRecordingFinished once the camera reports
     * the recording has ended.
     */
    inner class RecordingDoneCallback(val duration: Long) : CameraRecordGLSurfaceView.EndRecordingCallback {
        override fun endRecordingOK() {
            onRecordingFinished(duration)
        }
    }

    /**
     * onAnimationEnd also fires when stopCapture cancels the animator. In that case the nested
     * stopCapture returns at once because of isStopping, while the shutter is still set to idle.
     */
    inner class RecordAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            stopCaptureAndReset()
        }
    }

    companion object {
        // Screen states: nothing set up yet, camera preview ready, countdown running,
        // recording in progress, recorded or picked video playing back.
        private const val STATE_INITIALIZE = 0
        private const val STATE_PREPARE = 1
        private const val STATE_COUNTDOWN = 2
        private const val STATE_CAPTURE = 3
        private const val STATE_PLAYBACK = 4

        /**
         * Starts a public story capture with no extras.
         */
        fun launchActivity(context: Context) {
            val intent = Intent(context, NdStoryCaptureActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Passes the private-story extras and starts for a result with request code 5. submitStory
         * answers with RESULT_OK.
         */
        fun startPrivateStory(
            activity: Activity,
            privateStory: Boolean,
            user2Id: String?,
            conversationId: String?,
            isSupportRequest: Boolean
        ) {
            val intent = Intent(activity, NdStoryCaptureActivity::class.java)
            intent.putExtra("private_story", privateStory)
            intent.putExtra("private_story_user2Id", user2Id)
            intent.putExtra("private_story_conversation_id", conversationId)
            intent.putExtra("private_story_is_support_request", isSupportRequest)

            activity.startActivityForResult(intent, 5)
        }

        /**
         * Hides the soft keyboard using the window token of the activity's content view, and does
         * nothing if that view is missing.
         */
        fun hideKeyboard(activity: Activity) {
            val view: View? = activity.findViewById(android.R.id.content)
            if (view != null) {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }

        @JvmStatic
        fun launchPrivateStory(
            activity: Activity,
            privateStory: Boolean,
            user2Id: String?,
            conversationId: String?,
            isSupportRequest: Boolean
        ) {
            startPrivateStory(activity, privateStory, user2Id, conversationId, isSupportRequest)
        }

        @JvmStatic
        fun start(context: Context) {
            launchActivity(context)
        }
    }
}
