/*
 * Runs a live stream screen for either a broadcaster or a viewer, depending on the role in the
 * launch intent. The activity builds an RTC engine and a HostController or ViewerController, then
 * drives the session through VideoChatCallManager requests. A start, join, switch or conversion
 * response adopts a channel and joins its messaging channel, and only that messaging join starts
 * the controller. Leaving, switching and premium conversion tear down messaging first and then the
 * controller. Subclasses supply the UI through the abstract hooks, and internalFinishStream is the
 * guarded path for ending a session.
 */
package tr.com.pelmelin.videochat.livestream.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.SurfaceView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONArray
import org.json.JSONObject
import tr.com.pelmelin.videochat.VideoChatConfigurationManager
import tr.com.pelmelin.videochat.agora.RtcEngineInstance
import tr.com.pelmelin.videochat.dialogs.listeners.DialogListener
import tr.com.pelmelin.videochat.enumerations.CallTriggeredFromType
import tr.com.pelmelin.videochat.enumerations.UnexpectedError
import tr.com.pelmelin.videochat.helpers.VideoChatCallManager
import tr.com.pelmelin.videochat.livestream.enumerations.ChannelMessageType
import tr.com.pelmelin.videochat.livestream.enumerations.LiveStreamChannelLeaveType
import tr.com.pelmelin.videochat.livestream.enumerations.LiveStreamRole
import tr.com.pelmelin.videochat.livestream.enumerations.StreamType
import tr.com.pelmelin.videochat.livestream.enumerations.StreamerState
import tr.com.pelmelin.videochat.livestream.enumerations.ViewerState
import tr.com.pelmelin.videochat.livestream.events.ServerEvent
import tr.com.pelmelin.videochat.livestream.messaging.ChannelMessagingListener
import tr.com.pelmelin.videochat.livestream.messaging.ChannelMessagingManager
import tr.com.pelmelin.videochat.livestream.messaging.DirectCallHandshakeManager
import tr.com.pelmelin.videochat.livestream.messaging.LiveStreamActionGift
import tr.com.pelmelin.videochat.livestream.messaging.LiveStreamChannelMessageItem
import tr.com.pelmelin.videochat.livestream.messaging.RtmChannelManager
import tr.com.pelmelin.videochat.livestream.pojos.AllCameraMicrophoneConfig
import tr.com.pelmelin.videochat.livestream.pojos.BubbleGift
import tr.com.pelmelin.videochat.livestream.pojos.CallOnboardingConfig
import tr.com.pelmelin.videochat.livestream.pojos.CameraMicrophoneConfig
import tr.com.pelmelin.videochat.livestream.pojos.LeaveStreamModel
import tr.com.pelmelin.videochat.livestream.pojos.LiveStreamConfig
import tr.com.pelmelin.videochat.livestream.pojos.LiveStreamInfo
import tr.com.pelmelin.videochat.livestream.pojos.LiveStreamStats
import tr.com.pelmelin.videochat.livestream.pojos.ObservableStreamSummary
import tr.com.pelmelin.videochat.livestream.pojos.ObservableStreamerUserInfo
import tr.com.pelmelin.videochat.livestream.pojos.StreamAudioVideoState
import tr.com.pelmelin.videochat.livestream.pojos.TagItem
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatUserInfo
import tr.com.pelmelin.videochat.livestream.rtc.AgoraEventHandler
import tr.com.pelmelin.videochat.livestream.rtc.EngineConfig
import tr.com.pelmelin.videochat.livestream.rtc.EventHandler
import tr.com.pelmelin.videochat.livestream.settings.CameraMicrophoneSettingsFlow
import tr.com.pelmelin.videochat.livestream.streamcontrollers.HostController
import tr.com.pelmelin.videochat.livestream.streamcontrollers.StreamController
import tr.com.pelmelin.videochat.livestream.streamcontrollers.StreamControllerListener
import tr.com.pelmelin.videochat.livestream.streamcontrollers.ViewerController
import tr.com.pelmelin.videochat.networklisteners.CheckCallResponseListener
import tr.com.pelmelin.videochat.networklisteners.GiftResponseListener
import tr.com.pelmelin.videochat.networklisteners.InitiateCallResponseListener
import tr.com.pelmelin.videochat.networklisteners.LiveStreamProfileListener
import tr.com.pelmelin.videochat.networklisteners.LiveStreamViewersListener
import tr.com.pelmelin.videochat.networklisteners.ResponseListener
import tr.com.pelmelin.videochat.pojos.BehaviorWarningDialogData
import tr.com.pelmelin.videochat.pojos.PremiumStreamJoinInfo
import tr.com.pelmelin.videochat.pojos.VideoChatCallConfiguration
import tr.com.pelmelin.videochat.pojos.VideoChatCallInfo
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCalleeInfo
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCallerInfo
import tr.com.pelmelin.videochat.utils.decodeFromJsonString
import tr.com.pelmelin.videochat.viewmodels.CallWaitingViewModel

/**
 * Subclasses provide the layout and every UI reaction, while this base keeps the stream state and
 * talks to the server, the RTC engine and the messaging channel. The launch intent must carry a
 * role and a user id: onCreate casts the role extra without a null check, and
 * initializeStreamController dereferences the user id with !!.
 */
abstract class BaseLiveStreamActivity: AppCompatActivity() {

