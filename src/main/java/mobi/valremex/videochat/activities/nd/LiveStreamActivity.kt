/*
 * Hosts the live stream screen for both the broadcaster and audience roles on top of
 * BaseLiveStreamActivity, answering its callbacks by swapping one fragment at a time into a single
 * container as the stream moves through the connecting, preview, broadcasting and ending phases.
 * Stream events such as messages, stats, microphone changes, notifications and direct calls are
 * forwarded to listener fields that other components register through the setters, so an event
 * arriving before registration is dropped. Incoming gifts go through a locked queue that a 250 ms
 * background timer drains one at a time into a Lottie animation with an optional sound. The
 * companion start packs extras that onCreate reads back, onCreate starts the gift timer, and
 * onDestroy stops it and drops every view and listener reference.
 */
package mobi.valremex.videochat.activities.nd

import android.animation.Animator
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import ui.InsufficientCoinSource
import com.airbnb.lottie.LottieAnimationView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.common.collect.Lists
import com.google.firebase.crashlytics.FirebaseCrashlytics
import ui.dialogs.DialogExtensionsKt.dismissDialogSafely as dismissDialogFragment
import ui.dialogs.DialogExtensionsKt.showDialog
import ui.dialogs.DialogExtensionsKt.showDialogReplacing
import app.callwaiting.LiveStreamPreviewFragment
import app.callwaiting.PhotoPreviewFragment
import fragments.VerificationItem
import gifts.GiftTypeEnum
import bundles.BundleUtils
import app.chat.media.GiftListCache
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import listeners.DirectCallListener
import listeners.MessageListener
import listeners.MicrophoneListener
import listeners.NotificationListener
import listeners.StatsListener
import livestream.controls.LiveStreamControlListener
import livestream.controls.LiveStreamView
import app.core.ReportReason
import app.core.UserReportManager
import mobi.valremex.app.CoreApplication
import mobi.valremex.nd.NdOneButtonDialog
import mobi.valremex.pojos.GiftItem
import mobi.valremex.videochat.dialogs.LiveStreamEndStreamConfirmDialog
import mobi.valremex.videochat.dialogs.bottomsheet.LiveStreamProfileBottomSheetDialog
import mobi.valremex.videochat.dialogs.bottomsheet.LiveStreamStatisticsBottomSheetDialog
import mobi.valremex.videochat.dialogs.bottomsheet.LiveStreamViewersBottomSheetDialog
import mobi.valremex.videochat.dialogs.bottomsheet.previewsettings.PreviewSettingsBottomSheetDialog
import mobi.valremex.videochat.dialogs.bottomsheet.previewsettings.StreamManager
import mobi.valremex.videochat.fragments.nd.LiveStreamBroadcasterFragment
import mobi.valremex.videochat.fragments.nd.LiveStreamEndingScreenFragment
import mobi.valremex.videochat.fragments.nd.LiveStreamReportBottomSheet
import org.json.JSONObject
import parsers.GiftItemParser
import app.support.ProfileDialogListener
import api.BlockReportApi
import api.BlockReportRequest
import tr.com.pelmelin.support.permission.PermissionManager
import tr.com.pelmelin.videochat.VideoChatConfigurationManager
import tr.com.pelmelin.videochat.helpers.VideoChatCallManager
import tr.com.pelmelin.videochat.livestream.activities.BaseLiveStreamActivity
import tr.com.pelmelin.videochat.livestream.enumerations.LiveStreamRole
import tr.com.pelmelin.videochat.livestream.enumerations.StreamerState
import tr.com.pelmelin.videochat.livestream.messaging.LiveStreamActionGift
import tr.com.pelmelin.videochat.livestream.messaging.LiveStreamChannelMessageItem
import tr.com.pelmelin.videochat.livestream.pojos.AllCameraMicrophoneConfig
import tr.com.pelmelin.videochat.livestream.pojos.LiveStreamConfig
import tr.com.pelmelin.videochat.livestream.pojos.LiveStreamInfo
import tr.com.pelmelin.videochat.livestream.pojos.ObservableStreamSummary
import tr.com.pelmelin.videochat.livestream.pojos.ObservableStreamerUserInfo
import tr.com.pelmelin.videochat.livestream.pojos.StreamAudioVideoState
import tr.com.pelmelin.videochat.livestream.pojos.TagItem
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatPhotoBlurLevel
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatPhotoItem
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatProfileModel
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatUserInfo
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatViewerUserInfo
import tr.com.pelmelin.videochat.networklisteners.GiftResponseListener
import tr.com.pelmelin.videochat.networklisteners.LiveStreamProfileListener
import tr.com.pelmelin.videochat.networklisteners.LiveStreamViewersListener
import tr.com.pelmelin.videochat.networklisteners.ResponseListener
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCalleeInfo
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCallerInfo
import tr.com.pelmelin.videochat.viewmodels.CallWaitingViewModel
import app.core2.AppUtils
import java.util.ArrayList
import java.util.Queue
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * Implements StreamManager, so it can pass itself as the preview settings dialog's listener, and
 * LiveStreamControlListener, whose camera, microphone and beauty callbacks are forwarded to the
 * base class toggles further down.
 */
@Suppress("unused")
class LiveStreamActivity : BaseLiveStreamActivity(), StreamManager, LiveStreamControlListener {

