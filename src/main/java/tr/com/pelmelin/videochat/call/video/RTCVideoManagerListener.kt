/*
 * Callback contract through which a video-call component pushes call lifecycle, channel, camera,
 * connection, face-detection, blur and screenshot events to its owner. Most callbacks take no
 * arguments. The rest carry plain Int codes, nullable objects, such as the Agora RtcStats given
 * when the local user leaves, or a string map sent with server events.
 */
package tr.com.pelmelin.videochat.call.video

import android.view.View

import io.agora.rtc2.IRtcEngineEventHandler

import java.util.HashMap

import tr.com.pelmelin.videochat.ScreenshotVideoFrame
import tr.com.pelmelin.videochat.enumerations.VideoBlurType
import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent

internal interface RTCVideoManagerListener {

    fun onCallStarted()

    fun onRemoteVideoSetup()

    fun onEvent(event: VideoChatServerEvent, data: HashMap<String, String>?)

    fun onLocalVideoInitialized()

    fun onJoinChannelSuccess()

    fun onRemoteUserLeft()

    fun onLocalUserLeftChannel(rtcStats: IRtcEngineEventHandler.RtcStats?)

    fun onCameraConnectionError()

    fun onVideoBlurTypeChanged(newVideoBlurType: VideoBlurType?)

    fun onScreenshotReady(screenshot: ScreenshotVideoFrame?)

    /**
     * State and reason arrive as bare Int codes, so an implementation has to interpret them
     * against the RTC engine's constants itself.
     */
    fun onConnectionStateChanged(state: Int, reason: Int)

    fun onRemoteVideoCallTimeout()

    fun onNoFaceFound()

    fun onFaceFounded()

    fun onOtherStartedCall()

    fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int)

    fun onSurfaceViewClicked(view: View?)

    fun onRemoteVideoFrozen()

    fun surfaceCannotHandleBlurOperations()

    fun onConnectionError()

    fun onErrorOccurred()

    fun onRtcEngineNotInitialized()

    fun onChangedFaceDetectionAndBlurStates(faceDetectionFlag: Boolean, videoBlurFlag: Boolean)
}
