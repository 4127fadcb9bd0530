/*
 * Drives the broadcaster side of a live stream on an Agora RtcEngine. The first onResume enters
 * preview, a successful join switches to streaming, and leaving ends the stream unless the leave
 * is for a premium conversion. Camera, microphone, front-camera and beauty-effect flags live in
 * the shared EngineConfig object rather than in the instance. Each toggle therefore flips a global
 * flag, calls the engine, then reports a fresh StreamAudioVideoState to the listener. Screenshots
 * come from a StreamReportController, created in onCreate only when a stream config exists, and
 * clear restores the global defaults once.
 */
package tr.com.pelmelin.videochat.livestream.streamcontrollers

import android.os.Looper
import android.view.SurfaceView

import androidx.appcompat.app.AppCompatActivity

import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.video.VideoCanvas
import io.agora.rtc2.video.VideoEncoderConfiguration
import io.agora.rtm.jni.CONNECTION_STATE

import tr.com.pelmelin.videochat.livestream.enumerations.LiveStreamChannelLeaveType
import tr.com.pelmelin.videochat.livestream.enumerations.StreamerState
import tr.com.pelmelin.videochat.livestream.events.ServerEvent
import tr.com.pelmelin.videochat.livestream.pojos.LiveStreamConfig
import tr.com.pelmelin.videochat.livestream.pojos.StreamAudioVideoState
import tr.com.pelmelin.videochat.livestream.rtc.AgoraEventHandler
import tr.com.pelmelin.videochat.livestream.rtc.EngineConfig