    /**
     * Set to true only in showBroadcasterFragment and never reset, so after the first broadcast
     * the preview settings dialog opened from pauseStream always receives true as its last
     * argument.
     */
    private var liveStarted = false
    private var messageListener: MessageListener? = null
    private var statsListener: StatsListener? = null
    private var mainVideoContainer: FrameLayout? = null
    private var placeholderView: View? = null
    private var connectingAnimation: LottieAnimationView? = null
    private var backgroundImage: SimpleDraweeView? = null
    private var giftAnimation: LottieAnimationView? = null
    private var directCallListener: DirectCallListener? = null
    private var notificationListener: NotificationListener? = null
    private var microphoneListener: MicrophoneListener? = null
    private var broadcasterPhoto: VideoChatPhotoItem? = null
    /**
     * Every message passed to onNewMessageAdded is appended here, and getBlockedUsers returns this
     * same list object, so callers of that getter see and can change the live message history.
     */
    private val messages = ArrayList<LiveStreamChannelMessageItem>()
    /**
     * At most one player is kept, because playGiftSound releases the previous player before
     * creating a new one; it is null when no sound is loaded.
     */
    private var giftPlayer: MediaPlayer? = null
    /**
     * The timer check and the add, clear and poll operations on giftQueue all run through
     * runOnGiftLock, because the timer thread and the main thread both touch the queue.
     */
    private val giftLock: Lock = ReentrantLock()
    /**
     * The head of the queue is the gift being shown: the timer only peeks at it, and it is removed
     * only when its animation ends.
     */
    private val giftQueue: Queue<LiveStreamActionGift> = Lists.newLinkedList()
    private var giftTimer: Timer? = null
    /**
     * Together with lastGiftTime, this decides whether the timer may start the next gift; both are
     * set when an animation starts and playingGift is cleared when it ends.
     */
    private var playingGift = false
    private var lastGiftTime: Long = 0
    /**
     * Read from the launch extras in onCreate and set to null by clearPremiumGiftOptions once the
     * stream goes live, which makes getPremiumGiftOptions return an empty list from then on.
     */
    private var premiumGiftOptions: ArrayList<GiftItem>? = null
    private var premiumStreamTabEnabled = false
    /**
     * Defaults to true, matching the default onCreate uses when the extra is missing, whereas the
     * premium tab defaults to false.
     */
    private var publicStreamTabEnabled = true
    private var directCallPending = false

    companion object {
        @Suppress("LongParameterList")
        fun start(
            context: Context,
            userId: String,
            liveStreamConfig: LiveStreamConfig?,
            s: ArrayList<TagItem>?,
            selectedBroadcasterPhoto: VideoChatPhotoItem?,
            premiumGiftOptions: ArrayList<GiftItem>,
            premiumStreamTabEnabled: Boolean,
            publicStreamTabEnabled: Boolean,
            cameraMicrophoneConfig: AllCameraMicrophoneConfig?
        ) {
            // These four keys must match the ones onCreate reads back through appExtraBundle; a
            // renamed key silently falls back to null or to the boolean defaults.
            val bundle = Bundle()
            bundle.putParcelable("broadcaster", selectedBroadcasterPhoto)
            bundle.putParcelableArrayList("premiumGiftOptions", premiumGiftOptions)
            bundle.putBoolean("premiumStreamTabEnabled", premiumStreamTabEnabled)
            bundle.putBoolean("publicStreamTabEnabled", publicStreamTabEnabled)
            // The extra bundle travels alongside the user id, stream config, tags and camera and
            // microphone config into the base class, which builds the launch.
            BaseLiveStreamActivity.createStream(
                context,
                userId,
                liveStreamConfig,
                s,
                bundle,
                cameraMicrophoneConfig
            )
        }
    }

    /**
     * Starts a load only when the live stream report options are null or empty, so a screen opened
     * after they are cached does not reload them; the general reportOptions list used for other
     * users is not checked here.
     */
    fun ensureReportOptionsLoaded() {
        val options = UserReportManager.getInstance().liveStreamOptions
        if (options == null || options.isEmpty()) {
            UserReportManager.load(this)
        }
    }

    /**
     * Runs block only if the lock can be taken within two seconds; on a timeout the block is
     * skipped without any report, so a queue add or clear can be lost while another holder is
     * slow.
     */
    fun runOnGiftLock(block: () -> Unit) {
        var success = false
        try {
            success = giftLock.tryLock(2000, TimeUnit.MILLISECONDS)
            if (success) {
                block()
            }
        } catch (throwable: Exception) {
            FirebaseCrashlytics.getInstance().recordException(throwable)
        } finally {
            // Unlocking only when tryLock succeeded matters, because unlocking a ReentrantLock
            // that this thread does not hold throws IllegalMonitorStateException.
            if (success) giftLock.unlock()
        }
    }