    companion object {
        /**
         * Intent extra keys that start writes and onCreate reads back; rejoin rewrites KEY_USER_ID
         * on the same intent.
         */
        protected const val KEY_CHANNEL_NAME = "channelName"
        protected const val KEY_CONFIG = "config"
        protected const val KEY_BROADCASTER_USER_INFO = "broadcasterUserInfo"
        protected const val KEY_STREAM_ROLE = "streamRole"
        protected const val KEY_APP_EXTRAS = "appExtras"
        protected const val KEY_TAGS = "tags"
        protected const val KEY_USER_ID = "userId"
        protected const val KEY_IS_INITIALIZED = "isInitialized"
        protected const val KEY_REFERRER_ID = "referrerId"
        protected const val KEY_CAMERA_MICROPHONE_CONFIG = "cameraMicrophoneConfig"
        /**
         * Longest wait, in milliseconds, that doInternalFinishStream spends on leaveChannelLock
         * before it gives up and leaves forcefully.
         */
        private const val FINISH_STREAM_WAIT_DURATION: Long = 3000
        /**
         * Delay in milliseconds before a backgrounded viewer is taken out of the stream; onResume
         * cancels the timer if the user returns sooner.
         */
        private const val BACKGROUND_WAIT_DURATION: Long = 15000

        /**
         * Starts the screen as broadcaster. No channel name is passed, because the channel comes
         * from the create-stream response that handleStartStreamSuccess handles.
         */
        fun createStream(context: Context, userId: String, streamConfig: LiveStreamConfig?, tags: ArrayList<TagItem>?, extras: Bundle?, cameraMicrophoneConfig: AllCameraMicrophoneConfig?) {
            start(context, LiveStreamRole.BROADCASTER, userId, streamConfig, null, null, tags, extras, null, cameraMicrophoneConfig)
        }

        /**
         * Starts the screen as a viewer of an existing channel. referrerId goes both to the join
         * request and to the ViewerController builder.
         */
        fun joinStream(context: Context, broadcasterUserInfo: VideoChatUserInfo?, userId: String, channelName: String, extras: Bundle?, referrerId: String? = null) {
            start(context, LiveStreamRole.AUDIENCE, userId, null, broadcasterUserInfo, channelName, null, extras, referrerId, null)
        }

        /**
         * Builds the intent for the activity class that VideoChatConfigurationManager supplies and
         * adds only the non-null extras, so onCreate reads null for the rest. Any failure while
         * building or starting is recorded and then rethrown to the caller.
         */
        private fun start(context: Context, streamRole: LiveStreamRole, userId: String, streamConfig: LiveStreamConfig?, broadcasterUserInfo: VideoChatUserInfo?, channelName: String?, tags: ArrayList<TagItem>?, extras: Bundle?, referrerId: String?, cameraMicrophoneConfig: AllCameraMicrophoneConfig?) {
            try {
                val intent = Intent(context, VideoChatConfigurationManager.getInstance().getLiveStreamActivityClass())
                intent.putExtra(KEY_USER_ID, userId)
                intent.putExtra(KEY_STREAM_ROLE, streamRole)
                channelName?.let { intent.putExtra(KEY_CHANNEL_NAME, it) }
                streamConfig?.let { intent.putExtra(KEY_CONFIG, it) }
                tags?.let { intent.putExtra(KEY_TAGS, it) }
                extras?.let { intent.putExtra(KEY_APP_EXTRAS, it) }
                referrerId?.let { intent.putExtra(KEY_REFERRER_ID, it) }
                broadcasterUserInfo?.let { intent.putExtra(KEY_BROADCASTER_USER_INFO, it) }
                cameraMicrophoneConfig?.let { intent.putExtra(KEY_CAMERA_MICROPHONE_CONFIG, cameraMicrophoneConfig) }
                context.startActivity(intent)
            } catch (e: Throwable) {
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e)
                throw e
            }
        }
    }

    private var mTags: ArrayList<TagItem>? = null
    open val tags: ArrayList<TagItem>?
        get() = mTags
    /**
     * Set once in initializeStreamController. Every method that uses it assumes createNewStream
     * has completed, and the HostController or ViewerController casts assume the matching role.
     */
    private lateinit var mStreamController: StreamController
    /**
     * The pending background-leave task and the timer that runs it; clearLeaveChannelJob cancels
     * and clears both together.
     */
    private var leaveChannelOnBackgroundedJob: TimerTask? = null
    private var leaveChannelTimer: Timer? = null
    lateinit var mStreamerRole: LiveStreamRole
    private var mRtcEngine: RtcEngine? = null
    private var mStreamConfig: LiveStreamConfig? = null
    /**
     * Becomes true after the first onResume, so the viewer join request is sent only once per
     * activity instance.
     */
    private var isInitialized = false
    var mChannelName: String? = null
    val streamInfo = LiveStreamInfo()
    var mObservableStreamerUserInfo: ObservableStreamerUserInfo? = null
    var mStreamSummary: ObservableStreamSummary? = null
    /**
     * The first back press sets this and a posted task resets it 2000 ms later; a second press
     * while it is true ends the stream.
     */
    var mBackPressed = false
    private var directCallHandshakeManager: DirectCallHandshakeManager? = null
    /**
     * Public or premium. The host start request reads its current value, and the create, join and
     * conversion responses write it.
     */
    var streamType = MutableStateFlow<StreamType>(StreamType.PUBLIC)
    var mIsDirectCallEnabled = true
    /**
     * True while a direct call request or handshake is in progress. The handshake listener,
     * internalDeclineCall and most outcomes of internalDirectCallToHost clear it.
     */
    var hasAnOngoingDirectCall = false
    var mPremiumStreamJoinInfo: PremiumStreamJoinInfo? = null
    var isUserMutedInitially = false
    /**
     * A mute event or a send failure clears this and an unmute event restores it;
     * internalSendMessage refuses to send while it is false.
     */
    private var mUserCanSendMessage = true
    /**
     * One event handler shared by the RTC engine and the controller; registerEventHandler and
     * removeEventHandler add listeners to it or drop them.
     */
    private val mHandler = AgoraEventHandler()
    private var mUserId: String? = null
    /**
     * Channel of the join or switch in flight. onJoinRequestResponse ignores any response whose
     * channel name differs, so a late reply for an earlier channel is dropped.
     */
    var mTargetChannelName: String? = null
    private var mBroadcasterUserId: String? = null
    /**
     * Taken from the launch intent and sent with every plain join request.
     */
    private var mReferrerId: String? = null
    private var mStreamerState: StreamerState = StreamerState.INITIALIZING
    /**
     * Holds the current camera and microphone settings as a flow. Preview choices and channel
     * responses push configurations into it, and observeCameraMicrophoneConfig reacts to them.
     */
    internal var activeCameraMicrophoneSettings = CameraMicrophoneSettingsFlow()
    /**
     * Per-type camera and microphone settings from the broadcaster's launch intent; the preview
     * methods copy the matching part into activeCameraMicrophoneSettings.
     */
    private var previewCameraMicrophoneSettings: AllCameraMicrophoneConfig? = null
    /**
     * The initializer runs while mStreamConfig is still null, so this starts as null;
     * setStreamInfo and the join response's config fill it later.
     */
    var screenCaptureStartedOtherSideText: String? = mStreamConfig?.screenCaptureStartedOtherSideText
    private var mMessagingManager: ChannelMessagingManager? = null
    /**
     * Token from the latest start, join, switch or conversion response, passed to the controller
     * once the messaging channel is joined.
     */
    private var mChannelAuthToken: String? = null
    /**
     * Keyed texts from a response's eventMessageConfig. New keys overwrite old ones, and the map
     * is never cleared here, so entries from an earlier channel stay unless a later response
     * replaces them.
     */
    val mPredefinedMessages: HashMap<String, String> = HashMap()
    /**
     * When false, a viewer going to the background is not timed out of the stream.
     */
    var isLeaveChannelOnBackgroundActive = true
    /**
     * Set by doInternalFinishStream and clearCall. The broadcaster's onStreamEnded uses it to
     * delay the ending screen by 500 ms instead of 1 ms.
     */
    private var leavingForDirectCall = false
    /**
     * Runs at most once after the session ends. The broadcaster listener invokes it in
     * onStreamEnded and the viewer listener posts it in onViewerLeftChannel, and each clears it
     * afterwards.
     */
    private var onFinishCallback: (() -> Unit)? = null
    /**
     * Fair lock that lets only one finish sequence run its leave steps at a time;
     * doInternalFinishStream waits up to FINISH_STREAM_WAIT_DURATION for it.
     */
    private val leaveChannelLock = ReentrantLock(true)
    /**
     * Main-thread handler whose pending callbacks are removed before any join, switch or finish,
     * so nothing queued for an earlier channel runs afterwards.
     */
    var switchChannelHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Makes doInternalFinishStream run once per session. switchStream and the premium conversion
     * in leaveStream reset it because each starts a new session in the same activity.
     */
    private var isFinishCalledBefore = false
    private var onSwitchChannelCallback: (() -> Unit)? = null
    /**
     * The app's own extras from the launch intent, readable by subclasses but set only through
     * setStreamInfo.
     */
    var appExtraBundle: Bundle? = null
        private set
    /**
     * Reacts to the direct-call handshake. Cancel, timeout, internal decline and handshake failure
     * each destroy the manager, set it to null and clear hasAnOngoingDirectCall, so a new call can
     * begin. Acceptance instead destroys the manager and ends the stream.
     */
    private var directCallHandshakeListener = object : DirectCallHandshakeManager.DirectCallStateListener {
        override fun onCallerReady(callerInfo: VideoChatDirectCallerInfo) {
            onDirectCallStarted(callerInfo)
        }

        override fun onCalleeReady(calleeInfo: VideoChatDirectCalleeInfo) {
            onDirectCallReceived(calleeInfo)
        }

        // Nothing is shown to the user here, unlike the cancel and timeout outcomes.
        override fun onCallDeclinedInternally() {
            directCallHandshakeManager?.destroy()
            directCallHandshakeManager = null
            hasAnOngoingDirectCall = false
        }

        // The notification reads isCaller and viewModel from the manager, so it has to run before
        // destroy and the null assignment below.
        override fun onCallCancelled() {
            dismissDirectCall()
            showDirectCallDeclinedNotification(directCallHandshakeManager?.isCaller == true, directCallHandshakeManager?.viewModel)
            directCallHandshakeManager?.destroy()
            directCallHandshakeManager = null
            hasAnOngoingDirectCall = false
        }

        // Ends the live stream with leavingForDirectCall set, so no decline is sent, and passes a
        // callback that starts the direct call. That callback is stored as onFinishCallback and
        // fires once the controller reports that the stream ended or the viewer left.
        override fun onRemoteUserAccepted(callInfo: VideoChatCallInfo, mVideoChatCallConfiguration: VideoChatCallConfiguration, signalingToken: String, callId: Int, showType: String, userPoints: String, mRtmChannelCode: String, isCaller: Boolean) {
            directCallHandshakeManager?.destroy()
            directCallHandshakeManager = null
            println("Switch streamstream debug finish for direct call")
            internalFinishStream(true, null) {
                DirectCallStartAction(this@BaseLiveStreamActivity, callInfo, mVideoChatCallConfiguration, signalingToken, callId, showType, userPoints, mRtmChannelCode, isCaller)()
            }
        }

        override fun onCallTimedOut() {
            dismissDirectCall()
            showDirectCallTimeOutNotification(directCallHandshakeManager?.isCaller == true, directCallHandshakeManager?.viewModel)
            directCallHandshakeManager?.destroy()
            directCallHandshakeManager = null
            hasAnOngoingDirectCall = false
        }

        override fun onHandshakeFailed() {
            directCallHandshakeManager?.destroy()
            directCallHandshakeManager = null
            hasAnOngoingDirectCall = false
        }
    }
    /**
     * Set from canSwitchToPremium in the host's create-stream response.
     */
    var mCanSwitchToPremiumStream = true

    /**
     * Hooks that each subclass implements. The base calls them from server responses, messaging
     * events and controller listener callbacks.
     */
    abstract fun getLayoutId(): Int
    abstract fun onConnected()
    abstract fun onSurfaceReady(surfaceView: SurfaceView)
    abstract fun onVideoReady(audioVideoState: StreamAudioVideoState)
    abstract fun onVideoStopped(audioVideoState: StreamAudioVideoState)
    abstract fun onAudioReady(audioVideoState: StreamAudioVideoState)
    abstract fun onAudioStopped(audioVideoState: StreamAudioVideoState)
    abstract fun onReconnecting()
    abstract fun onShowRegisterBottomsheet()
    abstract fun onNetworkQuality(localQuality: Int, lastMileQuality: Int, remoteQuality: Int)
    abstract fun onStreamStatsUpdated()
    abstract fun onTagsUpdated(translations: Map<String, Map<String, String>>)
    abstract fun dismissDirectCall()
    abstract fun getOwnDisplayName(): String
    abstract fun onDirectCallNotEnoughCoin(dailyLimitData: JSONObject)
    abstract fun getMainVideoViewContainerId(): Int
    abstract fun getConnectionErrorString(): String
    abstract fun onJoinPremiumStreamNotEnoughCoin(message: String)
    abstract fun onGiftSendFailedNotEnoughCoins(message: String, giftResponseListener: GiftResponseListener?)
    abstract fun refreshStreamers()
    abstract fun onJoinedMessageAdded(message: LiveStreamChannelMessageItem)
    abstract fun onNewMessageAdded(message: LiveStreamChannelMessageItem)
    abstract fun goIntoLiveStream()
    abstract fun goIntoPreConnectingMode()
    abstract fun goIntoConnectingMode()
    abstract fun goIntoPreviewMode()
    abstract fun showFailReason(failReason: String, failCode: Int)
    abstract fun showPremiumJoinScreen()
    abstract fun showDirectCallTimeOutNotification(isCaller: Boolean, viewModel: CallWaitingViewModel?)
    abstract fun showDirectCallCancelledNotification(isCaller: Boolean, viewModel: CallWaitingViewModel?)
    abstract fun showNotification(message: String)
    abstract fun showPressAgainToQuitText()
    abstract fun showConnectionError()
    abstract fun showHealthCheckError()
    abstract fun showDirectCallDeclinedNotification(isCaller: Boolean, viewModel: CallWaitingViewModel?)
    abstract fun showViewerEndingScreen(promotesAnAction: Boolean)
    abstract fun showEndingScreen(streamSummary: ObservableStreamSummary)
    abstract fun onDirectCallStarted(callerInfo: VideoChatDirectCallerInfo)
    abstract fun onDirectCallReceived(calleeInfo: VideoChatDirectCalleeInfo)
    abstract fun onGiftSent(gift: LiveStreamActionGift)
    abstract fun isGuestUser(): Boolean
    abstract fun onUserMuted()
    abstract fun onUserUnmuted()
    abstract fun onUserKicked()
    abstract fun onStreamMessagingCleared()
    abstract fun onRemoteStreamFrozen()
    abstract fun showAlreadyKickedOutDialog(doOnDismiss: () -> Unit)

    /**
     * Tags of the current stream, as last stored by setTags from a start or join response.
     */
    open val tagForStreamViewer: ArrayList<TagItem>?
        get() = mStreamTagList
    private var mStreamTagList: ArrayList<TagItem>? = null

    /**
     * Reads the launch extras into fields before createNewStream, because building the controller
     * needs the role, the user id and the broadcaster id. In a debug configuration a log filter
     * parameter is passed to the engine. If engine creation fails, createNewStream returns early
     * and the activity is already finishing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        intent?.let {
            // Unchecked cast; a missing tags extra gives null.
            val tags = it.getSerializableExtra(KEY_TAGS) as ArrayList<TagItem>?
            val userId = it.getStringExtra(KEY_USER_ID)
            val streamConfig = it.getParcelableExtra<LiveStreamConfig>(KEY_CONFIG)
            val broadcasterUserInfo = it.getParcelableExtra<VideoChatUserInfo>(KEY_BROADCASTER_USER_INFO)
            val appExtras = it.getBundleExtra(KEY_APP_EXTRAS)
            // Non-null cast, so launching without the role extra throws here.
            val role = it.getSerializableExtra(KEY_STREAM_ROLE) as LiveStreamRole
            val channelName = it.getStringExtra(KEY_CHANNEL_NAME)
            val referrerId = it.getStringExtra(KEY_REFERRER_ID)
            val microphoneCameraConfig = it.getParcelableExtra<AllCameraMicrophoneConfig>(KEY_CAMERA_MICROPHONE_CONFIG)
            setStreamInfo(tags, userId, streamConfig, broadcasterUserInfo, appExtras, role, channelName, referrerId, microphoneCameraConfig)
        }
        createNewStream()
        if (VideoChatConfigurationManager.getInstance().isDebug) {
            mRtcEngine?.setParameters("{\"rtc.log_filter\": 65535}")
        }
        observeCameraMicrophoneConfig()
    }

    /**
     * Cancels any background timeout first, so a viewer who returns within
     * BACKGROUND_WAIT_DURATION stays in the stream. The join is requested only on the first
     * resume, and joinStream does nothing for a broadcaster.
     */
    override fun onResume() {
        super.onResume()
        clearLeaveChannelJob()
        if (!isInitialized) joinStream()
        isInitialized = true
    }

    /**
     * Only viewers are timed out of the stream when backgrounded; a broadcaster keeps streaming.
     */
    override fun onStop() {
        super.onStop()
        if (mStreamerRole == LiveStreamRole.AUDIENCE) {
            leaveChannelIfBackgroundedForALongTime()
        }
    }

    /**
     * Cleanup runs only when the activity is finishing, not on an ordinary pause. It clears the
     * controller, drops the engine reference, removes queued channel callbacks and marks the user
     * as out of the stream.
     */
    override fun onPause() {
        super.onPause()
        if (isFinishing) {
            destroyRtcEngineIfNotNeeded()
            switchChannelHandler.removeCallbacksAndMessages(null)
            clearStreamStatus()
        }
    }

    override fun onBackPressed() {
        if (mStreamerRole == LiveStreamRole.BROADCASTER) {
            broadcasterBackPress()
        } else {
            viewerBackPress()
        }
    }

    // A second back press within two seconds leaves the stream
    private fun broadcasterBackPress() {
        // Back acts only while streaming (a double press leaves), in preview or after the end (a
        // plain finish). Any other host state ignores it.
        when ((mStreamController as HostController).streamerState) {
            StreamerState.STREAMING -> {
                if (mBackPressed) {
                    println("Switch stream debug broadcaster back press")
                    internalFinishStream()
                } else {
                    mBackPressed = true
                    // Back presses arrive on the UI thread, so myLooper is normally the main
                    // looper; the fallback covers a null result.
                    Handler(Looper.myLooper() ?: Looper.getMainLooper()).postDelayed({
                        mBackPressed = false
                    }, 2000)
                    showPressAgainToQuitText()
                }
            }
            StreamerState.PREVIEW, StreamerState.ENDED -> finish()
            else -> {}
        }
    }

    // A second back press within two seconds leaves the stream
    private fun viewerBackPress() {
        // While watching or listening a double press leaves, after a lost connection one press
        // leaves, and after the end the screen simply finishes. Any other viewer state ignores
        // back.
        when ((mStreamController as ViewerController).mViewerState) {
            ViewerState.WATCHING, ViewerState.LISTENING -> {
                if (mBackPressed) {
                    println("Switch stream debug viewer back press")
                    internalFinishStream()
                } else {
                    mBackPressed = true
                    Handler(Looper.myLooper() ?: Looper.getMainLooper()).postDelayed({
                        mBackPressed = false
                    }, 2000)
                    showPressAgainToQuitText()
                }
            }
            ViewerState.CONNECTION_LOST -> {
                println("Switch stream debug connection lost")
                internalFinishStream()
            }
            ViewerState.ENDED -> finish()
            else -> {}
        }
    }

    /**
     * Copies launch or caller data into fields. With no broadcaster info, as in a broadcaster's
     * own launch, the broadcaster id falls back to the user's own id. A null role leaves
     * mStreamerRole unchanged, so some call must set it before the role is read.
     */
    fun setStreamInfo(mTags: ArrayList<TagItem>?, mUserId: String?, mStreamConfig: LiveStreamConfig?, broadcasterUserInfo: VideoChatUserInfo?, appExtras: Bundle? = null, streamerRole: LiveStreamRole? = null, channelName: String?, refererId: String? = null, previewCameraMicrophoneSettings: AllCameraMicrophoneConfig? = null) {
        this.mTags = mTags
        this.mUserId = mUserId
        mReferrerId = refererId
        broadcasterUserInfo?.let {
            mObservableStreamerUserInfo = ObservableStreamerUserInfo(it)
            mBroadcasterUserId = mObservableStreamerUserInfo?.mStreamerUserInfo?.userId
        }
        // For a broadcaster the streaming user and the broadcaster are the same account, which is
        // why the own id is used.
        if (mBroadcasterUserId == null) mBroadcasterUserId = this.mUserId
        this.appExtraBundle = appExtras
        streamerRole?.let { mStreamerRole = it }
        mChannelName = channelName
        this.mStreamConfig = mStreamConfig
        mStreamConfig?.let { screenCaptureStartedOtherSideText = it.screenCaptureStartedOtherSideText }
        this.previewCameraMicrophoneSettings = previewCameraMicrophoneSettings
    }

    /**
     * Restarts the screen under another user id. This instance finishes, and a new one starts from
     * the same intent with only KEY_USER_ID replaced, so all other extras carry over.
     */
    fun rejoin(userId: String) {
        val intent = intent
        finish()
        intent.putExtra(KEY_USER_ID, userId)
        startActivity(intent)
    }

    /**
     * Switches the host preview to premium. It applies the premium part of the launch camera and
     * microphone settings, if present, then sets streamType, which internalStartStream reads
     * later.
     */
    fun openedPremiumPreview() {
        previewCameraMicrophoneSettings?.let {
            activeCameraMicrophoneSettings.setConfiguration(it.premium)
        }
        streamType.update { StreamType.PREMIUM }
    }

    fun openedPublicPreview() {
        previewCameraMicrophoneSettings?.let {
            activeCameraMicrophoneSettings.setConfiguration(it.public)
        }
        streamType.update { StreamType.PUBLIC }
    }

    /**
     * Sends a gift on the current channel. With no channel nothing is sent and the listener is
     * never called, and connection failures and exceptions are also silent.
     */
    fun sendGiftToStream(giftType: String, giftResponseListener: GiftResponseListener? = null) {
        mChannelName?.let { channel ->
            VideoChatCallManager.getInstance().sendGiftToStream(channel, giftType, object : ResponseListener {

                override fun onConnectionFailed() {}
                override fun onExceptionOccurred(e: Exception) {}

                // On success the new coin total is stored, or -1 when absent. failCode 20008 is
                // handled like a kick, 20009 goes to the not-enough-coins hook and the listener,
                // and any other failure shows the server's failReason. A parsing error is recorded
                // and reported as onFailed.
                override fun onSuccess(response: JSONObject) {
                    try {
                        val failCode = response.optInt("failCode", -1)
                        if (response.optBoolean("success")) {
                            onGiftSent(LiveStreamActionGift(giftType, ""))
                            streamInfo.totalCoins = response.optInt("totalCoins", -1)
                            giftResponseListener?.onSuccess()
                        } else if (failCode == 20008) {
                            giftResponseListener?.onFailed()
                            onUserGotKicked()
                        } else if (failCode == 20009) {
                            val failReason = response.optString("failReason")
                            onGiftSendFailedNotEnoughCoins(failReason, giftResponseListener)
                            giftResponseListener?.onGiftSendFailedNotEnoughCoins()
                        } else {
                            val sequence = response.optString("failReason")
                            showNotification(sequence)
                            giftResponseListener?.onFailed()
                        }
                    } catch (e: Exception) {
                        VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e)
                        giftResponseListener?.onFailed()
                    }
                }
            })
        }
    }

    /**
     * A kick from a server response or from the messaging channel leaves the call through the
     * controller with the KICKED type.
     */
    private fun onUserGotKicked() {
        mStreamController.leaveCall(LiveStreamChannelLeaveType.KICKED)
    }

    /**
     * Blocks further sends in internalSendMessage before the subclass is told.
     */
    private fun onUserGotMuted() {
        mUserCanSendMessage = false
        onUserMuted()
    }

    /**
     * Host-only controls. Each one casts to HostController, so these may only be used in a
     * broadcaster session.
     */
    fun enableBeautyOptions() {
        (mStreamController as HostController).enableBeautyOptions()
    }

    fun disableBeautyOptions() {
        (mStreamController as HostController).disableBeautyOptions()
    }

    val isBeautyOptionsEnabled: Boolean
        get() = (mStreamController as HostController).isBeautyOptionsEnabled

    val isMicrophoneOn: Boolean
        get() = (mStreamController as HostController).isMicrophoneOn()

    val isCameraOn: Boolean
        get() = (mStreamController as HostController).isCameraOn()

    fun turnOnMicrophoneIfOff() {
        (mStreamController as HostController).turnOnMicrophoneIfOff()
    }

    fun turnOnCameraIfOff() {
        (mStreamController as HostController).turnOnCameraIfOff()
    }

    fun toggleCamera() {
        (mStreamController as HostController).toggleCamera()
    }

    fun switchCamera() {
        (mStreamController as HostController).switchCamera()
    }

    fun toggleMicrophone() = (mStreamController as HostController).toggleMicrophone()

    fun registerEventHandler(eventHandler: EventHandler) {
        mHandler.addHandler(eventHandler)
    }

    fun removeEventHandler(eventHandler: EventHandler) {
        mHandler.removeHandler(eventHandler)
    }

    /**
     * Clears the controller and marks the session as leaving for a direct call, which makes the
     * broadcaster's ending screen appear after 500 ms.
     */
    fun clearCall() {
        mStreamController.clear()
        leavingForDirectCall = true
    }

    fun leaveCall(type: LiveStreamChannelLeaveType? = null) {
        mStreamController.leaveCall(type)
    }

    /**
     * Works only for viewers; for a broadcaster it does nothing. Without a current channel there
     * is nothing to switch from, so the error is recorded and the screen closes.
     */
    fun switchStream(channelName: String, streamerUserInfo: VideoChatUserInfo) {
        if (mStreamerRole == LiveStreamRole.AUDIENCE) {
            mChannelName?.let {
                switchStream(it, channelName, streamerUserInfo)
            } ?: run {
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(Exception("Channel name is null 1"))
                finish()
            }
        }
    }

    /**
     * A viewer session always reports INITIALIZING, because only a HostController has a streamer
     * state.
     */
    fun getMStreamerState(): StreamerState {
        if (mStreamController is HostController) {
            return (mStreamController as HostController).streamerState
        }
        return StreamerState.INITIALIZING
    }

    /**
     * The controller type follows the role: a broadcaster gets a HostController builder and any
     * other role a ViewerController builder.
     */
    private fun getBuilder(): StreamController.Builder {
        return if (mStreamerRole == LiveStreamRole.BROADCASTER) HostController.Builder() else ViewerController.Builder()
    }

    /**
     * Leaves messaging first through destroyStream, then asks the server to leave. If mChannelName
     * is null nothing happens at all, and onSuccess is not called. A network failure or an
     * exception leaves the controller and finishes the activity.
     */
    private fun leaveStream(reason: LiveStreamChannelLeaveType?, onSuccess: (() -> Unit)? = null) {
        mChannelName?.let { channelName ->
            destroyStream()
            leaveChannelRequest(channelName, object : ResponseListener {

                override fun onConnectionFailed() {
                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(Exception("Finish stream connection failed, leaving RTC and finishing the activity directly"))
                    println("DebugDirect: forcefully leave stream as connection failed")
                    forcefullyLeaveStream()
                }

                override fun onExceptionOccurred(e: Exception) {
                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(Exception("An exception occurred during server request, leaving RTC and finishing the activity directly"))
                    println("DebugDirect: forcefully leave stream as connection exception")
                    forcefullyLeaveStream()
                }

                // failCode 200017 carries a replacement channel. The viewer leaves with
                // CONVERT_TO_PREMIUM, the finish guard is reset, and a fresh join is sent for
                // convertedPremiumStreamChannel. Any other response ends the session normally, and
                // onSuccess runs in both cases.
                override fun onSuccess(response: JSONObject) {
                    println("DebugDirect: leave stream success $response")
                    if (response.optInt("failCode") == 200017) {
                        val newChannelName = response.optString("convertedPremiumStreamChannel")
                        mChannelName = newChannelName
                        (mStreamController as ViewerController).leaveCall(LiveStreamChannelLeaveType.CONVERT_TO_PREMIUM)
                        isFinishCalledBefore = false
                        internalJoinStream()
                    } else {
                        handleLeaveChannelResponse(reason, response)
                    }
                    onSuccess?.invoke()
                }
            })
        }
    }

    /**
     * Marks the user as out of a stream and leaves the messaging channel. It is called from the
     * viewer end, kick, leave and error paths and from onPause when finishing.
     */
    private fun clearStreamStatus() {
        VideoChatConfigurationManager.getInstance().setUserInLiveStream(false)
        mChannelName?.let { RtmChannelManager.leaveChannel(it) }
    }

    /**
     * A broadcaster first stores the ending summary from the response. If the controller reports
     * that it could not leave, the leave is forced.
     */
    private fun handleLeaveChannelResponse(reason: LiveStreamChannelLeaveType?, response: JSONObject) {
        if (mStreamerRole == LiveStreamRole.BROADCASTER) {
            broadcasterSetStreamEndingSummary(response)
        }
        if (!mStreamController.leaveCall(reason)) {
            forcefullyLeaveStream()
        }
    }

    /**
     * A false result from leaveCall means the controller did not leave, so the shared engine is
     * destroyed directly. The viewer kick path passes false to keep the activity open.
     */
    private fun forcefullyLeaveStream(finishActivity: Boolean = true) {
        if (!mStreamController.leaveCall()) {
            RtcEngineInstance.destroy()
        }
        if (finishActivity) {
            finish()
        }
    }

    /**
     * Asks the server for a waiting call. Only onStartCalleeActivity acts: it creates a handshake
     * manager as callee and marks a direct call as ongoing. The other outcomes do nothing.
     */
    private fun checkCall() {
        VideoChatCallManager.getInstance().checkCall(object : CheckCallResponseListener {

            override fun onSuccess(response: JSONObject) {

            }

            override fun onConnectionFailed() {

            }

            override fun onExceptionOccurred(exception: Exception) {

            }

            override fun onStartCalleeActivity(calleeInfo: VideoChatDirectCalleeInfo) {
                directCallHandshakeManager = DirectCallHandshakeManager(null, calleeInfo, directCallHandshakeListener)
                hasAnOngoingDirectCall = true
            }
        })
    }

    /**
     * Id for locally created system messages: the current milliseconds, a dash and a random number
     * from 0 to 9999998, for example 123456-789.
     */
    private fun generateMessageId(): String {
        val random = Random.nextInt(0, 9999999)
        return System.currentTimeMillis().toString() + "-" + random
    }

    private fun leaveChannelRequest(channelName: String, listener: ResponseListener? = null) {
        VideoChatCallManager.getInstance().leaveStream(channelName, listener)
    }

    /**
     * Returns a new list of the array's strings; null or empty input gives an empty list.
     */
    private fun convertJsonStringArrayToArrayList(array: JSONArray?): ArrayList<String> {
        if (array != null && array.length() != 0) {
            val list = ArrayList<String>()
            for (i in 0 until array.length()) {
                list.add(array.optString(i))
            }
            return list
        }
        return ArrayList()
    }

    /**
     * Each tag string is used as both TagItem arguments, so "music" becomes TagItem("music",
     * "music"). Null or empty input gives an empty list.
     */
    private fun convertJsonTagListToArrayList(array: JSONArray?): ArrayList<TagItem> {
        if (array != null && array.length() != 0) {
            val list = ArrayList<TagItem>()
            for (i in 0 until array.length()) {
                list.add(TagItem(array.optString(i), array.optString(i)))
            }
            return list
        }
        return ArrayList()
    }

    /**
     * Reports the current stream and shows the server's failReason or successReason only when it
     * is non-empty. When the report also blocks, a successful response refreshes the streamer
     * list, declines any direct call and leaves the call.
     */
    fun internalReportStream(option: String, alsoBlock: Boolean) {
        mChannelName?.let {
            VideoChatCallManager.getInstance().reportStream(it, option, alsoBlock, object : ResponseListener {

                override fun onConnectionFailed() = Unit
                override fun onExceptionOccurred(e: Exception) = Unit

                override fun onSuccess(response: JSONObject) {
                    val success = response.optBoolean("success")
                    if (!success) {
                        response.optString("failReason", "").let { failReason ->
                            if (failReason.isNotEmpty()) {
                                showNotification(response.optString("failReason", ""))
                            }
                        }
                    } else {
                        response.optString("successReason", "").let { successReason ->
                            if (successReason.isNotEmpty()) {
                                showNotification(response.optString("successReason", ""))
                            }
                        }

                        // Blocking leaves the stream at once, after any direct call is declined.
                        if (alsoBlock) {
                            refreshStreamers()
                            internalDeclineCall()
                            leaveCall()
                        }
                    }
                }
            })
        }
    }

    /**
     * Fetches the viewers of the current channel; with no channel, nothing happens and the
     * listener is never called. The listener receives the full response through
     * ViewersResponseListener.
     */
    fun internalGetViewers(listener: LiveStreamViewersListener) {
        mChannelName?.let {
            VideoChatCallManager.getInstance().streamViewers(it, object : ResponseListener {

                override fun onConnectionFailed() {
                    listener.onConnectionFailed()
                }

                override fun onExceptionOccurred(e: Exception) {
                    listener.onExceptionOccurred(e)
                }

                override fun onSuccess(response: JSONObject) {
                    super.onSuccess(response)

                    val canKickHimself = response.optBoolean("canKickHimself", false)
                    val canMuteHimself = response.optBoolean("canMuteHimself", false)
                    val canSeeMorphTstar = response.optBoolean("canSeeMorphTstar", false)

                    val viewersArrayJson = response.optJSONArray("users")
                    val viewersArray = ArrayList<VideoChatUserInfo>()

                    viewersArrayJson?.let { array ->
                        val length = array.length()

                        for (i in 0 until length) {
                            var viewer: VideoChatUserInfo? = null
                            val viewerJson = array.optJSONObject(i)

                            if (viewerJson != null) {
                                val json = viewerJson.toString()
                                viewer = json.decodeFromJsonString<VideoChatUserInfo>()
                            }

                            viewer?.let { viewerData->
                                viewersArray.add(viewerData)
                            }
                        }
                    }

                    ViewersResponseListener(listener, this@BaseLiveStreamActivity).onSuccess(response)
                }
            })
        }
    }

    /**
     * Forwards a mute-status check for a user on the current channel; with no channel the listener
     * is never called.
     */
    fun internalCheckMuteStatus(userId: String, listener: ResponseListener?) {
        mChannelName?.let {
            VideoChatCallManager.getInstance().checkMute(it, userId, object : ResponseListener {

                override fun onSuccess(response: JSONObject) {
                    listener?.onSuccess(response)
                }

                override fun onConnectionFailed() {
                    listener?.onConnectionFailed()
                }

                override fun onExceptionOccurred(e: Exception) {
                    listener?.onExceptionOccurred(e)
                }
            })
        }
    }

    /**
     * Host only: asks the server to turn the current stream into a premium one with the chosen
     * gift. On failure only a non-empty failReason is shown and the stream continues. On success
     * the old call and messaging are torn down before setCurrentChannel adopts the returned
     * channel, so the controller starts again through the new messaging join.
     */
    fun internalConvertPremiumStream(selectedGift: String, tags: ArrayList<String>?) {
        VideoChatCallManager.getInstance().convertToPremiumStream(selectedGift, tags, object : ResponseListener {

            override fun onSuccess(response: JSONObject) {
                super.onSuccess(response)

                val success = response.optBoolean("success", false)
                val failReason = response.optString("failReason", "")
                val failCode = response.optInt("failCode")

                if (!success) {
                    if (failReason.isNotEmpty()) {
                        showFailReason(failReason, failCode)
                    }
                    return
                }

                (mStreamController as HostController).leaveCall(LiveStreamChannelLeaveType.CONVERT_TO_PREMIUM)

                internalDeclineCall()
                destroyStream()

                setCurrentChannel(response)

                mIsDirectCallEnabled = response.optBoolean("isDirectCallEnabled")
                setStreamType(response.optBoolean("isPremiumStream"))
            }
        })
    }

    private fun setStreamType(isPremium: Boolean) {
        if (isPremium) {
            setStreamTypeToPremium()
        } else {
            setStreamTypeToPublic()
        }
    }

    private fun setStreamTypeToPremium() {
        streamType.update { StreamType.PREMIUM }
    }

    private fun setStreamTypeToPublic() {
        streamType.update { StreamType.PUBLIC }
    }

    /**
     * Adopts a channel from a start, join, switch or conversion response. Streamer info is
     * replaced only when the response has it, but mBroadcasterUserId is always recomputed from
     * mObservableStreamerUserInfo. The RTM credentials start the messaging join, whose success
     * starts the controller, and the initial messages and configs are applied right after the join
     * is requested.
     */
    private fun setCurrentChannel(response: JSONObject) {
        var streamerInfo: VideoChatUserInfo? = null

        val userInfoJson = response.optJSONObject("streamerUserInfo")
        userInfoJson?.let {
            val json = it.toString()
            streamerInfo = json.decodeFromJsonString<VideoChatUserInfo>()
        }

        streamerInfo?.let {
            mObservableStreamerUserInfo = ObservableStreamerUserInfo(it)
        }

        // If this response has no streamerUserInfo, the id comes from the streamer info kept from
        // earlier.
        mBroadcasterUserId = mObservableStreamerUserInfo?.mStreamerUserInfo?.userId
        val authToken = response.optString("authToken")

        mChannelName = response.optString("channelName")
        mChannelAuthToken = authToken

        val accessToken = response.optString("rtmToken")
        val accountName = response.optString("rtmUsername")
        // A missing serverTime becomes 0.
        val serverTime = response.optLong("serverTime", 0)

        initializeMessagingManager(accountName, accessToken, serverTime)
        println("AgoraRTM Switching channel new token ${mChannelName} ${mChannelAuthToken}")
        setInitialChannelConfiguration(response)
    }

    /**
     * Joins the messaging channel for mChannelName and retries on failure. Attempts use retry
     * values 0 to 3, and a fifth call, with retry 4, ends the stream instead. mChannelName and
     * mChannelAuthToken come from optString in setCurrentChannel and so are non-null, but mUserId
     * must come from the launch intent.
     */
    private fun initializeMessagingManager(accountName: String, accessToken: String, serverTime: Long, retry: Int = 0) {
        if (retry > 3) {
            internalFinishStream()
            return
        }

        mMessagingManager = RtmChannelManager.getChannelManager(mUserId!!, accountName, accessToken, mChannelName!!, serverTime, object : ChannelMessagingListener {

            // The RTC side starts only here, after the messaging join. It uses the broadcaster id,
            // channel and token in effect when this callback fires.
            override fun onJoinedChannel() {
                this@BaseLiveStreamActivity.mStreamController.initializeStream(mBroadcasterUserId!!, mChannelName!!, mChannelAuthToken!!)
            }

            override fun onJoinChannelFailed() {
                println("Switch stream debug rtm join channel fail on retry $retry")
                initializeMessagingManager(accountName, accessToken, serverTime, retry + 1)
            }

            override fun onLeftChannel() = Unit
            override fun onLeaveChannelFailed() = Unit

            override fun onNewMessage(message: LiveStreamChannelMessageItem) {
                onNewMessageAdded(message)
            }

            override fun onJoinedMessage(message: LiveStreamChannelMessageItem) {
                onJoinedMessageAdded(message)
            }

            override fun onKick() {
                onUserGotKicked()
            }

            override fun onMute() {
                onUserGotMuted()
            }

            override fun onUnmute() {
                mUserCanSendMessage = true
                onUserUnmuted()
            }

            override fun onTagsChanged(tags: Map<String, Map<String, String>>) {
                onTagsUpdated(tags)
            }

            // fake selects STREAM_ENDED_FORCED instead of STREAM_ENDED; leavingForDirectCall is
            // false in both cases.
            override fun onStreamEnd(fake: Boolean) {
                println("Switch stream debug rtm stream end $fake")
                if (fake) {
                    this@BaseLiveStreamActivity.internalFinishStream(false, LiveStreamChannelLeaveType.STREAM_ENDED_FORCED)
                } else {
                    this@BaseLiveStreamActivity.internalFinishStream(false, LiveStreamChannelLeaveType.STREAM_ENDED)
                }
            }

            override fun onUpdateStats(stats: LiveStreamStats) {
                streamInfo.liveStreamStats = stats
                onStreamStatsUpdated()
            }

            override fun onIncomingPrivateCall() {
                checkCall()
            }

            override fun onGift(gift: LiveStreamActionGift) {
                this@BaseLiveStreamActivity.onGiftSent(gift)
            }

            // Adds a local system message when the other side starts screen capture, unless no
            // text is configured.
            override fun onScreenCaptureStarted() {
                if (screenCaptureStartedOtherSideText.isNullOrEmpty()) {
                    return
                }
                val message = LiveStreamChannelMessageItem(
                    type = ChannelMessageType.SystemMessage.strType,
                    id = generateMessageId(),
                    message = screenCaptureStartedOtherSideText,
                )
                onNewMessageAdded(message)
            }
        })
    }

    /**
     * Shared handler for join, premium-join and switch responses. It drops responses for any
     * channel other than mTargetChannelName, then applies the config text and coin amount before
     * branching on success. The isSwitch flag affects only the success path.
     */
    private fun onJoinRequestResponse(response: JSONObject, isSwitch: Boolean = false) {
        val success = response.optBoolean("success")
        val channelName = response.optString("channelName")

        if (!isAboutCurrentChannel(channelName, isSwitch)) {
            return
        }

        if (response.has("config")) {
            screenCaptureStartedOtherSideText = response.optJSONObject("config")?.optString("screenCaptureStartedOtherSideText", "")
        }

        if (response.has("userCoinAmount")) {
            streamInfo.totalCoins = response.optInt("userCoinAmount")
        }

        // Success moves to pre-connecting mode before the channel is adopted. Only a fresh join
        // then advances to connecting mode, and a switch does not advance here.
        if (success) {
            goIntoPreConnectingMode()
            handleJoinRequestSuccess(response, isSwitch)
        } else {
            handleJoinRequestFail(response)
        }
    }

    /**
     * setCurrentChannel starts the messaging join first, and the tags, mute flag, direct-call flag
     * and stream type are set right after it. Tags arrive as plain strings and are wrapped by
     * convertJsonTagListToArrayList.
     */
    private fun handleJoinRequestSuccess(response: JSONObject, isSwitch: Boolean) {
        val streamTags = response.optJSONArray("streamTags")

        setCurrentChannel(response)

        setTags(convertJsonTagListToArrayList(streamTags))

        // isViewerMuted counts as false when absent.
        isUserMutedInitially = response.optBoolean("isViewerMuted", false)
        mIsDirectCallEnabled = response.optBoolean("isDirectCallEnabled")
        updateStreamType(response)

        if (!isSwitch) {
            goIntoConnectingMode()
        }
    }

    private fun updateStreamType(response: JSONObject) {
        if (response.optBoolean("isPremiumStream")) {
            setStreamTypeToPremium()
        } else {
            setStreamTypeToPublic()
        }
    }

    /**
     * Only the channel name decides. For example, after a switch to B, a late reply for channel A
     * fails this test and is ignored.
     */
    private fun isAboutCurrentChannel(channelName: String, isSwitch: Boolean): Boolean {
        if (channelName == mTargetChannelName) {
            return true
        }
        return false
    }

    /**
     * A null list leaves the earlier tags untouched; otherwise a copy is stored both here and in
     * the live stats.
     */
    private fun setTags(tags: List<TagItem>?) {
        if (tags != null) {
            mStreamTagList = ArrayList(tags)
            streamInfo.liveStreamStats.streamTagList = mStreamTagList
        }
    }

    // Fail codes returned by the join endpoint
    private fun handleJoinRequestFail(response: JSONObject) {
        val failCode = response.optInt("failCode", 0)

        // 20001 shows the ending info, 20005 closes the screen, 20007 shows the kicked-out dialog
        // and closes when it is dismissed, 200016 adopts the premium channel and shows its join
        // screen, 200012 asks the user to register and 20009 reports too few coins. Any other
        // code, including a missing one read as 0, marks the connection failed.
        when (failCode) {
            20001 -> {
                setStreamEndingInfo(response)
            }
            20005 -> {
                finish()
            }
            20007 -> {
                showAlreadyKickedOutDialog {
                    finish()
                }
            }
            200016 -> {
                mChannelName = response.optString("channelName")
                setPremiumStreamJoinInfo(response)
                showPremiumJoinScreen()
            }
            200012 -> {
                onShowRegisterBottomsheet()
            }
            20009 -> {
                val message = response.optString("failReason")
                onJoinPremiumStreamNotEnoughCoin(message)
            }
            else -> {
                mStreamController.let {
                    (it as ViewerController).markStreamConnectionFailed()
                }
            }
        }
    }

    /**
     * Decodes the whole leave response into the summary that the broadcaster's onStreamEnded later
     * shows. A decoding error is recorded and closes the screen.
     */
    private fun broadcasterSetStreamEndingSummary(response: JSONObject) {
        try {
            if (mStreamerRole == LiveStreamRole.BROADCASTER) {
                val json = response.toString()
                val model = json.decodeFromJsonString<LeaveStreamModel>()
                mStreamSummary = ObservableStreamSummary(model)
                mStreamerState = StreamerState.ENDED
            }
        } catch (e: Exception) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e)
            finish()
        }
    }

    /**
     * Used for join failCode 20001. It takes the streamer info and two counters from the response,
     * with missing counters read as 0, replaces the live stats and marks the viewer controller
     * ended.
     */
    private fun setStreamEndingInfo(response: JSONObject) {
        val userInfoJson = response.optJSONObject("streamerUserInfo")

        userInfoJson?.let {
            val json = it.toString()
            json.decodeFromJsonString<VideoChatUserInfo>()?.let { userInfo ->
                mObservableStreamerUserInfo = ObservableStreamerUserInfo(userInfo)
            }
        }

        val stats = LiveStreamStats()
        response.optJSONObject("streamStats")?.let { statsJson ->
            stats.inStreamDiamonds = statsJson.optInt("inStreamDiamonds")
            stats.inStreamFollowers = statsJson.optInt("inStreamFollowers")
        }

        streamInfo.liveStreamStats = stats
        onStreamStatsUpdated()

        (mStreamController as ViewerController).markStreamEnded()
    }

    /**
     * The whole response is decoded into mPremiumStreamJoinInfo before showPremiumJoinScreen is
     * called.
     */
    private fun setPremiumStreamJoinInfo(response: JSONObject) {
        val json = response.toString()
        mPremiumStreamJoinInfo = json.decodeFromJsonString<PremiumStreamJoinInfo>()
    }

    /**
     * A failed start shows the reason, if there is one, and always returns to preview mode.
     */
    private fun handleStartStreamFailure(response: JSONObject) {
        val failReason = response.optString("failReason", "")
        val failCode = response.optInt("failCode", -1)

        if (failReason.isNotEmpty()) {
            showFailReason(failReason, failCode)
        }

        goIntoPreviewMode()
    }

    /**
     * Stats, tags and flags are set first; setCurrentChannel then adopts the new channel and
     * starts the messaging join.
     */
    private fun handleStartStreamSuccess(response: JSONObject, tags: List<TagItem>) {
        setInitialLiveStreamStats(tags, response)

        mCanSwitchToPremiumStream = response.optBoolean("canSwitchToPremium")
        mIsDirectCallEnabled = response.optBoolean("isDirectCallEnabled")
        updateStreamType(response)
        setCurrentChannel(response)
    }

    /**
     * Starts fresh stats that hold only the streamer's diamond count, 0 when absent, and replace
     * any earlier stats.
     */
    private fun setInitialLiveStreamStats(tags: List<TagItem>?, response: JSONObject) {
        val stats = LiveStreamStats()
        stats.totalDiamonds = response.optInt("streamerDiamondCount")

        streamInfo.liveStreamStats = stats

        setTags(tags)
        onStreamStatsUpdated()
    }

    /**
     * Host start: shows connecting mode, then requests a channel of the type chosen in preview. A
     * connection failure also shows an error, and both kinds of failure return to preview.
     */
    fun internalStartStream(tags: List<TagItem>, currentStreamType: String?) {
        goIntoConnectingMode()
        // The local name shadows the field; this is the flow's current value, not the flow itself.
        val streamType = this.streamType.value
        VideoChatCallManager.getInstance().createStream(streamType, tags, currentStreamType, object : ResponseListener {
            override fun onConnectionFailed() {
                showConnectionError()
                goIntoPreviewMode()
            }

            override fun onExceptionOccurred(e: Exception) {
                goIntoPreviewMode()
            }

            override fun onSuccess(response: JSONObject) {
                val success = response.optBoolean("success")

                if (success) {
                    handleStartStreamSuccess(response, tags)
                } else {
                    handleStartStreamFailure(response)
                }
            }
        })
    }

    /**
     * Without a current channel no request is made and the listener is never called.
     */
    fun internalStreamProfile(userId: String, listener: LiveStreamProfileListener) {
        if (mChannelName != null) VideoChatCallManager.getInstance().streamProfile(userId, mChannelName!!, object : ResponseListener {

            override fun onSuccess(response: JSONObject) {
                StreamProfileResponseListener(listener).onSuccess(response)
            }

            override fun onConnectionFailed() {
                listener.onConnectionFailed()
            }

            override fun onExceptionOccurred(e: Exception) {
                listener.onExceptionOccurred(e)
            }
        })
    }

    /**
     * mChannelName may be null here and is passed through unchanged.
     */
    fun internalSendServerEvent(event: ServerEvent, variables: HashMap<String, String>?, listener: ResponseListener? = null) {
        VideoChatCallManager.getInstance().sendLiveStreamEvent(event, mChannelName, variables, listener)
    }

    /**
     * Returns false only when the user is muted or the text is empty. Otherwise it returns true as
     * soon as the request is dispatched, before the server answers, and also when there is no
     * channel and nothing is sent. A later failCode 20004 is handled like a kick and 20006 like a
     * mute.
     */
    fun internalSendMessage(message: String): Boolean {
        if (!mUserCanSendMessage) {
            return false
        }

        if (TextUtils.isEmpty(message)) {
            return false
        }

        mChannelName?.let { channel ->
            VideoChatCallManager.getInstance().sendMessageToStream(channel, message, object : ResponseListener {

                override fun onConnectionFailed() {}
                override fun onExceptionOccurred(e: Exception) {}

                override fun onSuccess(response: JSONObject) {
                    val success = response.optBoolean("success")
                    if (!success) {
                        val failCode = response.optInt("failCode", 0)
                        if (failCode == 20004) {
                            onUserGotKicked()
                        } else if (failCode == 20006) {
                            onUserGotMuted()
                        }
                    }
                }
            })
        }

        return true
    }

    /**
     * These moderation calls do nothing, and never call the listener, when there is no channel.
     */
    fun internalMuteUser(userId: String, listener: ResponseListener) {
        mChannelName?.let {
            VideoChatCallManager.getInstance().muteUser(it, userId, listener)
        }
    }

    fun internalKickUser(userId: String, listener: ResponseListener) {
        mChannelName?.let {
            VideoChatCallManager.getInstance().kickUser(it, userId, listener)
        }
    }

    fun internalUnmuteUser(userId: String, listener: ResponseListener) {
        mChannelName?.let {
            VideoChatCallManager.getInstance().unmuteUser(it, userId, listener)
        }
    }

    private fun isStreamEndedError(response: JSONObject): Boolean {
        return (response.optInt("failCode", 0) != 20001)
    }

    /**
     * Only viewers join on resume; a broadcaster starts through internalStartStream.
     */
    private fun joinStream() {
        if (mStreamerRole == LiveStreamRole.AUDIENCE) {
            internalJoinStream()
        }
    }

    /**
     * Joins the premium version of mChannelName, which the 200016 branch sets. The reply goes
     * through onJoinRequestResponse, which compares its channel name with mTargetChannelName.
     */
    fun internalJoinPremiumStream() {
        val channelName = mChannelName

        if (channelName == null) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger()
                .recordException(Exception("Channel name is null 1"))
            finish()
            return
        }

        switchChannelHandler.removeCallbacksAndMessages(null)

        VideoChatCallManager.getInstance().joinPremiumStream(channelName, object : ResponseListener {

            override fun onSuccess(response: JSONObject) {
                onJoinRequestResponse(response)
            }

            override fun onConnectionFailed() {
                (mStreamController as ViewerController).markStreamConnectionFailed()
            }

            override fun onExceptionOccurred(e: Exception) {
                (mStreamController as ViewerController).markStreamConnectionFailed()
            }
        })
    }

    /**
     * Sets the target before the request, so onJoinRequestResponse accepts only this channel's
     * reply. Network failures mark the viewer connection failed instead of closing the screen.
     */
    private fun internalJoinStream() {
        val channelName = mChannelName

        if (channelName == null) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger()
                .recordException(Exception("Channel name is null 1"))
            finish()
            return
        }

        // Set before any callback can fire, so a reply for a channel left earlier cannot pass the
        // check.
        mTargetChannelName = channelName
        switchChannelHandler.removeCallbacksAndMessages(null)
        goIntoPreConnectingMode()

        VideoChatCallManager.getInstance().joinStream(mReferrerId, channelName, object : ResponseListener {

            override fun onSuccess(response: JSONObject) {
                onJoinRequestResponse(response)
            }

            override fun onConnectionFailed() {
                (mStreamController as ViewerController).markStreamConnectionFailed()
            }

            override fun onExceptionOccurred(e: Exception) {
                (mStreamController as ViewerController).markStreamConnectionFailed()
            }
        })
    }

    /**
     * Sets the target first so the old channel's replies are dropped, and resets the finish guard
     * for the new session. It then leaves the old channel's messaging and RTC call, declines any
     * direct call and requests the switch. The streamer info shown is replaced up front with the
     * caller's data.
     */
    private fun switchStream(currentChannel: String, nextChannel: String, streamerUserInfo: VideoChatUserInfo) {
        mTargetChannelName = nextChannel
        mObservableStreamerUserInfo = ObservableStreamerUserInfo(streamerUserInfo)
        isFinishCalledBefore = false

        destroyStream()
        switchChannelHandler.removeCallbacksAndMessages(null)

        println("Switching channel to $nextChannel from $currentChannel, token old: $mChannelAuthToken")
        println("Switching channel: streamer photo ${mObservableStreamerUserInfo?.mStreamerUserInfo?.photo?.url}")

        (mStreamController as ViewerController).leaveCall(LiveStreamChannelLeaveType.STREAM_SWITCH)

        internalDeclineCall()
        goIntoConnectingMode()
        internalSwitchStream(currentChannel, nextChannel)
    }

    /**
     * Unlike a plain join, any network failure during a switch records the error and closes the
     * screen, because switchStream has already left the old channel.
     */
    private fun internalSwitchStream(currentChannel: String, nextChannel: String) {
        VideoChatCallManager.getInstance().switchStream(currentChannel, nextChannel, object : ResponseListener {

            override fun onSuccess(response: JSONObject) {
                onJoinRequestResponse(response, true)
            }

            override fun onConnectionFailed() {
                VideoChatConfigurationManager.getInstance().getExceptionLogger()
                    .recordException(Exception("Connection failed during switch stream request"))
                finish()
            }

            override fun onExceptionOccurred(e: Exception) {
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e)
                finish()
            }
        })
    }

    /**
     * For a host, the server is told which viewer was answered and on which video channel;
     * otherUserId is omitted if the handshake has no signaling name. The handshake manager then
     * accepts the call, if one exists.
     */
    fun internalAcceptCall(videoChannelName: String) {
        if (mStreamerRole == LiveStreamRole.BROADCASTER) {
            val variables = HashMap<String, String>()
            directCallHandshakeManager?.viewModel?.matchSignalingUsername?.let {
                variables["otherUserId"] = it
            }
            variables["callChannelName"] = videoChannelName

            internalSendServerEvent(ServerEvent.HOST_ANSWERED_VIEWER, variables)
        }

        directCallHandshakeManager?.acceptCall()
    }

    /**
     * With nothing scheduled this only resets both fields to null.
     */
    private fun clearLeaveChannelJob() {
        leaveChannelOnBackgroundedJob?.cancel()
        leaveChannelOnBackgroundedJob = null
        leaveChannelTimer?.cancel()
        leaveChannelTimer = null
    }

    /**
     * Schedules a finish 15 s after the viewer leaves the foreground, replacing any earlier
     * schedule. The task runs on the timer's own thread and checks the guard and
     * EngineConfig.isCurrentlyWatchingAChannel again when it fires, and does nothing if a finish
     * has started or that flag is true.
     */
    private fun leaveChannelIfBackgroundedForALongTime() {
        println("Switch stream debug backgrounded")
        if (isFinishCalledBefore) {
            return
        }

        if (!isLeaveChannelOnBackgroundActive) {
            return
        }

        clearLeaveChannelJob()
        // A non-daemon timer thread, which clearLeaveChannelJob cancels.
        val timer = Timer("LeaveChannelOnBackgrounded", false)
        leaveChannelTimer = timer
        val leaveChannelOnBackgroundedJob = object : TimerTask() {

            override fun run() {
                if (!isFinishCalledBefore && !EngineConfig.isCurrentlyWatchingAChannel) {
                    internalFinishStream()
                }
            }
        }
        timer.schedule(leaveChannelOnBackgroundedJob, BACKGROUND_WAIT_DURATION)
        this.leaveChannelOnBackgroundedJob = leaveChannelOnBackgroundedJob
    }

    /**
     * Entry point for ending a session from any thread. It clears the background timer and moves
     * the work to the main thread through a coroutine, so callers such as the timer task need not
     * run on the UI thread.
     */
    fun internalFinishStream(leavingForDirectCall: Boolean = false, type: LiveStreamChannelLeaveType? = null, onFinish: (() -> Unit)? = null) {
        clearLeaveChannelJob()
        println("Switch stream debug: leave call $type")
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                doInternalFinishStream(leavingForDirectCall, type, onFinish)
            }
        }
    }

    /**
     * Runs at most once per session because of isFinishCalledBefore, which is set before locking
     * so a second call returns at once. Holding the lock, it stores the finish callback and the
     * direct-call flag, declines any direct call unless leaving for one, and leaves through the
     * server. With no channel, on lock timeout or on any exception, it leaves forcefully and
     * finishes.
     */
    fun doInternalFinishStream(leavingForDirectCall: Boolean = false, type: LiveStreamChannelLeaveType? = null, onFinish: (() -> Unit)? = null) {
        if (isFinishCalledBefore) {
            return
        }

        isFinishCalledBefore = true

        try {
            // Waits at most FINISH_STREAM_WAIT_DURATION (3000 ms). The lock is reentrant, so a
            // call from a thread that already holds it succeeds at once.
            if (leaveChannelLock.tryLock(FINISH_STREAM_WAIT_DURATION, TimeUnit.MILLISECONDS)) {
                switchChannelHandler.removeCallbacksAndMessages(null)
                this.onFinishCallback = onFinish
                this.leavingForDirectCall = leavingForDirectCall

                handleDirectCallOnFinish(leavingForDirectCall)
                goIntoPreConnectingMode()

                if (mChannelName == null) {
                    println("DebugDirect: forcefully leave stream as mChannelName is null")
                    forcefullyLeaveStream()
                } else {
                    leaveStream(type)
                }
            } else {
                println("DebugDirect: forcefully leave stream as lock cannot be acquired")
                forcefullyLeaveStream()
            }
        } catch (e: Exception) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e)
            println("DebugDirect: forcefully leave stream as $e")
            forcefullyLeaveStream()
        } finally {
            // Unlocks only if this thread got the lock, because a timed-out tryLock leaves nothing
            // to release.
            if (leaveChannelLock.isHeldByCurrentThread) leaveChannelLock.unlock()
        }
    }

    private fun handleDirectCallOnFinish(leavingForDirectCall: Boolean) {
        if (!leavingForDirectCall) {
            internalDeclineCall()
        }
    }

    /**
     * Clears the ongoing flag and shows the cancelled notification before the manager declines.
     * With no manager, the notification still receives isCaller false and a null view model.
     */
    fun internalDeclineCall() {
        hasAnOngoingDirectCall = false
        showDirectCallCancelledNotification(directCallHandshakeManager?.isCaller == true, directCallHandshakeManager?.viewModel)
        directCallHandshakeManager?.declineCall()
    }

    /**
     * Calls the host directly. mBroadcasterUserId must be set and numeric, because it is converted
     * with toInt. The ongoing flag stays set when the server moves to a caller handshake, reports
     * a waiting call or asks for the VIP dialog, and every other outcome clears it.
     */
    fun internalDirectCallToHost() {
        hasAnOngoingDirectCall = true

        VideoChatCallManager.getInstance().sendInitiateCallRequest(mBroadcasterUserId!!.toInt(), CallTriggeredFromType.LIVESTREAM, object : InitiateCallResponseListener {

            override fun onSuccess(response: JSONObject) {
                hasAnOngoingDirectCall = false
            }

            override fun onShowVipDialog(response: JSONObject) {

            }

            override fun onConnectionFailed() {
                sendUnexpectedError(UnexpectedError.DIRECT_CALL_IN_STREAM_HTTP_CONNECTION_ERROR)
                hasAnOngoingDirectCall = false
                showConnectionError()
            }

            override fun onExceptionOccurred(e: Exception) {
                sendUnexpectedError(UnexpectedError.DIRECT_CALL_IN_STREAM_HTTP_CLIENT_EXCEPTION)
                hasAnOngoingDirectCall = false
                showConnectionError()
            }

            // The handshake manager now owns the call, and its listener clears the flag on cancel,
            // timeout, internal decline or failure.
            override fun onStartCallerActivity(callerInfo: VideoChatDirectCallerInfo) {
                directCallHandshakeManager = DirectCallHandshakeManager(callerInfo, null, directCallHandshakeListener)
            }

            // Another call is already waiting, so checkCall may set up a callee handshake instead.
            override fun onHasWaitingCall(response: JSONObject) {
                checkCall()
            }

            override fun onHealthCheckFailed() {
                showHealthCheckError()
                sendUnexpectedError(UnexpectedError.DIRECT_CALL_IN_STREAM_CHECK_HEALTH_ERROR)
                hasAnOngoingDirectCall = false
            }

            override fun onShowGreenListPreventionDialog(dialogData: JSONObject) {
                hasAnOngoingDirectCall = false
            }

            override fun onShowWhitelistedCandidateDialog(dialogData: JSONObject) {
                hasAnOngoingDirectCall = false
            }

            override fun onShowUnavailableDialog(response: JSONObject) {
                hasAnOngoingDirectCall = false
                response.optString("flash", "").let {
                    if (it.isNotEmpty()) {
                        showNotification(response.optString("flash", ""))
                    }
                }
            }

            override fun onShowVerifyEmailDialog(dialogData: JSONObject) {
                hasAnOngoingDirectCall = false
            }

            override fun onShowCoinDialog(response: JSONObject) {
                hasAnOngoingDirectCall = false
                onDirectCallNotEnoughCoin(response)
            }

            override fun onShowBehaviorWarningDialog(behaviorWarningDialogData: BehaviorWarningDialogData, dialogListener: DialogListener?) {
                hasAnOngoingDirectCall = false
            }
        })
    }

    /**
     * Adds the channel and host ids to the report when they are known.
     */
    private fun sendUnexpectedError(errorType: UnexpectedError) {
        val variables = HashMap<String, String>()
        mChannelName?.let {
            variables["channelName"] = it
        }
        mBroadcasterUserId?.let {
            variables["hostUserId"] = it
        }
        VideoChatCallManager.getInstance().sendUnexpectedError(errorType, variables)
    }

    /**
     * Leaves the messaging channel and has the subclass clear its chat, without touching the RTC
     * call.
     */
    private fun destroyStream() {
        mChannelName?.let {
            RtmChannelManager.leaveChannel(it)
        }
        onStreamMessagingCleared()
    }

    fun setActiveCameraMicrophoneSettings(streamActiveCamMicSettings: CameraMicrophoneSettingsFlow) {
        activeCameraMicrophoneSettings = streamActiveCamMicSettings
    }

    fun getActiveCameraMicrophoneSettings() = activeCameraMicrophoneSettings

    /**
     * Creates the shared engine with the common event handler. On failure the shared instance is
     * destroyed, the activity finishes and null is returned, which makes createNewStream stop
     * before building a controller.
     */
    fun initializeRtcEngine(): RtcEngine? {
        mRtcEngine = RtcEngineInstance.create(applicationContext, mHandler)
        if (mRtcEngine == null) {
            RtcEngineInstance.destroy()
            finish()
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(Exception("Rtc engine creation has failed"))
        }
        return mRtcEngine
    }

    /**
     * The controller is registered as a lifecycle observer, so it receives the activity's
     * lifecycle events.
     */
    private fun createNewStream() {
        initializeRtcEngine() ?: return
        initializeStreamController()
        lifecycle.addObserver(mStreamController)
    }

    /**
     * Only clears the controller and drops this activity's reference; the shared RtcEngineInstance
     * is not destroyed here.
     */
    private fun destroyRtcEngineIfNotNeeded() {
        mStreamController.clear()
        mRtcEngine = null
    }

    /**
     * Builds the controller for the role. The !! dereferences need the broadcaster id, the user id
     * and the engine, which onCreate and createNewStream set before this runs.
     */
    private fun initializeStreamController() {
        val builder = this.getBuilder().withActivity(this).withBroadcasterUserId(mBroadcasterUserId!!).withUserId(mUserId!!).withEventHandler(mHandler).withRtcEngine(this.mRtcEngine!!).withStreamConfig(mStreamConfig)

        if (mStreamerRole == LiveStreamRole.BROADCASTER) {
            builder.withStreamControllerListener(object : StreamControllerListener {

                // When the broadcaster's stream ends, the user is marked out of the stream,
                // messaging is left and the pending finish callback, such as the direct-call
                // start, runs once. The ending screen follows after 500 ms when leaving for a
                // direct call, or 1 ms otherwise, and only if a summary was decoded.
                override fun onStreamEnded(stats: IRtcEngineEventHandler.RtcStats?) {
                    VideoChatConfigurationManager.getInstance().setUserInLiveStream(false)
                    mChannelName?.let {
                        RtmChannelManager.leaveChannel(it)
                    }

                    onFinishCallback?.invoke()
                    onFinishCallback = null
                    Handler(Looper.getMainLooper()).postDelayed({
                        mStreamSummary?.let {
                            showEndingScreen(it)
                        }
                    }, if (leavingForDirectCall) 500 else 1)
                }

                // On an engine error for a host, the server is told the channel was left without
                // waiting for a reply, then the engine is destroyed and the screen finishes.
                override fun onErrorOccurred() {
                    VideoChatConfigurationManager.getInstance().setUserInLiveStream(false)
                    mChannelName?.let {
                        leaveChannelRequest(it)
                    }
                    RtcEngineInstance.destroy()
                    finish()
                }

                override fun onAgoraConnectionEstablished() {
                    onConnected()
                }

                override fun onSurfaceReady(surfaceView: SurfaceView) {
                    this@BaseLiveStreamActivity.onSurfaceReady(surfaceView)
                }

                override fun onVideoReady(audioVideoState: StreamAudioVideoState) {
                    this@BaseLiveStreamActivity.onVideoReady(audioVideoState)
                }

                override fun onVideoStopped(audioVideoState: StreamAudioVideoState) {
                    this@BaseLiveStreamActivity.onVideoStopped(audioVideoState)
                }

                override fun onAudioReady(audioVideoState: StreamAudioVideoState) {
                    this@BaseLiveStreamActivity.onAudioReady(audioVideoState)
                }

                override fun onAudioStopped(audioVideoState: StreamAudioVideoState) {
                    this@BaseLiveStreamActivity.onAudioStopped(audioVideoState)
                }

                override fun onAgoraConnectionFailed() {
                    println("Switch stream debug connection failed")
                    internalFinishStream(false, LiveStreamChannelLeaveType.STREAM_ENDED)
                }

                override fun onAgoraReconnecting() {
                    onReconnecting()
                }

                override fun onPreviewModeReady() {
                    goIntoPreviewMode()
                }

                override fun onEvent(event: ServerEvent, variables: HashMap<String, String>?, response: ResponseListener?) {
                    internalSendServerEvent(event, variables, response)
                }

                // The start time is recorded only while it is unset (0 or less), so a later call
                // keeps the first value.
                override fun onStreamStarted() {
                    VideoChatConfigurationManager.getInstance().setUserInLiveStream(true)
                    if (streamInfo.startTimeTS <= 0) {
                        streamInfo.startTimeTS = System.currentTimeMillis()
                    }
                    goIntoLiveStream()
                }

                // A failed ping ends the host's stream, while the viewer listener below only logs
                // it.
                override fun onPingFailed() {
                    println("Switch stream debug ping failed")
                    internalFinishStream()
                }

                override fun onLocalVideoStarted() {
                    println("onLocalVideoStarted")
                }

                override fun onNetworkQuality(localQuality: Int, lastMileQuality: Int, remoteQuality: Int) {
                    this@BaseLiveStreamActivity.onNetworkQuality(localQuality, lastMileQuality, remoteQuality)
                }
            })
        } else {
            // The viewer builder also receives the referrer id, when present, and whether the user
            // is a guest.
            val viewerBuilder = builder as ViewerController.Builder
            mReferrerId?.let { viewerBuilder.withReferrerId(it) }
            viewerBuilder.withIsGuestUser(isGuestUser())
            builder.withStreamControllerListener(object : StreamControllerListener {

                override fun onStreamStarted() {
                    VideoChatConfigurationManager.getInstance().setUserInLiveStream(true)
                    goIntoLiveStream()
                }

                // A kick clears the stream status and leaves the call but keeps the activity open
                // (finishActivity is false). It then declines any direct call and lets the
                // subclass react.
                override fun onKicked() {
                    clearStreamStatus()
                    this@BaseLiveStreamActivity.forcefullyLeaveStream(false)
                    internalDeclineCall()
                    onUserKicked()
                }

                // The finish callback is posted to the main looper, so it runs after finish() has
                // already been called here.
                override fun onViewerLeftChannel() {
                    clearStreamStatus()
                    Handler(Looper.getMainLooper()).post {
                        onFinishCallback?.invoke()
                        onFinishCallback = null
                    }
                    finish()
                }

                // The ending screen call is moved to the UI thread with runOnUiThread.
                override fun onStreamEnded(leavingForDirectCall: Boolean) {
                    clearStreamStatus()
                    runOnUiThread {
                        showViewerEndingScreen(leavingForDirectCall)
                    }
                }

                override fun onViewerSwitchedChannel() {

                }

                override fun onSurfaceReady(surfaceView: SurfaceView) {
                    this@BaseLiveStreamActivity.onSurfaceReady(surfaceView)
                }

                override fun onVideoReady(audioVideoState: StreamAudioVideoState) {
                    this@BaseLiveStreamActivity.onVideoReady(audioVideoState)
                }

                override fun onVideoStopped(audioVideoState: StreamAudioVideoState) {
                    this@BaseLiveStreamActivity.onVideoStopped(audioVideoState)
                }

                override fun onAudioReady(audioVideoState: StreamAudioVideoState) {
                    this@BaseLiveStreamActivity.onAudioReady(audioVideoState)
                }

                override fun onAudioStopped(audioVideoState: StreamAudioVideoState) {
                    this@BaseLiveStreamActivity.onAudioStopped(audioVideoState)
                }

                override fun onErrorOccurred() {
                    clearStreamStatus()
                    RtcEngineInstance.destroy()
                    finish()
                }

                override fun onAgoraConnectionFailed() {
                    println("Switch stream debug agora connection failed")
                    internalFinishStream(false, LiveStreamChannelLeaveType.STREAM_ENDED)
                }

                override fun onStreamFrozen() {
                    onRemoteStreamFrozen()
                }

                // For a viewer, reconnecting is shown the same way as a frozen remote stream.
                override fun onAgoraReconnecting() {
                    onRemoteStreamFrozen()
                }

                override fun onNetworkQuality(localQuality: Int, lastMileQuality: Int, remoteQuality: Int) {}

                override fun onPingFailed() {
                    println("Switch stream debug ping failed")
                }

                override fun onEvent(event: ServerEvent, variables: HashMap<String, String>?, response: ResponseListener?) {
                    internalSendServerEvent(event, variables, response)
                }
            })
        }

        mStreamController = builder.build()
    }

    /**
     * While the activity is at least STARTED, each non-null configuration from the settings flow
     * updates the can-turn-off camera and microphone flags. The flow is read when the block
     * starts, so replacing activeCameraMicrophoneSettings takes effect for collection only from
     * the next restart. The same scope is then passed to the observeCameraMicrophoneConfig
     * overload.
     */
    private fun observeCameraMicrophoneConfig() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                activeCameraMicrophoneSettings.configurationFlow.collect { config ->
                    config?.let { setActiveCameraMicrophoneSettings(it) }
                }
            }
        }
        observeCameraMicrophoneConfig(lifecycleScope)
    }

    /**
     * Applies the per-channel setup from a response. Initial system messages go to the chat in
     * order, eventMessageConfig fills mPredefinedMessages, and streamConfig replaces the config
     * here and in the controller. cameraMicrophoneConfig is pushed into the settings flow, where
     * the observer picks it up.
     */
    private fun setInitialChannelConfiguration(response: JSONObject) {
        val initialSystemMessages = response.optJSONArray("initialSystemMessages")
        initialSystemMessages?.let { messages ->
            val length = messages.length()
            var i = 0
            while (i <= length) {
                val messageJson = messages.optJSONObject(i)

                messageJson?.let { json ->
                    val jsonString = json.toString()
                    addSystemMessage(jsonString.decodeFromJsonString<LiveStreamChannelMessageItem>())
                }
                i++
            }
        }

        val messageConfig = response.optJSONObject("eventMessageConfig")
        messageConfig?.let {
            val keys = it.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = it.optString(key)
                mPredefinedMessages[key] = value
            }
        }

        // The decoded config replaces any config from the launch intent, and the controller
        // receives the same object.
        val streamConfigJson = response.optJSONObject("streamConfig")
        streamConfigJson?.let { config ->
            val json = config.toString()
            mStreamConfig = json.decodeFromJsonString<LiveStreamConfig?>()
            mStreamController.streamConfig = mStreamConfig
        }

        // A missing cameraMicrophoneConfig leaves the current settings as they are.
        val camMicConfig = response.optJSONObject("cameraMicrophoneConfig")
        camMicConfig?.let { config ->
            val json = config.toString()
            activeCameraMicrophoneSettings.setConfiguration(json.decodeFromJsonString<CameraMicrophoneConfig>())
        }
    }

    /**
     * Copies only the two can-turn-off flags out of a full configuration.
     */
    private fun setActiveCameraMicrophoneSettings(config: CameraMicrophoneConfig) {
        activeCameraMicrophoneSettings.setCanTurnOffMicrophoneConfiguration(config.canTurnOffMicrophone)
        activeCameraMicrophoneSettings.setCanTurnOffCameraConfiguration(config.canTurnOffCamera)
    }

    private fun addSystemMessage(message: LiveStreamChannelMessageItem) {
        onNewMessageAdded(message)
    }

    /**
     * Needs the controller to exist, so it is valid only after createNewStream has succeeded.
     */
    fun getStreamAudioVideoState(): StreamAudioVideoState? {
        return mStreamController.getAudioVideoState()
    }

    /**
     * Both getters return null when no stream config has been set yet.
     */
    fun getBubbleGift(): BubbleGift? {
        return mStreamConfig?.bubbleGift
    }

    fun getCallOnboardingConfig(): CallOnboardingConfig? {
        return mStreamConfig?.callOnboardingConfig
    }
}
