/*
 * Abstract base that drives one Agora RTC engine through a live-stream channel: it configures the
 * engine on ON_CREATE, joins and leaves channels, retries failed joins, and sends periodic ping
 * events to the server while joined. Lifecycle events arrive through onStateChanged, and RTC
 * callbacks arrive through the EventHandler methods once onCreate registers this object with
 * eventHandler. activeChannelCounter, guarded by activeChannelCounterObject, acts as a 0/1 joined
 * flag: a join while joined first leaves, and a leave while not joined does nothing. A successful
 * join starts the ping timer, and leaveCall, onPause and clear stop it. Subclasses supply the
 * audio/video state, the ping parameters and whether to ping on pause.
 */
package tr.com.pelmelin.videochat.livestream.streamcontrollers

import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine

import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

import tr.com.pelmelin.videochat.VideoChatConfigurationManager
import tr.com.pelmelin.videochat.livestream.enumerations.LiveStreamChannelLeaveType
import tr.com.pelmelin.videochat.livestream.events.ServerEvent
import tr.com.pelmelin.videochat.livestream.pojos.LiveStreamConfig
import tr.com.pelmelin.videochat.livestream.pojos.StreamAudioVideoState
import tr.com.pelmelin.videochat.livestream.rtc.AgoraEventHandler
import tr.com.pelmelin.videochat.livestream.rtc.EngineConfig
import tr.com.pelmelin.videochat.livestream.rtc.EventHandler
import tr.com.pelmelin.videochat.networklisteners.ResponseListener

