/*
 * Tracks a viewer's side of a live stream by turning RTC engine callbacks into viewer state
 * changes and listener calls. These callbacks cover connection changes, remote audio and video
 * states, leaving and errors. Most mutations of the shared state go through
 * runViewerStateCodeSafely, which holds viewerStateLock and skips the work while stopAllOperations
 * is set unless the caller forces it. joinChannel and switchChannel raise that flag and reset the
 * per-channel values, and onJoinChannelSuccess lowers it so remote state callbacks are handled
 * again. The activity lifecycle overrides mute or unmute the broadcaster's streams and restart
 * pinging while media is playing.
 */
package tr.com.pelmelin.videochat.livestream.streamcontrollers

import android.os.Looper
import android.view.SurfaceView

import androidx.appcompat.app.AppCompatActivity

import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.video.VideoCanvas

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock

import kotlin.math.abs

import tr.com.pelmelin.videochat.VideoChatConfigurationManager
import tr.com.pelmelin.videochat.livestream.enumerations.LiveStreamChannelLeaveType
import tr.com.pelmelin.videochat.livestream.enumerations.ViewerState
import tr.com.pelmelin.videochat.livestream.events.ServerEvent
import tr.com.pelmelin.videochat.livestream.pojos.StreamAudioVideoState
import tr.com.pelmelin.videochat.livestream.rtc.AgoraEventHandler

/**
 * Only the Builder can create this class. A null is passed for the base class's fourth argument,
 * and mReferrerId is kept to be sent with the join event.
 */