@Suppress("MemberVisibilityCanBePrivate")
class HostController private constructor(
    rtcEngine: RtcEngine?,
    broadCasterUserId: String,
    userId: String,
    streamConfig: LiveStreamConfig?,
    activity: AppCompatActivity?,
    eventHandler: AgoraEventHandler,
    streamControllerListener: StreamControllerListener
) : StreamController(rtcEngine, broadCasterUserId, userId, streamConfig, activity, eventHandler, streamControllerListener) {

    /**
     * Set when leaving with CONVERT_TO_PREMIUM. It makes the next join success re-apply device
     * settings instead of announcing a new stream, and it hides disconnects during the switch. It
     * is reset after that join.
     */
    private var isConvertingToPremium = false
    /**
     * Stays false until the first onResume finishes, so only that first resume sets the client
     * role and enters preview.
     */
    private var isInitialized = false

    var streamerState: StreamerState = StreamerState.INITIALIZING
        private set

    private var streamReportController: StreamReportController? = null

    /**
     * Rebuilt from EngineConfig on every read, so each listener call reflects flags already
     * changed just before it.
     */
    private val streamAudioVideoState: StreamAudioVideoState
        get() = StreamAudioVideoState(EngineConfig.isCameraOn, EngineConfig.isMicrophoneOn)

    /**
     * After rejoining as premium, pushes the current microphone and camera flags back onto the
     * engine for the new channel.
     */
    private fun convertedToPremiumChannel() {
        streamControllerListener.onConvertedToPremium()
        setNewChannelDeviceConfigs()
    }

    /**
     * Unlike turnOffCamera, this disables the whole video module and detaches the local view. It
     * is used on any leave except a premium conversion.
     */
    private fun disableVideo() {
        EngineConfig.isCameraOn = false
        rtcEngine?.disableVideo()
        rtcEngine?.setupLocalVideo(null)
        streamReportController?.pauseScreenshotHandler()
        streamControllerListener.onVideoStopped(streamAudioVideoState)
    }

    private fun enableAudio() {
        EngineConfig.isMicrophoneOn = true
        val enableVideoResult = rtcEngine?.enableAudio()
        println("RTCEngineResults-enableVideoResult $enableVideoResult")
        streamControllerListener.onAudioReady(streamAudioVideoState)
    }

    /**
     * The camera flag is set before setupLocalVideo runs. Audio is also enabled here whenever the
     * engine exists.
     */
    private fun enableVideo() {
        EngineConfig.isCameraOn = true
        if (rtcEngine != null) {
            val enableVideoResult = rtcEngine!!.enableVideo()
            rtcEngine!!.enableAudio()
            println("RTCEngineResults-enableVideoResult $enableVideoResult")
        }
        setupLocalVideo()
        streamControllerListener.onVideoReady(streamAudioVideoState)
    }

    private fun initializeReportController(channelName: String) {
        streamReportController?.startObserving()
        streamReportController?.startScreenshotHandler(channelName)
    }

    private fun initializeChannel() {
        streamControllerListener.onStreamStarted()
    }

    private fun isUserInPreview(): Boolean {
        return streamerState == StreamerState.PREVIEW
    }

    private fun isUserStreaming(): Boolean {
        return streamerState == StreamerState.STREAMING
    }

    private fun sendHostEndedStreamEvent(stats: IRtcEngineEventHandler.RtcStats?) {
        val event = ServerEvent.HOST_ENDED_STREAM
        // When stats is null the value becomes "-1". Otherwise it is the total duration as text,
        // for example "125".
        val duration = HashMap<String, String>().apply {
            put("duration", "${stats?.totalDuration ?: -1}")
        }
        streamControllerListener.onEvent(event, duration)
    }

    private fun setNewChannelDeviceConfigs() {
        if (EngineConfig.isMicrophoneOn) {
            turnOnMicrophone()
        } else {
            turnOffMicrophone()
        }
        if (EngineConfig.isCameraOn) {
            turnOnCamera()
        } else {
            turnOffCamera()
        }
    }

    private fun setupLocalVideo() {
        val speakerPhoneResult = rtcEngine?.setDefaultAudioRoutetoSpeakerphone(true)
        println("RTCEngineResults - speakerPhoneResult: $speakerPhoneResult")
        val configuration = VideoEncoderConfiguration(
            VideoEncoderConfiguration.VD_1280x720,
            VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
            0,
            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
        )
        val setVideoEncoderResult = rtcEngine?.setVideoEncoderConfiguration(configuration)
        println("RTCEngineResults - setVideoEncoderResult: $setVideoEncoderResult")

        // Posted to the main looper so the SurfaceView is created and handed to the listener on
        // the UI thread.
        requestSafeHandler(Looper.getMainLooper()).post {
            val surfaceView = SurfaceView(activity!!)
            // Throws NumberFormatException if userId is not a decimal integer.
            val uid = userId.toInt()
            val velocityVideoCanvas = VideoCanvas(surfaceView, 1, uid)
            velocityVideoCanvas.mirrorMode = 1
            val setupLocalVideoResult = rtcEngine?.setupLocalVideo(velocityVideoCanvas)
            println("RTCEngineResults - setupLocalVideoResult: $setupLocalVideoResult")
            streamControllerListener.onSurfaceReady(surfaceView)
        }
    }

    /**
     * Stops capture without changing the EngineConfig flags, so onResume can restore exactly what
     * was on before.
     */
    private fun stopLocalStream() {
        rtcEngine?.enableLocalVideo(false)
        rtcEngine?.enableLocalAudio(false)
        if (isUserInPreview()) {
            rtcEngine?.stopPreview()
        }
    }

    private fun turnOffMicrophone() {
        EngineConfig.isMicrophoneOn = false
        rtcEngine?.enableLocalAudio(false)
        streamControllerListener.onAudioStopped(streamAudioVideoState)
    }

    private fun turnOnMicrophone() {
        EngineConfig.isMicrophoneOn = true
        rtcEngine?.enableLocalAudio(true)
        streamControllerListener.onAudioReady(streamAudioVideoState)
    }

    override fun getAudioVideoState(): StreamAudioVideoState {
        return streamAudioVideoState
    }

    /**
     * Guarded by isCleared so it runs once. It also resets the global front-camera and beauty
     * flags so the next controller starts from defaults. onLeaveChannel sets ENDED before calling
     * this, which stops leaveCall from running a second time.
     */
    override fun clear() {
        if (isCleared) {
            return
        }
        isCleared = true
        stopLocalStream()
        if (!EngineConfig.isFrontCamera) {
            EngineConfig.isFrontCamera = true
            rtcEngine?.switchCamera()
        }
        if (EngineConfig.isBeautyEffectsEnabled) {
            disableBeautyOptions()
        }
        streamReportController?.destroy()
        if (streamerState != StreamerState.ENDED) {
            leaveCall()
        }
        super.clear()
    }

    fun disableBeautyOptions() {
        EngineConfig.isBeautyEffectsEnabled = false
        rtcEngine?.setBeautyEffectOptions(false, EngineConfig.DEFAULT_BEAUTY_OPTIONS)
    }

    fun enableBeautyOptions() {
        EngineConfig.isBeautyEffectsEnabled = true
        rtcEngine?.setBeautyEffectOptions(true, EngineConfig.DEFAULT_BEAUTY_OPTIONS)
    }

    /**
     * Sent with each ping so the server learns the host's current microphone and camera state.
     */
    override val pingParameters: HashMap<String, String>? get() {
        return HashMap<String, String>().apply {
            put("isMicrophoneOn", "${isMicrophoneOn()}")
            put("isCameraOn", "${isCameraOn()}")
        }
    }

    /**
     * Preview is stopped before joining, because streaming uses the joined channel instead of the
     * local preview.
     */
    override fun joinChannel(channelName: String, channelToken: String) {
        rtcEngine?.stopPreview()
        super.joinChannel(channelName, channelToken)
    }

    /**
     * A premium conversion keeps video enabled, since the host rejoins right away. It only marks
     * the conversion so the join and connection callbacks can tell the difference.
     */
    override fun leaveCall(leaveType: LiveStreamChannelLeaveType?): Boolean {
        if (leaveType != LiveStreamChannelLeaveType.CONVERT_TO_PREMIUM) {
            disableVideo()
        } else {
            isConvertingToPremium = true
        }
        return super.leaveCall(leaveType)
    }

    /**
     * Disconnected or aborted states are not reported as failures while converting to premium,
     * because that leave is intended.
     */
    override fun onConnectionStateChanged(state: Int, reason: Int) {
        if (state == CONNECTION_STATE.CONNECTION_STATE_RECONNECTING.swigValue()) {
            streamControllerListener.onAgoraReconnecting()
        } else if (state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED.swigValue() || state == CONNECTION_STATE.CONNECTION_STATE_ABORTED.swigValue()) {
            if (!isConvertingToPremium) {
                streamControllerListener.onAgoraConnectionFailed()
            }
        } else if (state == CONNECTION_STATE.CONNECTION_STATE_CONNECTED.swigValue()) {
            streamControllerListener.onAgoraConnectionEstablished()
        }
    }

    /**
     * Order matters: the report controller must exist before enableVideo, and video and audio are
     * enabled before any camera switch. A saved back-camera choice is reapplied through
     * switchCamera, and beauty effects always start disabled.
     */
    override fun onCreate() {
        super.onCreate()
        streamReportController = streamConfig?.let { StreamReportController(rtcEngine, it) }
        enableVideo()
        enableAudio()
        if (!EngineConfig.isFrontCamera) {
            switchCamera()
        }
        if (EngineConfig.isBeautyEffectsEnabled) {
            disableBeautyOptions()
        }
    }

    /**
     * The state becomes STREAMING only after the listener hears about the new or converted
     * channel. turnOnCamera calls made from convertedToPremiumChannel therefore see the old state
     * and do not start screenshots; initializeReportController starts them afterwards.
     */
    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        streamControllerListener.onEvent(ServerEvent.HOST_CREATED_STREAM, null)
        if (!isConvertingToPremium) {
            initializeChannel()
        } else {
            convertedToPremiumChannel()
        }
        streamerState = StreamerState.STREAMING
        isConvertingToPremium = false
        channel?.let { initializeReportController(channel) }
        super.onJoinChannelSuccess(channel, uid, elapsed)
    }

    /**
     * For a premium conversion, nothing is torn down. Otherwise the state is set to ENDED before
     * clear, and the end event carries the stats duration.
     */
    override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {
        super.onLeaveChannel(stats)
        if (leaveChannelType == LiveStreamChannelLeaveType.CONVERT_TO_PREMIUM) {
            streamControllerListener.onLeftForPremiumConversion()
        } else {
            streamerState = StreamerState.ENDED
            clear()
            sendHostEndedStreamEvent(stats)
            streamControllerListener.onStreamEnded(stats)
        }
    }

    /**
     * Only stops capture in preview or streaming, so a pause during initialization or after the
     * end does nothing.
     */
    override fun onPause() {
        super.onPause()
        if (isUserStreaming() || isUserInPreview()) {
            stopLocalStream()
            streamReportController?.pauseScreenshotHandler()
        }
    }

    /**
     * On the first call the state becomes PREVIEW, which then falls into the preview block below
     * and starts the preview in the same call. Later resumes while STREAMING re-enable only the
     * devices whose flags are on, and restart the ping.
     */
    override fun onResume() {
        super.onResume()
        if (!isInitialized) {
            val clientRoleResult = rtcEngine?.setClientRole(1)
            println("RTCEngineResults-clientRoleResult $clientRoleResult")
            streamerState = StreamerState.PREVIEW
            streamControllerListener.onPreviewModeReady()
        } else if (streamerState == StreamerState.STREAMING) {
            if (EngineConfig.isCameraOn) {
                rtcEngine?.enableLocalVideo(true)
                streamReportController?.startScreenshotHandler(channelName)
            }
            if (EngineConfig.isMicrophoneOn) {
                rtcEngine?.enableLocalAudio(true)
            }
            startPing()
        }
        if (streamerState == StreamerState.PREVIEW) {
            val startPreviewResult = rtcEngine?.startPreview()
            println("RTCEngineResults-startPreviewResult $startPreviewResult")
            if (EngineConfig.isCameraOn) {
                rtcEngine?.enableLocalVideo(true)
            }
            if (EngineConfig.isMicrophoneOn) {
                rtcEngine?.enableLocalAudio(true)
            }
        }
        isInitialized = true
    }

    /**
     * Switching cameras also turns the camera on if it was off, so the new camera is visible.
     */
    fun switchCamera() {
        EngineConfig.isFrontCamera = !EngineConfig.isFrontCamera
        rtcEngine?.switchCamera()
        if (!EngineConfig.isCameraOn) {
            toggleCamera()
        }
    }

    /**
     * A host stays in its own channel, so switching channels is rejected outright.
     */
    override fun switchChannel(channelName: String, channelToken: String) {
        throw IllegalStateException("Host should not access this method")
    }

    /**
     * Pings go out only after preview, when the server is tracking the stream.
     */
    fun toggleCamera() {
        if (EngineConfig.isCameraOn) {
            turnOffCamera()
        } else {
            turnOnCamera()
        }
        if (streamerState != StreamerState.PREVIEW) {
            sendPing()
        }
    }

    fun toggleMicrophone() {
        if (EngineConfig.isMicrophoneOn) {
            turnOffMicrophone()
        } else {
            turnOnMicrophone()
        }
        if (streamerState != StreamerState.PREVIEW) {
            sendPing()
        }
    }

    /**
     * Uses enableLocalVideo, not disableVideo, so the video module and local view stay set up for
     * a quick turnOnCamera.
     */
    fun turnOffCamera() {
        EngineConfig.isCameraOn = false
        rtcEngine?.enableLocalVideo(false)
        streamReportController?.pauseScreenshotHandler()
        streamControllerListener.onVideoStopped(streamAudioVideoState)
    }

    /**
     * Screenshots restart only while streaming. In preview the camera is turned on without
     * reporting.
     */
    fun turnOnCamera() {
        EngineConfig.isCameraOn = true
        rtcEngine?.enableLocalVideo(true)
        streamControllerListener.onVideoReady(streamAudioVideoState)
        if (streamerState == StreamerState.STREAMING) {
            streamReportController?.startScreenshotHandler(channelName)
        }
    }

    fun turnOnCameraIfOff() {
        if (!EngineConfig.isCameraOn) {
            turnOnCamera()
        }
    }

    fun turnOnMicrophoneIfOff() {
        if (!EngineConfig.isMicrophoneOn) {
            turnOnMicrophone()
        }
    }

    val isBeautyOptionsEnabled: Boolean
        get() = EngineConfig.isBeautyEffectsEnabled

    fun isCameraOn() = EngineConfig.isCameraOn

    fun isMicrophoneOn() = EngineConfig.isMicrophoneOn

    override fun onError(err: Int) {
        // Error code 1005 is ignored for the host
        if (err == 1005) {
            return
        }
        super.onError(err)
    }

    override fun onFirstLocalVideoFrame() {
        streamControllerListener.onLocalVideoStarted()
    }

    override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
        streamControllerListener.onNetworkQuality(uid, txQuality, rxQuality)
    }

    /**
     * A stop ping is sent only while live.
     */
    override fun shouldSendPingOnStop(): Boolean {
        return streamerState == StreamerState.STREAMING
    }

    /**
     * Hands the builder's collected fields to the private constructor, so a HostController can
     * only be created through this builder.
     */
    class Builder : StreamController.Builder() {
        override fun build(): HostController {
            return HostController(
                rtcEngine,
                broadcasterUserId,
                userId,
                streamConfig,
                activity,
                eventHandler,
                streamControllerListener
            )
        }
    }
}