abstract class StreamController(
    var rtcEngine: RtcEngine?,
    var broadcasterUserId: String,
    val userId: String,
    var streamConfig: LiveStreamConfig?,
    var activity: AppCompatActivity?,
    val eventHandler: AgoraEventHandler,
    val streamControllerListener: StreamControllerListener
) : LifecycleEventObserver, EventHandler {

    /**
     * Set by leaveCall only when a leave actually happens; it is null when leaveCall is called
     * without a type.
     */
    var leaveChannelType : LiveStreamChannelLeaveType? = null
    /**
     * Filled by requestSafeHandler; clearHandlers drops every pending callback on these handlers
     * and empties the list.
     */
    private val safeHandlers = ArrayList<Handler>()
    /**
     * Checked on every sendPing call, so setting it to false turns timer ticks into no-ops without
     * cancelling the timer.
     */
    var shouldSendPing = true
    private var pingTimer: Timer? = null
    private var pingTask: TimerTask? = null
    abstract fun getAudioVideoState(): StreamAudioVideoState

    @Volatile
    var isCleared = false


    /**
     * Holds only 0 or 1, and is written only while holding activeChannelCounterObject.
     */
    @Volatile
    var activeChannelCounter: Int = 0
    private val activeChannelCounterObject = Any()

    var channelName : String? = null

    /**
     * Passed unchanged to onEvent with each ping; subclasses override it to add request fields.
     */
    open val pingParameters: HashMap<String, String>?
        get() = null

    /**
     * Nulling pingTask matters, because startPing creates a new timer only when pingTask is null.
     */
    private fun clearPingTimer() {
        pingTask?.cancel()
        pingTask = null

        pingTimer?.cancel()
        pingTimer = null
    }

    /**
     * Passing null to removeCallbacksAndMessages removes all pending runnables and messages, not
     * just those for one token.
     */
    @Synchronized
    private fun clearHandlers(){
        val iterator = safeHandlers.iterator()

        while (iterator.hasNext()){
            val currentItem = iterator.next()
            currentItem.removeCallbacksAndMessages(null)

            iterator.remove()
        }
    }

    /**
     * Assigns 0 rather than subtracting, so repeated calls cannot push the flag below zero.
     */
    private fun decrementActiveChannelCounter(){
        synchronized(activeChannelCounterObject){
            activeChannelCounter = 0
        }
    }

    private fun incrementActiveChannelCounter(){
        synchronized(activeChannelCounterObject){
            activeChannelCounter = 1
        }
    }

    /**
     * broadcasterUserId is updated before joining, but channelName is assigned only after
     * joinChannel returns, including any nested leave or retry.
     */
    open fun initializeStream(broadcasterUserId: String, channelName: String, channelToken: String){
        // set up stream
        this@StreamController.broadcasterUserId = broadcasterUserId
        joinChannel(channelName, channelToken)
        this.channelName = channelName
    }

    /**
     * Example: joined to "A", joinChannel("B") resets the retry count, sees the flag at 1 and
     * calls leaveCurrentAndJoinNewChannel; leaveCall sets the flag to 0, so the nested call sets
     * it to 1 and reaches the engine. The monitor is reentrant, so this nested locking does not
     * deadlock.
     */
    open fun joinChannel(channelName: String, channelToken: String) {
        synchronized(activeChannelCounterObject) {
            // a new channel starts with a fresh retry budget
            if (lastChannelName != channelName) {
                lastChannelRetryCount = 0
            }
            lastChannelName = channelName
            lastChannelToken = channelToken

            if(activeChannelCounter == 1){
                System.out.println("Switch stream debug: join channel failed as there seems to be an active channel")

                leaveCurrentAndJoinNewChannel(channelName, channelToken)
                return
            }
            incrementActiveChannelCounter()
        }


        // toInt throws NumberFormatException if userId is not numeric, and the empty string is
        // passed as the optional info argument.
        val result = rtcEngine?.joinChannel(channelToken, channelName, "", this.userId.toInt())

        // A null result, which happens when rtcEngine is null, also counts as a failure and
        // triggers a rejoin.
        if(result != 0){
            VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(Exception("RTC Join Failed: $result"))

            rejoinLastChannel()
        }

        System.out.println("Switch stream debug: Join channel result $channelName : $result")
    }

    private var lastChannelName : String? = null
    /**
     * Always assigned in joinChannel before lastChannelName becomes non-null, so rejoinLastChannel
     * never reads it uninitialised.
     */
    private lateinit var lastChannelToken: String
    /**
     * Only a different channel name resets this, so retries on the same channel add up across
     * successive joins.
     */
    private var lastChannelRetryCount = 0

    /**
     * Only reached with the flag at 1, so leaveCall succeeds and the following joinChannel sees 0.
     */
    private fun leaveCurrentAndJoinNewChannel(channelName: String, channelToken: String){
        leaveCall(LiveStreamChannelLeaveType.STREAM_SWITCH)
        joinChannel(channelName, channelToken)
    }

    private fun rejoinLastChannel(){
        System.out.println("Switch stream debug: rejoining due to an error $lastChannelName")

        // Trace on repeated failure of one channel: the count goes 0→1→2→3→4 across four rejoins,
        // and the fifth failure sees 4 > 3 and reports onErrorOccurred instead.
        if(lastChannelRetryCount > 3){
            this.streamControllerListener.onErrorOccurred()
            return
        }

        lastChannelName?.let {
            lastChannelRetryCount += 1
            leaveCall(LiveStreamChannelLeaveType.STREAM_SWITCH)
            joinChannel(it, lastChannelToken)
        }
    }

    /**
     * Stops pinging even when no channel is active. Returns false without touching the engine or
     * leaveChannelType when the flag is already 0.
     */
    open fun leaveCall(leaveType: LiveStreamChannelLeaveType? = null): Boolean{
        stopPing()

        synchronized(activeChannelCounterObject) {
            if(activeChannelCounter == 0){
                System.out.println("Switch stream debug: leave channel failed as there seems to be no active channels")

                return false
            }
            decrementActiveChannelCounter()
        }

        leaveChannelType = leaveType
        val result = rtcEngine?.leaveChannel()

        System.out.println("AgoraEventHandler: leave channel function returns $result")

        rtcEngine?.stopPreview()

        System.out.println("Switch stream debug: Leave channel called with result $result")

        return true
    }

    /**
     * Calls the engine directly, so the joined flag, retry bookkeeping and channelName are all
     * left unchanged.
     */
    open fun switchChannel(channelName: String, channelToken: String) {
        rtcEngine?.leaveChannel()
        rtcEngine?.joinChannel(channelToken, channelName, "", this.userId.toInt())
    }

    open fun onDestroy() {
        clear()
    }

    open fun onResume() {
        rtcEngine?.enableVideo()
    }

    /**
     * Registration with eventHandler must happen here for onJoinChannelSuccess and onError to
     * reach this controller.
     */
    open fun onCreate() {
        // add agora handler events
        eventHandler.addHandler(this)

        val audioProfileResult = rtcEngine?.setAudioProfile(4, 3)

        // rtc settings
         rtcEngine?.apply {
            System.out.println("RTCEngineResults-enableVideoResult $audioProfileResult")

            val channelMode = setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
            System.out.println("RTCEngineResults-enableVideoResult $channelMode")

            val enableAudioResult = enableAudio()
            System.out.println("RTCEngineResults-enableAudioResult $enableAudioResult")

            val enableVideoResult = enableVideo()
            System.out.println("RTCEngineResults-enableVideoResult $enableVideoResult")
        }
    }

    open fun onStart() {
    }

    open fun onStop() {
    }

    /**
     * Sends one last ping if the subclass asks for it, then cancels the timer; onResume does not
     * restart pinging, which resumes only on the next onJoinChannelSuccess.
     */
    open fun onPause() {
        if(shouldSendPingOnStop()) {
            sendPing()
        }
        stopPing()
    }

    abstract fun shouldSendPingOnStop(): Boolean

    /**
     * Any exception from removeHandler is swallowed, and rtcEngine then stays set because the
     * assignment is skipped. Handlers are cleared last, after the engine link is cut.
     */
    open fun clear() {
        System.out.println("DebugDirect: clearing stream controller ")

        stopPing()
        activity = null
        eventHandler.removeHandler(this)

        try {
            rtcEngine?.removeHandler(eventHandler)
            rtcEngine = null
        } catch (exception: Exception){

        }

        clearHandlers()
    }

    /**
     * Handlers obtained here are purged by clear, so work posted through them cannot run after the
     * controller is destroyed.
     */
    fun requestSafeHandler(looper: Looper) : Handler{
        val handler = Handler(looper)
        safeHandlers.add(handler)

        return handler
    }

    /**
     * Lifecycle.Event.ON_ANY and any other unmatched event fall through to the empty branch.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> this.onCreate()
            Lifecycle.Event.ON_START -> this.onStart()
            Lifecycle.Event.ON_RESUME -> this.onResume()
            Lifecycle.Event.ON_PAUSE -> this.onPause()
            Lifecycle.Event.ON_STOP -> this.onStop()
            Lifecycle.Event.ON_DESTROY -> this.onDestroy()
            else -> {
            }
        }
    }

    override fun onRemoteVideoStats(stats: IRtcEngineEventHandler.RemoteVideoStats) {
    }

    override fun onConnectionStateChanged(state: Int, reason: Int) {
    }

    override fun onFirstLocalVideoFrame() {
    }

    override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {
    }

    /**
     * This is where pinging starts; joinChannel itself never starts it.
     */
    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        startPing()
    }

    override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
        System.out.println("DebugDirect: Stream on remote video state changed")
    }

    override fun onUserOffline(uid: Int, reason: Int) {
    }

    override fun onUserJoined(uid: Int, elapsed: Int) {
    }

    override fun onRemoteAudioStats(stats: IRtcEngineEventHandler.RemoteAudioStats) {
    }

    override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
    }

    override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
    }

    /**
     * Code 17 is logged and retried through rejoinLastChannel, so it counts against the same retry
     * cap. Every other code is logged and forwarded to onErrorOccurred.
     */
    override fun onError(errorCode: Int) {
        if(errorCode == 17){
            rejoinLastChannel()
            VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(Exception("Join channel rejected, most likely because the user is already in the channel, no issue"))

            return
        }
        VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(Exception("An unhandled agora error occurred during livestream: $errorCode"))

        this.streamControllerListener.onErrorOccurred()
    }

    /**
     * Sends one ping at once, then schedules more at a fixed rate, falling back to 5000 ms when
     * the config or its interval is null. Example: with pingIntervalMs 10000, the next ping fires
     * 10 s later and then every 10 s. A repeat call while a timer exists sends one extra ping and
     * does not add a second timer.
     */
    fun startPing() {
        EngineConfig.isCurrentlyWatchingAChannel = true

        sendPing()

        if(pingTask == null){
            pingTimer = Timer()
            // run executes on the Timer's background thread, so sendPing and the listener callback
            // are not on the main thread.
            pingTask = object : TimerTask(){
                override fun run() {
                    sendPing()
                }
            }

            val delay = streamConfig?.pingIntervalMs ?: 5000L
            pingTimer?.scheduleAtFixedRate(pingTask, delay, delay)
        }
    }

    fun stopPing() {
        // This global flag is cleared here but not when a failed ping response cancels the timer.
        EngineConfig.isCurrentlyWatchingAChannel = false
        clearPingTimer()
    }

    fun sendPing() {
        if(!shouldSendPing){
            return
        }

        System.out.println("sending ping...")
        val params : HashMap<String, String>? = pingParameters

        streamControllerListener.onEvent(
            ServerEvent.PING,
            params,
            object : ResponseListener {
                override fun onConnectionFailed() {
                    VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(Exception("Connection failed during ping request"))
                }

                override fun onExceptionOccurred(exception: Exception) {
                    VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(exception)
                }

                override fun onSuccess(response: JSONObject) {
                    // optBoolean returns false for a missing key, so a response without "success"
                    // also stops the timer and reports onPingFailed.
                    if (!response.optBoolean("success")) {
                        streamControllerListener.onPingFailed()
                        clearPingTimer()
                    }
                }
            })
    }

    /**
     * Collects constructor arguments for a concrete controller. Reading any lateinit field in
     * build before its with-method has been called throws UninitializedPropertyAccessException;
     * eventHandler defaults to a fresh AgoraEventHandler.
     */
    abstract class Builder {
        var streamConfig: LiveStreamConfig? = null
        var eventHandler : AgoraEventHandler =
            AgoraEventHandler()

        // user identifiers
        lateinit var userId: String
        var referrerId: String? = null
        var isGuestUser = false

        lateinit var broadcasterUserId : String
        lateinit var channelName : String
        lateinit var channelToken : String

        lateinit var rtcEngine: RtcEngine
        lateinit var streamControllerListener: StreamControllerListener

        lateinit var activity: AppCompatActivity

        fun withUserId(userId: String) : Builder{
            this.userId = userId
            return this
        }

        fun withBroadcasterUserId(broadcasterUserId: String) : Builder{
            this.broadcasterUserId = broadcasterUserId
            return this
        }

        fun withChannelName(channelName: String) : Builder{
            this.channelName = channelName
            return this
        }

        fun withChannelToken(channelToken: String) : Builder{
            this.channelToken = channelToken
            return this
        }

        fun withRtcEngine(rtcEngine: RtcEngine) : Builder{
            this.rtcEngine = rtcEngine
            return this
        }

        fun withStreamControllerListener(streamControllerListener: StreamControllerListener) : Builder{
            this.streamControllerListener = streamControllerListener
            return this
        }

        fun withActivity(activity: AppCompatActivity) : Builder{
            this.activity = activity
            return this
        }

        fun withStreamConfig(streamConfig : LiveStreamConfig?) : Builder{
            this.streamConfig = streamConfig
            return this
        }

        fun withEventHandler(eventHandler: AgoraEventHandler) : Builder{
            this.eventHandler = eventHandler
            return this
        }

        abstract fun build(): StreamController
    }
}