class ViewerController private constructor(
  rtcEngine: RtcEngine?,
  broadcasterUserId: String,
  userId: String,
  isGuestUser: Boolean,
  activity: AppCompatActivity?,
  agoraEventHandler: AgoraEventHandler,
  streamControllerListener: StreamControllerListener,
  private var mReferrerId: String? = null
) : StreamController(rtcEngine, broadcasterUserId, userId, null, activity, agoraEventHandler, streamControllerListener) {
  /**
   * Freeze flags that onAudioOrVideoFrozen reads together to derive gotAudio and gotVideo, and
   * that reInitializeValues clears for each new channel.
   */
  private val mRemoteAudioFrozen = AtomicBoolean(false)
  private val mRemoteVideoFrozen = AtomicBoolean(false)
  /**
   * Moves from CONNECTING or CONNECTION_LOST to LISTENING when audio arrives and to WATCHING when
   * video arrives. It becomes ENDED when the viewer leaves.
   */
  var mViewerState = ViewerState.CONNECTING
  /**
   * One-shot guards so the render surface and the audio observer are set up once per channel, and
   * reset by reInitializeValues.
   */
  private var isViewSetupDone = false
  private var isAudioSetupDone = false
  /**
   * The same instance is mutated in place and handed to every listener callback.
   */
  private var streamAudioVideoState = StreamAudioVideoState(false, false)
  /**
   * Lets onStreamStarted fire once per connection from whichever path reports media or connection
   * first.
   */
  private var isStreamStarted = false
  /**
   * Set by joinChannel, switchChannel and leaveCall(STREAM_SWITCH), and cleared in
   * onJoinChannelSuccess. While set, remote state callbacks return early.
   */
  private var stopAllOperations: Boolean = false
  private val viewerStateLock = ReentrantLock()

  init {
    // Guest viewers never send pings.
    shouldSendPing = !isGuestUser
  }

  class Builder : StreamController.Builder() {
    fun withIsGuestUser(guestUser: Boolean): Builder {
      this.isGuestUser = guestUser
      return this
    }

    fun withReferrerId(referrerId: String): Builder {
      this.referrerId = referrerId
      return this
    }

    override fun build(): ViewerController {
      return ViewerController(
        rtcEngine, broadcasterUserId, userId,
        isGuestUser, activity, eventHandler,
        streamControllerListener, referrerId
      )
    }
  }

  override fun getAudioVideoState(): StreamAudioVideoState {
    return streamAudioVideoState
  }

  /**
   * Forced run, so the end is reported even while operations are stopped.
   */
  fun markStreamEnded() {
    runViewerStateCodeSafely(true) {
      mViewerState = ViewerState.ENDED
      streamControllerListener.onStreamEnded(false)
    }
  }

  /**
   * Forces the connection-lost handling past the stopAllOperations check.
   */
  fun markStreamConnectionFailed() {
    onConnectionLost(true)
  }

  /**
   * The state is set to ENDED first. Switch and premium-conversion leaves then reset it to
   * CONNECTING so the next join starts fresh, and a null or unlisted leave type reports a normal
   * stream end.
   */
  override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {
    runViewerStateCodeSafely(true) {
      mViewerState = ViewerState.ENDED
      streamControllerListener.onEvent(ServerEvent.USER_LEFT_CHANNEL, null)
      println("Leave type: $leaveChannelType")
      when (leaveChannelType) {
        LiveStreamChannelLeaveType.SELF_EXIT -> streamControllerListener.onViewerLeftChannel()
        LiveStreamChannelLeaveType.STREAM_SWITCH -> {
          mViewerState = ViewerState.CONNECTING
          streamControllerListener.onViewerSwitchedChannel()
        }
        LiveStreamChannelLeaveType.CONVERT_TO_PREMIUM -> {
          mViewerState = ViewerState.CONNECTING
          streamControllerListener.onLeftForPremiumConversion()
        }
        LiveStreamChannelLeaveType.STREAM_ENDED -> streamControllerListener.onStreamEnded(false)
        LiveStreamChannelLeaveType.STREAM_ENDED_FORCED -> streamControllerListener.onStreamEnded(true)
        LiveStreamChannelLeaveType.KICKED -> streamControllerListener.onKicked()
        else -> streamControllerListener.onStreamEnded(false)
      }
    }
  }

  override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
    streamControllerListener.onNetworkQuality(uid, txQuality, rxQuality)
  }

  /**
   * Pings on stop only while audio or video is actually being received.
   */
  override fun shouldSendPingOnStop(): Boolean {
    return mViewerState == ViewerState.WATCHING || mViewerState == ViewerState.LISTENING
  }

  /**
   * A disconnect or failure with reason code 5 is not reported. On connect, isStreamStarted is
   * checked again under the lock so two racing callbacks report the start once, while
   * onAgoraConnectionEstablished fires on every connect.
   */
  override fun onConnectionStateChanged(state: Int, reason: Int) {
    when (state) {
      Constants.CONNECTION_STATE_DISCONNECTED,
      Constants.CONNECTION_STATE_FAILED -> {
        if (reason != 5) streamControllerListener.onAgoraConnectionFailed()
      }
      Constants.CONNECTION_STATE_CONNECTED -> {
        if (!isStreamStarted) {
          runViewerStateCodeSafely(true) {
            if (!isStreamStarted) {
              isStreamStarted = true
              streamControllerListener.onStreamStarted()
            }
          }
        }
        streamControllerListener.onAgoraConnectionEstablished()
      }
      Constants.CONNECTION_STATE_RECONNECTING -> streamControllerListener.onAgoraReconnecting()
    }
  }

  override fun onError(error: Int) {
    // abs matches the error code 18 whether the engine passes it positive or negative. During a
    // switch no left-channel event is raised, because the switch itself causes the leave.
    if (abs(error) == 18) {
      if (leaveChannelType != LiveStreamChannelLeaveType.STREAM_SWITCH) streamControllerListener.onViewerLeftChannel()
    } else super.onError(error)
  }

  override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
    // Clearing the flag before notifying lets remote state callbacks for the new channel run. The
    // params map stays empty when there is no referrer.
    stopAllOperations = false
    val params = HashMap<String, String>()
    if (mReferrerId != null) {
      params["referrerId"] = mReferrerId!!
    }
    streamControllerListener.onEvent(ServerEvent.USER_JOINED_CHANNEL, params)
    super.onJoinChannelSuccess(channel, uid, elapsed)
  }

  /**
   * Numeric engine states: 0 with reason 5 marks audio muted, 1 runs the observer setup once per
   * channel, and 2 marks audio ready, first announcing an unmute when the reason is 6.
   */
  override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
    if (stopAllOperations) return
    println("RemoteVideoStateAudio $state $reason $elapsed")
    when (state) {
      0 -> {
        if (reason == 5) onRemoteAudioMuted()
      }
      1 -> if (!isAudioSetupDone) {
        isAudioSetupDone = true
        startAudioFrameObserver()
      }
      2 -> {
        if (reason == 6) onRemoteAudioUnmuted()
        onRemoteAudioReady()
      }
    }
  }

  /**
   * State 3 reports a freeze, and state 1 builds the render surface once per channel. State 2
   * reports a start (reason 2) or an unmute (reason 6 or 9) before marking video ready, and state
   * 0 with reason 5 or 8 marks video muted.
   */
  override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
    if (stopAllOperations) return
    println("DebugDirect: stream remote video state change $uid $state $reason")
    println("RemoteVideoState $state $reason $elapsed")
    when (state) {
      3 -> {
        streamControllerListener.onRemoteVideoFrozen()
      }
      1 -> if (!isViewSetupDone) {
        setupRemoteVideo()
        isViewSetupDone = true
      }
      2 -> {
        if (reason == 2) streamControllerListener.onStreamStarted() else if (reason == 6 || reason == 9) onRemoteVideoUnmuted()
        onRemoteVideoReady()
      }
      0 -> if (reason == 5 || reason == 8) onRemoteVideoMuted()
    }
  }

  override fun onResume() {
    // Re-asserts the audience role on resume, and pings only if media was already flowing.
    rtcEngine?.setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
    if (mViewerState == ViewerState.WATCHING || mViewerState == ViewerState.LISTENING) {
      startPing()
    }
    super.onResume()
  }

  override fun onStart() {
    super.onStart()
    unmuteRemoteStream()
  }

  /**
   * Stops receiving the broadcaster's media while the activity is not visible, and onStart resumes
   * it.
   */
  override fun onStop() {
    super.onStop()
    muteRemoteStream()
  }

  private fun muteRemoteStream() {
    // toInt throws on a non-numeric broadcasterUserId. The exception is recorded, and any mute
    // call after the failing one is skipped.
    try {
      rtcEngine?.muteRemoteVideoStream(broadcasterUserId.toInt(), true)
      rtcEngine?.muteRemoteAudioStream(broadcasterUserId.toInt(), true)
    } catch (e: Exception) {
      VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e)
    }
  }

  private fun unmuteRemoteStream() {
    try {
      rtcEngine?.muteRemoteVideoStream(broadcasterUserId.toInt(), false)
      rtcEngine?.muteRemoteAudioStream(broadcasterUserId.toInt(), false)
    } catch (e: Exception) {
      VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e)
    }
  }

  /**
   * Returns without change when both streams are frozen. Otherwise each got-flag is the inverse of
   * its freeze flag, so with only audio frozen: gotAudio=false, gotVideo=true.
   */
  @Synchronized
  private fun onAudioOrVideoFrozen() {
    if (stopAllOperations) {
      return
    }
    if (mRemoteAudioFrozen.get() && mRemoteVideoFrozen.get()) {
      return
    }
    runViewerStateCodeSafely {
      streamAudioVideoState.gotVideo = !mRemoteVideoFrozen.get()
      streamAudioVideoState.gotAudio = !mRemoteAudioFrozen.get()
    }
  }

  private fun startAudioFrameObserver() {

  }

  override fun joinChannel(channelName: String, channelToken: String) {
    // The flag is raised before the reset so late callbacks from the old channel cannot overwrite
    // the fresh values.
    stopAllOperations = true
    println("stopped operations")
    reInitializeValues()
    super.joinChannel(channelName, channelToken)
  }

  override fun switchChannel(channelName: String, channelToken: String) {
    stopAllOperations = true
    // Marks the coming leave as a switch, so onLeaveChannel returns to CONNECTING and onError
    // stays silent.
    leaveChannelType = LiveStreamChannelLeaveType.STREAM_SWITCH
    println("stopped operations")
    reInitializeValues()
    super.switchChannel(channelName, channelToken)
  }

  override fun leaveCall(leaveType: LiveStreamChannelLeaveType?) :Boolean{
    // A null leave type counts as a self exit, and only a switch stops operations early.
    val type = leaveType ?: LiveStreamChannelLeaveType.SELF_EXIT
    if (type == LiveStreamChannelLeaveType.STREAM_SWITCH) {
      stopAllOperations = true
    }
    return super.leaveCall(type)
  }

  private fun reInitializeValues() {
    isViewSetupDone = false
    streamAudioVideoState.gotAudio = false
    streamAudioVideoState.gotVideo = false
    isStreamStarted = false
    mRemoteAudioFrozen.set(false)
    mRemoteVideoFrozen.set(false)
    // CONNECTION_LOST lets the next audio- or video-ready callback promote the state again. The
    // listener is told video stopped with both flags false.
    mViewerState = ViewerState.CONNECTION_LOST
    isAudioSetupDone = false
    streamControllerListener.onVideoStopped(streamAudioVideoState)
  }

  // Runs the callback under the viewer state lock, unless operations are stopped and shouldRun is false.
  private fun runViewerStateCodeSafely(shouldRun: Boolean = false, callback: () -> Unit) {
    try {
      viewerStateLock.tryLock(10000, TimeUnit.MILLISECONDS)
      // Same as shouldRun || !stopAllOperations, so an unforced callback during a switch returns
      // here and never runs.
      if (!(shouldRun || !stopAllOperations)) {
        return
      }
      callback()
    } catch (ex: java.lang.Exception) {
      VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(ex)
    } finally {
      // The lock is released only if this thread holds it, since tryLock can time out.
      if (viewerStateLock.isHeldByCurrentThread) viewerStateLock.unlock()
    }
  }

  @Synchronized
  private fun onRemoteAudioStateChanged(isFrozen: Boolean) {
    if (stopAllOperations) {
      return
    }
    if (isFrozen) {
      // compareAndSet passes only on a false-to-true change, so repeated freeze reports recompute
      // the state once.
      if (mRemoteAudioFrozen.compareAndSet(false, isFrozen)) {
        onAudioOrVideoFrozen()
      }
      return
    }
    mRemoteAudioFrozen.set(isFrozen)
    onRemoteAudioReady()
  }

  @Synchronized
  private fun onRemoteVideoStateChanged(isFrozen: Boolean) {
    if (stopAllOperations) {
      return
    }
    if (isFrozen) {
      // As with audio, only the first freeze report reaches onAudioOrVideoFrozen.
      if (mRemoteVideoFrozen.compareAndSet(false, isFrozen)) {
        onAudioOrVideoFrozen()
      }
    } else {
      onRemoteVideoReady()
      mRemoteAudioFrozen.set(isFrozen)
    }
  }

  private fun setupRemoteVideo() {
    initializeRenderSurface()
  }

  private fun initializeRenderSurface() {
    // The SurfaceView is built on the main looper because Android views must be created on the UI
    // thread. activity!! throws there if no activity was given.
    val mainHandler = requestSafeHandler(Looper.getMainLooper())
    mainHandler.post {
      val surfaceView = SurfaceView(activity!!)
      val uid = broadcasterUserId.toInt()
      val mLocalVideo = VideoCanvas(surfaceView, 1, uid)
      mLocalVideo.mirrorMode = 0
      rtcEngine?.setupRemoteVideo(mLocalVideo)
      streamControllerListener.onSurfaceReady(surfaceView)
    }
  }

  /**
   * Not forced by default, so a loss reported while operations are stopped is ignored.
   */
  private fun onConnectionLost(callSelf: Boolean = false) {
    runViewerStateCodeSafely(callSelf) {
      streamControllerListener.onStreamFrozen()
      mViewerState = ViewerState.CONNECTION_LOST
      streamAudioVideoState.gotVideo = false
      streamAudioVideoState.gotAudio = false
      isStreamStarted = false
    }
  }

  private fun onRemoteAudioMuted() {
    runViewerStateCodeSafely {
      streamAudioVideoState.gotAudio = false
      streamControllerListener.onAudioStopped(streamAudioVideoState)
    }
  }

  private fun onRemoteAudioReady() {
    runViewerStateCodeSafely {
      // The earlier gotAudio value picks which branch notifies. From CONNECTING with gotAudio
      // false, the first branch calls onAudioReady and the state becomes LISTENING. With gotAudio
      // already true in CONNECTION_LOST, the second branch calls it instead, so each call notifies
      // at most once.
      val gotAudio: Boolean = streamAudioVideoState.gotAudio
      streamAudioVideoState.gotAudio = true
      if (!isStreamStarted) {
        isStreamStarted = true
        streamControllerListener.onStreamStarted()
      }
      if (!gotAudio) {
        streamControllerListener.onAudioReady(streamAudioVideoState)
      }
      if (mViewerState == ViewerState.CONNECTING || mViewerState == ViewerState.CONNECTION_LOST) {
        mViewerState = ViewerState.LISTENING
        if (gotAudio) streamControllerListener.onAudioReady(streamAudioVideoState)
      }
    }
  }

  private fun onRemoteAudioUnmuted() {
    runViewerStateCodeSafely {
      streamAudioVideoState.gotAudio = true
      streamControllerListener.onAudioReady(streamAudioVideoState)
      // The check never downgrades WATCHING to LISTENING.
      if (streamAudioVideoState.gotAudio && mViewerState != ViewerState.WATCHING) mViewerState = ViewerState.LISTENING
    }
  }

  private fun onRemoteVideoMuted() {
    runViewerStateCodeSafely {
      streamAudioVideoState.gotVideo = false
      // Only WATCHING drops to LISTENING and reports video stopped. Other states just clear
      // gotVideo.
      if (mViewerState == ViewerState.WATCHING) {
        mViewerState = ViewerState.LISTENING
        streamControllerListener.onVideoStopped(streamAudioVideoState)
      }
    }
  }

  private fun onRemoteVideoReady() {
    runViewerStateCodeSafely {
      streamAudioVideoState.gotVideo = true
      if (!isStreamStarted) {
        isStreamStarted = true
        streamControllerListener.onStreamStarted()
      }
      // LISTENING also promotes to WATCHING, and onVideoReady fires only on that change.
      if (mViewerState == ViewerState.CONNECTING || mViewerState == ViewerState.CONNECTION_LOST || mViewerState == ViewerState.LISTENING) {
        mViewerState = ViewerState.WATCHING
        streamControllerListener.onVideoReady(streamAudioVideoState)
      }
    }
  }

  private fun onRemoteVideoUnmuted() {
    runViewerStateCodeSafely {
      streamAudioVideoState.gotVideo = true
      streamControllerListener.onVideoReady(streamAudioVideoState)
      // WATCHING is set only when audio is also present.
      if (streamAudioVideoState.gotAudio) mViewerState = ViewerState.WATCHING
    }
  }

  override fun clear() {
    // The audio frame observer is unregistered before the base class clears its resources.
    rtcEngine?.registerAudioFrameObserver(null)
    super.clear()
  }
}