    fun startGiftTimer() {
        // The timer runs on its own non-daemon thread named UserGiftAnimator, first firing
        // immediately and then every 250 ms, so run() never executes on the main thread and view
        // work must be posted.
        val timer = Timer("UserGiftAnimator", false)
        // Plays the next queued gift unless one is still running; a gift running for over 10 s is treated as stuck.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                runOnGiftLock {
                    // Example: a gift started at lastGiftTime 1000 blocks new launches until the
                    // clock passes 11000; after that the head is peeked again, and since it was
                    // never polled, the same gift is launched again.
                    if (!playingGift || System.currentTimeMillis() > lastGiftTime + 10000) {
                        val gift = giftQueue.peek()
                        if (gift != null) {
                            // The animation touches views, so it is launched on the main
                            // dispatcher of a fresh MainScope; the launch is asynchronous, so the
                            // lock is released before playGiftAnimation sets playingGift.
                            MainScope().launch { playGiftAnimation(gift) }
                        }
                    }
                }
            }
        }, 0, 250)
        // Stored so that cancelGiftTimer can stop the task; a Timer cannot be restarted after
        // cancel, so startGiftTimer has to create a new one.
        giftTimer = timer
    }

    /**
     * Stops new launches first, then empties the queue, then hides any animation in progress, so
     * the timer cannot start a gift that is being cleared.
     */
    fun stopTimers() {
        cancelGiftTimer()
        clearGiftQueue()
        hideGiftAnimation()
    }

    fun cancelGiftTimer() {
        giftTimer?.cancel()
        giftTimer = null
    }

    /**
     * Plays no sound when the gift cache has not finished loading or when the gift's type has no
     * entry in its map.
     */
    fun playGiftSoundOn(gift: LiveStreamActionGift) {
        if (GiftListCache.getInstance(this).isLoaded) {
            val item = GiftListCache.getInstance(this).giftMap[gift.type]
            if (item != null) {
                playGiftSound(item)
            }
        }
    }

    /**
     * Synchronized on the activity so that two threads cannot stop and release the same
     * MediaPlayer at once.
     */
    @Synchronized
    fun releaseGiftPlayer() {
        try {
            val mediaPlayer = giftPlayer
            if (mediaPlayer != null) {
                // Any exception thrown by stop or release is recorded; MediaPlayer throws
                // IllegalStateException when stop is called in a state that does not allow it.
                mediaPlayer.stop()
                mediaPlayer.release()
                giftPlayer = null
            }
        } catch (e: java.lang.Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Releases any previous player first, so a new gift's sound cuts off the one still playing
     * instead of overlapping it.
     */
    fun playGiftSound(gift: GiftItem) {
        releaseGiftPlayer()
        try {
            // The gift's description field is used as the sound URL; when it is null, no player is
            // created.
            val url = gift.description
            if (url != null) {
                val uri = Uri.parse(url)
                val mediaPlayer = MediaPlayer()
                mediaPlayer.setDataSource(this, uri)
                // prepareAsync returns at once, and playback starts only from the prepared
                // callback, so this method does not wait on the network.
                mediaPlayer.prepareAsync()
                mediaPlayer.setOnPreparedListener {
                    mediaPlayer.start()
                    mediaPlayer.isLooping = false
                }
                // Stored before preparation finishes, so releaseGiftPlayer can also reach a player
                // that is still preparing.
                giftPlayer = mediaPlayer
            }
        } catch (e: java.lang.Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Loads the gift list when the cache is empty or null, and then always asks for a refresh as
     * well.
     */
    fun fetchLatestGifts() {
        val gifts = GiftListCache.getInstance(this).giftList
        if (gifts == null || gifts.isEmpty()) {
            GiftListCache.load(this)
        }
        GiftListCache.getInstance(this).refresh()
    }

    /**
     * Adapts the base class profile call, which takes a LiveStreamProfileListener, into the plain
     * function callback the interface expects.
     */
    override fun loadStreamInfo(userId: String, listener: (VideoChatProfileModel) -> Unit) {
        internalStreamProfile(userId, object : LiveStreamProfileListener {
            override fun onProfileReady(profileModel: VideoChatProfileModel) {
                listener(profileModel)
            }
        })
    }

    override fun showUserDetails(
        userInfo: VideoChatUserInfo,
        isGuest: Boolean,
        listener: ProfileDialogListener?
    ) {
        val dialog = LiveStreamProfileBottomSheetDialog.newInstanceFromUserInfo(userInfo, isGuest)
        // Uses the replacing variant, unlike showUserProfile, which adds its dialog through
        // showDialog.
        showDialogReplacing(this, dialog, listener)
    }

    override fun showUserProfile(
        userId: String,
        photoUrl: String?,
        photoItem: VideoChatPhotoItem?,
        isOwner: Boolean
    ) {
        val dialog =
            LiveStreamProfileBottomSheetDialog.newInstance(userId, photoUrl, photoItem)
        showDialog(this, dialog)
    }

    override fun showViewers(
        isPremiumStream: Boolean,
        invitedUsers: ArrayList<VideoChatViewerUserInfo>?,
        hostProfiles: ArrayList<String>?,
        callback: (ArrayList<String>?) -> Unit
    ) {
        // The selection listener passes the chosen viewer ids straight through to callback;
        // reconnect relies on this to convert the stream once viewers are picked.
        val dialog = LiveStreamViewersBottomSheetDialog.newInstance(isPremiumStream, invitedUsers, hostProfiles)
        dialog.setSelectionListener(object : LiveStreamViewersBottomSheetDialog.SelectionListener {
            override fun onViewersSelected(viewers: ArrayList<String>) {
                callback(viewers)
            }
        })
        showDialog(this, dialog)
    }

    /**
     * Shows the statistics bottom sheet; nothing is reset in this activity itself.
     */
    override fun resetState() {
        val dialog = LiveStreamStatisticsBottomSheetDialog.newInstance()
        showDialog(this, dialog)
    }

    override fun pauseStream() {
        // Builds the preview settings dialog from the current camera and microphone permissions
        // and states, the beauty flag and whether the broadcast has started.
        val dialog = PreviewSettingsBottomSheetDialog.newInstance(
            activeCameraMicrophoneSettings.canTurnOffCamera.value,
            isCameraOn,
            activeCameraMicrophoneSettings.canTurnOffMicrophone.value,
            isMicrophoneOn,
            isBeautyOptionsEnabled,
            liveStarted
        )
        // The activity is the dialog's listener through the StreamManager interface.
        dialog.setListener(this)
        showDialog(this, dialog)
    }

    override fun getOwnDisplayName(): String {
        return getString(2132017855)
    }

    override fun showPremiumJoinScreen() {
    }

    /**
     * The report sheet offers the live stream options when the target is the streamer being
     * watched and the general options otherwise; either list may still be null if it has not
     * loaded.
     */
    override fun showUserInfo(videoChatUserInfo: VideoChatUserInfo, listener: ProfileDialogListener?) {
        val isOwn = isReportingOwnStreamer(videoChatUserInfo.userId)
        val sheet = LiveStreamReportBottomSheet.create(videoChatUserInfo, getReportOptions(isOwn))
        sheet.setListener(object : LiveStreamReportBottomSheet.ReportListener {
            override fun onReportSubmitted(reportOption: String, isBlockChecked: Boolean) {
                // The own-streamer check runs again at submit time, so a role or streamer change
                // while the sheet is open decides which report path is taken.
                if (isReportingOwnStreamer(videoChatUserInfo.userId)) {
                    sendStreamReport(reportOption, isBlockChecked)
                } else {
                    // Reports on anyone other than the watched streamer go through the
                    // block/report API instead of the stream report call.
                    val request = buildReport(videoChatUserInfo, reportOption, isBlockChecked)
                    showReportSheet(request)
                }
            }

            override fun onCancelled() {}
        })
        sheet.setProfileListener(listener)
        showDialog(this@LiveStreamActivity, sheet)
    }

    /**
     * Returns whatever UserReportManager holds at the moment, which can be null or empty before
     * its load completes.
     */
    fun getReportOptions(isOwn: Boolean): List<ReportReason>? {
        return if (isOwn) {
            UserReportManager.getInstance().liveStreamOptions
        } else {
            UserReportManager.getInstance().reportOptions
        }
    }

    fun buildReport(
        videoChatUserInfo: VideoChatUserInfo,
        reportOption: String,
        isBlockChecked: Boolean
    ): BlockReportRequest {
        // The target is the reported user id, the reference is this class's simple name, the
        // reference id is the current channel name, and the block flag follows the checkbox.
        val request: BlockReportRequest =
            BlockReportRequest.Builder()
                .setTarget(videoChatUserInfo.userId)
                .setReturnUrl(videoChatUserInfo.username)
                .setReason(reportOption)
                .setRef(LiveStreamActivity::class.java.simpleName)
                .setRefId(mChannelName)
                .setBlock(isBlockChecked)
                .build()
        return request
    }

    fun showReportSheet(reportUserParameters: BlockReportRequest) {
        // Only a JSONObject body is handled; any other body produces no block, no message and no
        // cache change, and the loading and server error values are ignored.
        BlockReportApi.submit(reportUserParameters) { body, isLoading, serverError ->
            if (body is JSONObject) {
                // The block is passed to the message listener whenever it was requested, before
                // the response's success flag is even read.
                if (reportUserParameters.block == true) {
                    val userId = reportUserParameters.target
                    messageListener?.onBlockUser(userId)
                }
                val success = body.optBoolean("success", false)
                val flash = body.optString("flash")
                // A non-empty flash text from the server is shown through the notification
                // listener, whether or not the report succeeded.
                if (!flash.isNullOrEmpty()) {
                    showNotification(flash)
                }
                if (success) {
                    // The application's session cache is cleared only when the server reports
                    // success.
                    CoreApplication.getInstance().sessionCache.clear()
                }
            }
        }
    }

    override fun showHealthCheckError() {
        val msg = getString(2132017271)
        showNotification(msg)
    }

    override fun showConnectionError() {
        AppUtils.showMessageRes(this, 2132017376)
    }

    override fun showPressAgainToQuitText() {
        Toast.makeText(
            this,
            resources.getString(2132017746),
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun getStreamerInfo(): ObservableStreamerUserInfo? {
        return super.mObservableStreamerUserInfo
    }

    fun setMessageListener(listener: MessageListener) {
        messageListener = listener
    }

    fun setStatsListener(listener: StatsListener) {
        statsListener = listener
    }

    fun setNotificationListener(listener: NotificationListener) {
        notificationListener = listener
    }

    fun setMicrophoneListener(listener: MicrophoneListener) {
        microphoneListener = listener
    }

    fun setDirectCallListener(listener: DirectCallListener) {
        directCallListener = listener
    }

    fun handleInsufficientCoins(source: InsufficientCoinSource) {
    }

    override fun getSelectedPhoto(): VideoChatPhotoItem? {
        return broadcasterPhoto
    }

    /**
     * True only for an audience member reporting the streamer they are watching, so a broadcaster
     * always gets false; in the audience role, a null id also matches when no streamer info is
     * known, because both sides are null.
     */
    fun isReportingOwnStreamer(reportedUserId: String?): Boolean {
        return mStreamerRole == LiveStreamRole.AUDIENCE &&
            reportedUserId == mObservableStreamerUserInfo?.streamerUserInfo?.userId
    }

    /**
     * While a broadcaster is streaming, back shows the end stream confirmation dialog and returns,
     * so the activity is not closed; in every other case the default handling runs.
     */
    override fun onBackPressed() {
        if (mStreamerRole === LiveStreamRole.BROADCASTER) {
            if (getMStreamerState() === StreamerState.STREAMING) {
                runOnUiThread {
                    showDialog(
                        this,
                        LiveStreamEndStreamConfirmDialog()
                    )
                }
                return
            }
        }
        super.onBackPressed()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The base class handles the result first, then the shared PermissionManager gets the same
        // request code and results.
        PermissionManager.getInstance().onRequestPermissionsResult(
            this,
            requestCode,
            permissions,
            grantResults
        )
    }

    /**
     * Measures the saved state after the base class has written it, in kilobytes.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val parcel = BundleUtils.obtainParcel(outState)
        val parcelableSizeInBytes = BundleUtils.calculateSizeKb(parcel)
        "parcel size: $parcelableSizeInBytes"
        // Example: a saved state measured at 512.4 KB is at or above the 500 limit, so the event
        // is recorded, the activity finishes and the state is cleared; at 120 KB nothing happens.
        if (parcelableSizeInBytes >= 500f) {
            FirebaseCrashlytics.getInstance().recordException(
                java.lang.Exception(
                    "Bundle size is larger than 500KB, finishing the activity"
                )
            )
            finish()
            // Clearing the bundle after the base class filled it means the oversized state is
            // never handed to the system, which can fail with TransactionTooLargeException on
            // large parcels.
            outState.clear()
            return
        }
    }

    /**
     * Turns the system window insets into margins on the given view, so the screen content stays
     * clear of the status and navigation bars.
     */
    fun setupWindowInsets(view: View) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, insets: WindowInsetsCompat ->
            val systemInsets = insets.systemWindowInsets
            // Assumes the view's layout params are MarginLayoutParams; any other type makes this
            // cast throw when insets arrive.
            val mlp = v.layoutParams as ViewGroup.MarginLayoutParams
            mlp.leftMargin = systemInsets.left
            mlp.bottomMargin = systemInsets.bottom
            mlp.rightMargin = systemInsets.right
            mlp.topMargin = systemInsets.top
            v.layoutParams = mlp
            // Returning CONSUMED stops the insets from being dispatched to child views, so
            // children do not pad themselves a second time.
            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * The same view id that onCreate looks up as the root layout, so every screen fragment
     * replaces the content of that root container.
     */
    fun getBaseFragmentId(): Int {
        return 2131363143
    }

    fun showFragment(fragment: Fragment) {
        try {
            // Each call replaces whatever fragment is in the container, so only one screen
            // fragment is shown at a time, with the same enter and exit animations each time.
            supportFragmentManager.beginTransaction()
                .setReorderingAllowed(true)
                .setCustomAnimations(
                    2130772012,
                    2130772013
                )
                .replace(getBaseFragmentId(), fragment)
                .commit()
        } catch (th: Throwable) {
            // Retry without state checks, e.g. after onSaveInstanceState.
            try {
                supportFragmentManager.beginTransaction()
                    .setReorderingAllowed(true)
                    .setCustomAnimations(
                        2130772012,
                        2130772013
                    )
                    .replace(getBaseFragmentId(), fragment)
                    .commitAllowingStateLoss()
            } catch (anotherTh: Throwable) {
                VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(anotherTh)
            }
        }
    }

    override fun onDirectCallReceived(calleeInfo: VideoChatDirectCalleeInfo) {
        directCallListener?.onReceived(calleeInfo)
    }

    override fun onDirectCallStarted(callerInfo: VideoChatDirectCallerInfo) {
        directCallListener?.onStarted(callerInfo)
    }

    /**
     * Forwards the result to every attached fragment, each in its own try block, so one fragment
     * throwing does not keep the rest from receiving it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        for (f in supportFragmentManager.fragments) {
            try {
                f.onActivityResult(requestCode, resultCode, data)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Hides and pauses the connecting animation as soon as video frames are ready.
     */
    fun showVideoView() {
        connectingAnimation?.visibility = View.GONE
        connectingAnimation?.pauseAnimation()
        mainVideoContainer?.visibility = View.VISIBLE
    }

    /**
     * The connecting animation comes back only when audio is still present, giving an audio-only
     * view; with neither audio nor video, both views end up hidden.
     */
    fun hideVideoView(audioVideoState: StreamAudioVideoState) {
        if (audioVideoState.gotAudio) {
            connectingAnimation?.visibility = View.VISIBLE
            connectingAnimation?.playAnimation()
        }
        mainVideoContainer?.visibility = View.GONE
    }

    override fun onVideoReady(streamAudioVideoState: StreamAudioVideoState) {
        runOnUiThread { showVideoView() }
    }

    /**
     * Dropped silently when no notification listener has been registered yet.
     */
    override fun showNotification(notification: String) {
        notificationListener?.onNotification(notification)
    }

    override fun kickViewer(notification: String) {
        showNotification(notification)
    }

    override fun closeScreen() {
        closeKeyboardIfOpen()
        finish()
    }

    /**
     * Hides the keyboard from the focused view's window; with no focused view, nothing is done.
     */
    fun closeKeyboardIfOpen() {
        if (currentFocus != null) {
            val inputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }

    override fun acceptCall(videoChannelName: String) {
        internalAcceptCall(videoChannelName)
    }

    override fun getRole(): LiveStreamRole {
        return super.mStreamerRole
    }

    override fun getCurrentStreamInfo(): LiveStreamInfo {
        return super.streamInfo
    }

    /**
     * Both flags default to false; goIntoPreConnectingMode passes only canVideo as true.
     */
    fun showFragmentsForState(canVideo: Boolean = false, canAudio: Boolean = false) {
        runOnUiThread { showAudioVideoFragment(canVideo, canAudio) }
    }

    /**
     * Hides the placeholder and shows the background image before loading the photo preview
     * fragment with the broadcaster photo.
     */
    fun showAudioVideoFragment(canVideo: Boolean, canAudio: Boolean) {
        placeholderView?.visibility = View.GONE
        backgroundImage?.visibility = View.VISIBLE
        showFragment(PhotoPreviewFragment.newInstance(canVideo, canAudio, broadcasterPhoto))
    }

    override fun goIntoLiveStream() {
        // After going live, getPremiumGiftOptions() returns an empty list.
        clearPremiumGiftOptions()
        runOnUiThread { showBroadcasterFragment() }
    }

    /**
     * Takes no lock itself; onGiftSent is the caller here and wraps it in runOnGiftLock.
     */
    fun addGiftToQueue(gift: LiveStreamActionGift) {
        giftQueue.add(gift)
    }

    /**
     * If the lock cannot be taken within two seconds, the queue is left as it was.
     */
    fun clearGiftQueue() {
        runOnGiftLock { giftQueue.clear() }
    }

    fun buildGiftAnimationUrl(type: String): String {
        return "https://api.streamapp.example/gift/animation/" + type + "?appName=streamapp&version=43&appType=android"
    }

    /**
     * Runs on the main thread through the timer's MainScope launch; marking the gift as playing
     * and stamping its start time is what keeps the timer from launching another gift for up to 10
     * s.
     */
    fun playGiftAnimation(gift: LiveStreamActionGift) {
        playingGift = true
        lastGiftTime = System.currentTimeMillis()
        val lottieAnimationView = giftAnimation
        if (lottieAnimationView != null) {
            lottieAnimationView.visibility = View.VISIBLE
            // Each call adds a fresh listener, so the listeners from the previous gift are removed
            // first; otherwise an old listener's end callback would poll the queue a second time
            // and drop a gift that never played.
            lottieAnimationView.removeAllAnimatorListeners()
            lottieAnimationView.setFailureListener { FirebaseCrashlytics.getInstance().recordException(it) }
            lottieAnimationView.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    playGiftSoundOn(gift)
                }

                // Polling happens only here, under the lock, so a gift leaves the queue only after
                // its animation has actually finished.
                override fun onAnimationEnd(animator: Animator) {
                    lottieAnimationView.visibility = View.GONE
                    runOnGiftLock {
                        getGiftQueue().poll()
                        playingGift = false
                    }
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
            // The animation is fetched from a URL built from the gift type, and the type also
            // serves as the cache key, so repeated gifts of one type reuse the cached composition.
            lottieAnimationView.setAnimationFromUrl(buildGiftAnimationUrl(gift.type), gift.type)
        }
        giftAnimation?.playAnimation()
    }

    /**
     * Posted to the UI thread because stopTimers and showEndingScreen can call it from other
     * threads.
     */
    fun hideGiftAnimation() {
        runOnUiThread {
            giftAnimation?.visibility = View.GONE
            giftAnimation?.cancelAnimation()
        }
    }

    override fun getStreamTags()
        = tags

    /**
     * A change for the watched streamer updates the streamer info, and a change for anyone else
     * goes to the stream summary, when there is one.
     */
    override fun updateFollowStatus(userId: String, isFollowing: Boolean) {
        if (userId == mObservableStreamerUserInfo?.streamerUserInfo?.userId) {
            mObservableStreamerUserInfo?.updateUserFollowStatus(userId, isFollowing)
        } else {
            mStreamSummary?.updateUserFollowStatus(userId, isFollowing)
        }
    }

    fun clearPremiumGiftOptions() {
        premiumGiftOptions = null
    }

    override fun disconnect() {
        // The call is cleared before closeScreen finishes the activity.
        super.clearCall()
        closeScreen()
    }

    override fun getConnectionErrorString(): String {
        return getString(2132017376)
    }

    /**
     * Returns the message history list itself, not a copy; onNewMessageAdded appends to it through
     * this getter.
     */
    override fun getBlockedUsers(): ArrayList<LiveStreamChannelMessageItem> {
        return messages
    }

    override fun blockUser(userId: String) {
        messageListener?.onBlockUser(userId)
    }

    override fun sendMessage(message: String): Boolean {
        return super.internalSendMessage(message)
    }

    override fun startStream(tags: List<TagItem>, customInfo: String?) {
        super.internalStartStream(tags, customInfo)
    }

    fun getGiftQueue(): Queue<LiveStreamActionGift> {
        return giftQueue
    }

    /**
     * Calls the base class openedPremiumPreview; no chat view is toggled in this class.
     */
    override fun toggleChat() {
        openedPremiumPreview()
    }

    override fun goIntoConnectingMode() {
        showConnecting()
    }

    fun showConnecting() {
        runOnUiThread { this.showSearchingFragment() }
    }

    /**
     * Hides the placeholder and shows the VerificationItem fragment as the connecting screen.
     */
    fun showSearchingFragment() {
        placeholderView?.visibility = View.GONE
        showFragment(VerificationItem())
    }

    /**
     * Marks the broadcast as started, shows the placeholder and connecting animation, and replaces
     * the background with a strongly blurred photo of the streamer when streamer info is known.
     */
    fun showBroadcasterFragment() {
        liveStarted = true
        placeholderView?.visibility = View.VISIBLE
        connectingAnimation?.visibility = View.VISIBLE
        backgroundImage?.visibility = View.GONE
        val item = super.mObservableStreamerUserInfo?.streamerUserInfo
        if (item != null) {
            backgroundImage?.setImageURI(item.photo.urlBigBlurred(VideoChatPhotoBlurLevel.HIGH))
        }
        showFragment(LiveStreamBroadcasterFragment())
    }

    /**
     * Every bottom sheet currently attached is dismissed through the safe dismiss helper, leaving
     * other fragments in place.
     */
    fun dismissBottomSheets() {
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is BottomSheetDialogFragment) {
                dismissDialogFragment(this, fragment)
            }
        }
    }

    /**
     * Bottom sheets are closed and gifts cleared and hidden before the ending fragment replaces
     * the stream, so no sheet or animation stays on top of the summary; the gift timer itself
     * keeps running.
     */
    override fun showEndingScreen(streamSummary: ObservableStreamSummary) {
        runOnUiThread {
            dismissBottomSheets()
            clearGiftQueue()
            hideGiftAnimation()
            placeholderView?.visibility = View.VISIBLE
            backgroundImage?.visibility = View.VISIBLE
            connectingAnimation?.visibility = View.GONE
            showFragment(LiveStreamEndingScreenFragment.create(streamSummary))
        }
    }

    override fun isGuestUser(): Boolean {
        return false
    }

    override fun goIntoPreviewMode() {
        runOnUiThread { this.showPreviewFragment() }
    }

    /**
     * Passes premiumGiftOptions as it stands, which is null once goIntoLiveStream has run.
     */
    fun showPreviewFragment() {
        val url = broadcasterPhoto?.urlMediumSquare()
        showFragment(
            LiveStreamPreviewFragment.newInstance(
                url,
                premiumGiftOptions,
                premiumStreamTabEnabled,
                publicStreamTabEnabled
            )
        )
        placeholderView?.visibility = View.GONE
    }

    override fun finishStream(completionListener: (() -> Unit)?) {
        super.internalFinishStream(false, null, completionListener)
    }

    /**
     * Null options become an empty list, so callers never receive null.
     */
    override fun getPremiumGiftOptions(): List<GiftItem> {
        return premiumGiftOptions ?: emptyList()
    }

    override fun kickUser(userId: String, listener: ResponseListener) {
        super.internalKickUser(userId, listener)
    }

    override fun muteUser(userId: String, listener: ResponseListener) {
        super.internalMuteUser(userId, listener)
    }

    override fun unmuteUser(userId: String, listener: ResponseListener) {
        super.internalUnmuteUser(userId, listener)
    }

    override fun declineCall() {
        internalDeclineCall()
    }

    /**
     * Sends the report on the current stream through the base class, with the text and the block
     * choice.
     */
    fun sendStreamReport(description: String, alsoBlock: Boolean) {
        internalReportStream(description, alsoBlock)
    }

    override fun onJoinedMessageAdded(joinedMessage: LiveStreamChannelMessageItem) {
        messageListener?.onJoinedMessage(joinedMessage)
    }

    /**
     * The message is stored in the history list before the listener sees it, so the list already
     * includes it during the callback.
     */
    override fun onNewMessageAdded(messageItem: LiveStreamChannelMessageItem) {
        getBlockedUsers().add(messageItem)
        messageListener?.onNewMessage(messageItem)
    }

    /**
     * Only queues the gift; the animation starts at the next timer tick that finds no gift
     * playing.
     */
    override fun onGiftSent(gift: LiveStreamActionGift) {
        directCallPending = false
        runOnGiftLock { addGiftToQueue(gift) }
    }

    /**
     * The server's error text is shown first, then handleInsufficientCoins, which has an empty
     * body here.
     */
    override fun onGiftSendFailedNotEnoughCoins(serverError: String, listener: GiftResponseListener?) {
        showNotification(serverError)
        handleInsufficientCoins(InsufficientCoinSource.GIFT_INSUFFICIENT_COIN)
    }

    override fun onJoinPremiumStreamNotEnoughCoin(serverError: String) {
        directCallPending = false
        showNotification(serverError)
        handleInsufficientCoins(InsufficientCoinSource.GIFT_INSUFFICIENT_COIN)
    }

    override fun onDirectCallNotEnoughCoin(data: JSONObject) {
        directCallPending = false
        // The formatted message takes the required coin amount from the response, which is 0 when
        // paymentCoins is missing.
        val msg = getString(2132017349, data.optInt("paymentCoins"))
        showNotification(msg)
        handleInsufficientCoins(InsufficientCoinSource.DIRECT_CALL_INSUFFICIENT_COIN)
    }

    override fun onReconnecting() {
        notificationListener?.onReconnecting()
    }

    override fun onShowRegisterBottomsheet() {
    }

    override fun onStreamMessagingCleared() {
    }

    override fun onRemoteStreamFrozen() {
    }

    override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
    }

    override fun onStreamStatsUpdated() {
        statsListener?.onStatsUpdated()
    }

    override fun getAudioVideoState(): StreamAudioVideoState? {
        return super.getStreamAudioVideoState()
    }

    override fun onTagsUpdated(translations: Map<String, Map<String, String>>) {
    }

    override fun refreshStreamers() {
    }

    override fun onConnected() {
        notificationListener?.onConnected()
    }

    override fun getLayoutId(): Int {
        return 2131558430
    }

    override fun getMainVideoViewContainerId(): Int {
        return 2131362152
    }

    override fun hideLoading() {
        openedPublicPreview()
    }

    override fun getEventFlow() = super.streamType

    override fun onCameraTurnedOff() {
        switchCamera()
    }

    /**
     * Any previous surface is removed before the new one is added, so the container holds a single
     * video surface.
     */
    override fun onSurfaceReady(surface: SurfaceView) {
        runOnUiThread {
            mainVideoContainer?.removeAllViews()
            mainVideoContainer?.addView(surface)
        }
    }

    /**
     * The microphone listener is told about every audio start; the connecting animation is shown
     * only when no video is present, giving an audio-only view.
     */
    override fun onAudioReady(streamAudioVideoState: StreamAudioVideoState) {
        runOnUiThread {
            microphoneListener?.onMicrophoneAction()
        }
        if (streamAudioVideoState.gotVideo) {
            return
        }
        runOnUiThread {
            connectingAnimation?.visibility = View.VISIBLE
            connectingAnimation?.playAnimation()
        }
    }

    /**
     * The animation is set to INVISIBLE rather than GONE, so it still takes up its layout space.
     */
    override fun onAudioStopped(streamAudioVideoState: StreamAudioVideoState) {
        runOnUiThread {
            microphoneListener?.onMicrophoneAction()
            connectingAnimation?.visibility = View.INVISIBLE
            connectingAnimation?.cancelAnimation()
        }
    }

    override fun onVideoStopped(streamAudioVideoState: StreamAudioVideoState) {
        runOnUiThread { hideVideoView(streamAudioVideoState) }
    }

    /**
     * The gift and report caches are asked to load before the base class runs; every view lookup
     * and extra read comes after super.onCreate.
     */
    override fun onCreate(bundle: Bundle?) {
        fetchLatestGifts()
        ensureReportOptionsLoaded()
        super.onCreate(bundle)
        val rootLayout: View = findViewById(2131363143)
        setupWindowInsets(rootLayout)
        placeholderView = findViewById<View?>(2131361964)
        backgroundImage = findViewById<SimpleDraweeView?>(2131362761)
        connectingAnimation = findViewById<LottieAnimationView?>(2131362386)
        giftAnimation = findViewById<LottieAnimationView?>(2131362383)
        // The broadcaster photo from the launch extras is shown as the background at once when
        // present.
        broadcasterPhoto = appExtraBundle?.getParcelable<VideoChatPhotoItem?>("broadcaster")
        if (broadcasterPhoto != null) {
            backgroundImage?.setImageURI(broadcasterPhoto!!.urlMediumSquare())
        }
        mainVideoContainer = findViewById<FrameLayout?>(getMainVideoViewContainerId())
        premiumGiftOptions = appExtraBundle?.getParcelableArrayList<GiftItem>("premiumGiftOptions")
        // The boolean defaults here match the field initialisers: false for the premium tab and
        // true for the public tab.
        premiumStreamTabEnabled =
            appExtraBundle?.getBoolean("premiumStreamTabEnabled", false) ?: false
        this.publicStreamTabEnabled =
            appExtraBundle?.getBoolean("publicStreamTabEnabled", true) ?: true
        // Started last, after the gift animation view has been looked up, so the first ticks find
        // the view ready.
        startGiftTimer()
    }

    /**
     * Stops and clears gifts and releases the sound player, then nulls every view and listener
     * reference, so callbacks arriving later find null fields and do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopTimers()
        releaseGiftPlayer()
        messageListener = null
        statsListener = null
        mainVideoContainer = null
        placeholderView = null
        connectingAnimation = null
        backgroundImage = null
        giftAnimation = null
        directCallListener = null
        notificationListener = null
        microphoneListener = null
    }

    /**
     * A non-empty gift list makes the picker a premium stream requirement showing only those
     * gifts; null or empty gives the regular stream picker with no list, and only then is the last
     * flag true.
     */
    fun showGiftPicker(
        premiumStreamGifts: ArrayList<GiftItem>?,
        onGiftPicked: (GiftItem) -> Unit
    ) {
        val isPremiumStream = !premiumStreamGifts.isNullOrEmpty()
        val bottomsheet = GiftBottomsheet.newInstance(
            "",
            if (isPremiumStream) {
                GiftTypeEnum.PREMIUM_STREAM_REQUIREMENT
            } else {
                GiftTypeEnum.STREAM
            },
            if (isPremiumStream) premiumStreamGifts else null,
            !isPremiumStream
        )
        bottomsheet.setOnGiftSelectedListener(object : GiftBottomsheet.OnGiftSelectedListener {
            override fun onGiftSelected(giftItem: GiftItem) {
                // The caller's callback runs before the sheet is dismissed.
                onGiftPicked(giftItem)
                bottomsheet.dismiss()
            }
        })
        showDialog(this@LiveStreamActivity, bottomsheet)
    }

    override fun onMicrophoneToggled() {
        toggleMicrophone()
    }

    override fun onCameraToggled() {
        toggleCamera()
    }

    override fun onBeautyEnabled() {
        enableBeautyOptions()
    }

    override fun onBeautyDisabled() {
        disableBeautyOptions()
    }

    /**
     * Beauty options are re-enabled on every resume, but only for the broadcaster role.
     */
    override fun onResume() {
        super.onResume()
        if (mStreamerRole == LiveStreamRole.BROADCASTER) enableBeautyOptions()
    }

    override fun getStreamerState(): StreamerState {
        return getMStreamerState()
    }

    override fun dismissDirectCall() {
        directCallListener?.onDismiss()
    }

    override fun getPredefinedMessages(): HashMap<*, *> {
        return mPredefinedMessages
    }

    override fun onUserKicked() {
    }

    override fun onUserMuted() {
    }

    override fun onUserUnmuted() {
    }

    override fun canSwitchToPremiumStream(): Boolean {
        return mCanSwitchToPremiumStream
    }

    override fun setViewersListener(listener: LiveStreamViewersListener) {
        super.internalGetViewers(listener)
    }

    /**
     * Requests a premium stream and, when it succeeds, parses three optional arrays from the
     * response, then chains the gift picker, the viewer picker and the conversion; each missing
     * array simply leaves its list empty.
     */
    override fun reconnect() {
        VideoChatCallManager.getInstance()
            .startPremiumStream(object : ResponseListener {
                override fun onSuccess(response: JSONObject) {
                    val premiumStreamGifts = ArrayList<GiftItem>()
                    val jPremiumStreamGifts = response.optJSONArray("premiumStreamGifts")
                    val premiumStreamInviteList = ArrayList<VideoChatViewerUserInfo>()
                    val jPremiumStreamInviteList = response.optJSONArray("premiumStreamInviteList")
                    val premiumStreamMarkedList = ArrayList<String>()
                    val jPremiumStreamMarkedList = response.optJSONArray("premiumStreamMarkedList")
                    // Example: a response whose premiumStreamGifts holds two objects and has no
                    // invite list gives two parsed gifts and an empty invite list, so the picker
                    // opens in premium mode.
                    if (jPremiumStreamGifts != null) {
                        val parser = GiftItemParser()
                        var i = 0
                        val n = jPremiumStreamGifts.length()
                        while (i < n) {
                            val json = jPremiumStreamGifts.optJSONObject(i)
                            val item = parser.parse(json)
                            premiumStreamGifts.add(item)
                            i++
                        }
                    }
                    if (jPremiumStreamInviteList != null) {
                        var i = 0
                        val n = jPremiumStreamInviteList.length()
                        while (i < n) {
                            val json = jPremiumStreamInviteList.optJSONObject(i)
                            val data = json.toString()
                            // Each invite entry is turned back into text and decoded with
                            // kotlinx.serialization; unknown keys are ignored, but malformed JSON
                            // or a type mismatch throws, since lenient parsing and value coercion
                            // are both off.
                            val item = Json {
                                encodeDefaults = true
                                isLenient = false
                                ignoreUnknownKeys = true
                                coerceInputValues = false
                            }.decodeFromString(serializer<VideoChatViewerUserInfo>(), data)
                            premiumStreamInviteList.add(item)
                            i++
                        }
                    }
                    if (jPremiumStreamMarkedList != null) {
                        var i = 0
                        val n = jPremiumStreamMarkedList.length()
                        while (i < n) {
                            // org.json's optString returns an empty string for a null entry, so
                            // the marked list can contain empty ids.
                            premiumStreamMarkedList.add(jPremiumStreamMarkedList.optString(i))
                            i++
                        }
                    }
                    // Picking a gift opens the viewer selection in premium mode with the invited
                    // and marked lists; choosing viewers dismisses any direct call and then
                    // converts the stream with the picked gift's id.
                    showGiftPicker(premiumStreamGifts) { giftItem ->
                        showViewers(
                            true,
                            premiumStreamInviteList,
                            premiumStreamMarkedList,
                            { optedInParticipants ->
                                dismissDirectCall()
                                internalConvertPremiumStream(giftItem.id, optedInParticipants)
                            }
                        )
                    }
                }
            })
    }

    /**
     * Only code 20011 gets the dialog with an image and a footer; every other code shows the
     * reason as a plain message.
     */
    override fun showFailReason(reason: String, code: Int) {
        if (code == 20011) {
            val dialog = NdOneButtonDialog.Builder()
                .setImageRes(2131231079)
                .setDescription(reason)
                .setFooterText(getString(2132017719))
                .build()
            showDialog(this@LiveStreamActivity, dialog)
        } else {
            AppUtils.showMessage(this@LiveStreamActivity, reason)
        }
    }

    override fun showDirectCallTimeOutNotification(
        onViewPage: Boolean,
        waitingViewModel: CallWaitingViewModel?
    ) {
        // A notification is shown only when the user is on the view page and a waiting view model
        // is present, and it names that model's display name.
        if (onViewPage && waitingViewModel != null) {
            val msg = getString(2132017825, waitingViewModel.realDisplayName)
            showNotification(msg)
        }
    }

    override fun showDirectCallDeclinedNotification(
        onViewPage: Boolean,
        waitingViewModel: CallWaitingViewModel?
    ) {
        if (onViewPage && waitingViewModel != null) {
            val msg =
                getString(2132017823, waitingViewModel.realDisplayName)
            showNotification(msg)
        }
    }

    override fun showDirectCallCancelledNotification(
        onViewPage: Boolean,
        waitingViewModel: CallWaitingViewModel?
    ) {
    }

    /**
     * runAfterDone is attached to dismissal, not to the button, so it runs however the dialog
     * closes, including by back or an outside tap.
     */
    override fun showAlreadyKickedOutDialog(runAfterDone: () -> Unit) {
        MaterialAlertDialogBuilder(this)
            .setTitle(resources.getString(2132017183))
            .setMessage(resources.getString(2132017182))
            .setPositiveButton(
                resources.getString(2132017169),
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                }).setOnDismissListener {
                runAfterDone()
            }.show()
    }

    override fun showViewerEndingScreen(forBlockedUser: Boolean) {
    }

    /**
     * Shows the photo preview with video allowed and audio off before connecting starts.
     */
    override fun goIntoPreConnectingMode() {
        showFragmentsForState(true)
    }
}
