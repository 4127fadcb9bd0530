/*
 * Defines the callbacks a stream controller uses to report stream, media and connection events to
 * its host. Only onEvent and onNetworkQuality are abstract. Every other method has an empty
 * default body, so an implementer overrides only the events it handles.
 */
package tr.com.pelmelin.videochat.livestream.streamcontrollers

import android.view.SurfaceView

import io.agora.rtc2.IRtcEngineEventHandler

import java.util.HashMap

import tr.com.pelmelin.videochat.livestream.events.ServerEvent
import tr.com.pelmelin.videochat.livestream.pojos.StreamAudioVideoState
import tr.com.pelmelin.videochat.networklisteners.ResponseListener

interface StreamControllerListener {
	/**
	 * The map and the response listener may be null, and callers may leave out the listener.
	 */
	fun onEvent(
		serverEvent: ServerEvent,
		map: HashMap<String, String>?,
		responseListener: ResponseListener? = null
	)

	fun onErrorOccurred() {}
	fun onPreviewModeReady() {}
	fun onStreamEnded(rtcStats: IRtcEngineEventHandler.RtcStats?) {}
	/**
	 * A call with no arguments, onStreamEnded(), resolves to this overload with false. A call of
	 * onStreamEnded(null) goes to the RtcStats overload, because Boolean here is not nullable.
	 */
	fun onStreamEnded(insufficientBalance: Boolean = false) {}
	fun onViewerSwitchedChannel() {}
	fun onViewerLeftChannel() {}
	fun onStreamStarted() {}
	fun onPingFailed() {}
	fun onAudioStopped(streamAudioVideoState: StreamAudioVideoState) {}
	fun onVideoStopped(streamAudioVideoState: StreamAudioVideoState) {}
	fun onAudioReady(streamAudioVideoState: StreamAudioVideoState) {}
	fun onVideoReady(streamAudioVideoState: StreamAudioVideoState) {}
	fun onSurfaceReady(surface: SurfaceView) {}
	fun onRemoteVideoFrozen() {}
	fun onKicked() {}
	fun onConvertedToPremium() {}
	fun onLeftForPremiumConversion() {}
	fun onLocalVideoStarted() {}
	fun onAgoraConnectionFailed() {}
	fun onAgoraReconnecting() {}
	fun onAgoraConnectionEstablished() {}
	fun onStreamFrozen() {}
	/**
	 * This has no default body, so every implementer must supply it.
	 */
	fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int)
}
