/*
 * Runs one video call on the Agora RTC engine. The nested builder fills the fields; initialize()
 * creates the engine, arms the start timeouts, configures audio and video, attaches the local
 * preview and joins the channel. Engine callbacks in mRtcEventHandler move VideoChatStateManager
 * forward and notify the RTCVideoManagerListener. When remote video starts decoding, a render
 * surface is built and a one-second screenshot loop fills a bounded buffer of frames. clearCall()
 * stops timers and handlers, mutes and leaves, and clearRtcEngine() detaches the engine; once
 * isLeaveChannelCalledBefore is set, most later calls and callbacks do nothing.
 */
package tr.com.pelmelin.videochat.call.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.FrameLayout;

import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import tr.com.pelmelin.videochat.AgoraCustomViewManager;
import tr.com.pelmelin.videochat.AgoraRemoteVideoStateListener;
import tr.com.pelmelin.videochat.AgoraVideoFrameObserver;
import tr.com.pelmelin.videochat.AgoraVideoView;
import tr.com.pelmelin.videochat.ScreenshotVideoFrame;
import tr.com.pelmelin.videochat.VideoChatConfigurationManager;
import tr.com.pelmelin.videochat.VideoChatStateManager;
import tr.com.pelmelin.videochat.agora.RtcEngineInstance;
import tr.com.pelmelin.videochat.enumerations.VideoBlurType;
import tr.com.pelmelin.videochat.enumerations.VideoChatEvent;
import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent;
import tr.com.pelmelin.videochat.enumerations.VideoChatState;
import tr.com.pelmelin.videochat.enumerations.VideoSurfaceType;
import tr.com.pelmelin.videochat.helpers.NetworkQualityReporter;
import tr.com.pelmelin.videochat.helpers.VideoSurfaceDecider;
import tr.com.pelmelin.videochat.imageprocessors.AgoraFaceDetector;
import tr.com.pelmelin.videochat.imageprocessors.YuvUtilsKt;
import tr.com.pelmelin.videochat.livestream.rtc.EngineConfig;
import tr.com.pelmelin.videochat.logger.LogLevel;
import tr.com.pelmelin.videochat.logger.LoggerKt;

public class RtcVideoManager {

    /**
     * Lock for the face-detection flags: detector callbacks read isFaceDetectionActive under it
     * while changeFaceDetectionAndBlurState and onRemoveBlurButtonClicked write it.
     */
    private final Object faceDetectorMutex = new Object();
    /**
     * Lock for mRtcEngine: clearRtcEngine nulls the engine under it, so every guarded block
     * re-checks for null before use.
     */
    private final Object mutexRtcEngine = new Object();
    /**
     * Lock for the call lifecycle: initialize, clearCall, the timeout runnables and listener
     * dispatch from view callbacks run one at a time under it.
     */
    private final Object mutexVideoManager = new Object();
    /**
     * Every Handler made by requestSafeHandler is added here, so clearHandlers can drop all of
     * their pending callbacks at once.
     */
    private final ArrayList<Handler> safeHandlers = new ArrayList<>();
    private RtcEngine mRtcEngine;
    private Activity activity;
    private Context context;
    private String channel;
    private String token;
    private String agoraAppId;
    private int userId;
    private Handler localVideoTimeoutHandler;
    private Handler remoteVideoTimeoutHandler;
    private Handler remoteVideoFrozenTimeoutHandler;
    /**
     * Set in the finally block of leaveChannel, so the engine teardown there runs at most once.
     */
    private boolean isCallCleared;
    /**
     * Set by clearCall; once true, initialize, the timeouts, the public state setters and most
     * engine callbacks return early.
     */
    private boolean isLeaveChannelCalledBefore;
    /**
     * Set by onUserOffline; onLeaveChannel reads it to report LEFT_CHANNEL_OTHER instead of
     * LEFT_CHANNEL_SELF.
     */
    private boolean didRemoteUserLeave;

    private FrameLayout localVideoContainer;
    private FrameLayout remoteVideoContainer;

    /**
     * Registered with the engine after a successful join and given the custom view manager as its
     * frame processor; leaveChannel clears it and unregisters it.
     */
    private AgoraVideoFrameObserver observer = new AgoraVideoFrameObserver();

    private AgoraVideoView mAgoraVideoView;
    private Handler screenShotHandler;
    private Runnable screenShotRunnable;
    private RTCVideoManagerListener listener;
    /**
     * Parallel lists: entry i of screenshots is the frame taken at frame number
     * screenshotsIndexList.get(i), and onScreenshotReady always removes and appends in both
     * together.
     */
    private List<ScreenshotVideoFrame> screenshots;
    private List<Integer> screenshotsIndexList;
    private int screenShotCount;
    private int screenShotMaxFrameDistance;
    /**
     * Running screenshot number; initialize starts it at 1 and each stored screenshot adds one.
     */
    private int frameIndex;
    private boolean isFaceDetectionActive = true;
    /**
     * Both timeouts are given in seconds and multiplied by 1000 where they are used.
     */
    private int videoFreezeTimeout;
    private int videoStartTimeout;
    private NetworkQualityReporter networkQualityReporter;
    /**
     * Freeze flags for remote audio and video; the listener hears of a freeze only when both are
     * set. They are created in initialize.
     */
    private AtomicBoolean mRemoteAudioFrozen;
    private AtomicBoolean mRemoteVideoFrozen;
    /**
     * While true, face-detector callbacks are not forwarded to the listener.
     */
    private boolean isInCallBlurPurchaseVisible = false;

    /**
     * Passing null to removeCallbacksAndMessages drops every pending callback and message of that
     * handler; the iterator's remove empties the list without a concurrent-modification error.
     */
    private void clearHandlers() {
        synchronized (safeHandlers) {
            Iterator<Handler> iter = safeHandlers.iterator();
            while (iter.hasNext()) {
                Handler h = iter.next();
                if (h != null) {
                    h.removeCallbacksAndMessages(null);
                }
                iter.remove();
            }
        }
    }

    /**
     * Creates the engine with the application context and this class's event handler, then arms
     * both start timeouts, so they count from engine creation rather than from joining. Returns
     * false when creation yields null or throws; only the exception path also logs and notifies
     * the listener here.
     */
    private boolean initializeAgoraEngine() {
        try {
            mRtcEngine = RtcEngineInstance.INSTANCE.create(context.getApplicationContext(), mRtcEventHandler);
            if (mRtcEngine == null) {
                return false;
            }

            setRemoteVideoCallTimeout();
            setLocalVideoCallTimeout();
            return true;
        } catch (Exception e) {
            LoggerKt.getActiveLogger().log("An error occurred while initializing the RTC Engine: " + e.getMessage(), LogLevel.ERROR);
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
            listener.onRtcEngineNotInitialized();
            return false;
        }
    }

    /**
     * Builds the remote render surface for uid. The surface type and blur option come from
     * VideoSurfaceDecider, and the blur type is reported to the listener before either branch. The
     * custom branch wires screenshots, clicks, face detection and freeze detection into an
     * AgoraCustomViewManager; the other branch posts a plain SurfaceView in fit mode.
     */
    private void initializeRenderSurface(Context context, int uid) {
        // Each new decoding report reaches here, so a container that already holds a renderer is
        // left alone instead of getting a second one.
        if (remoteVideoContainer.getChildCount() >= 1) {
            return;
        }
        synchronized (mutexRtcEngine) {
            if (mRtcEngine == null) {
                return;
            }

            VideoSurfaceDecider decision = new VideoSurfaceDecider();
            VideoSurfaceDecider.Decision decisionResults = decision.decideSurfaceAndBlurOptions(context);
            VideoBlurType videoBlurType = decisionResults.getVideoBlurType();
            listener.onVideoBlurTypeChanged(videoBlurType);

            if (decisionResults.getVideoSurfaceType() == VideoSurfaceType.SURFACEVIEW) {
                AgoraCustomViewManager myRTCCustomView = new AgoraCustomViewManager(context);

                // Each frame goes to the listener and then into the local buffer, under
                // mutexVideoManager so successive frames update the two parallel lists one at a
                // time.
                myRTCCustomView.setScreenshotReadyListener(screenshotVideoFrame -> {
                    synchronized (mutexVideoManager) {
                        if (listener != null) {
                            listener.onScreenshotReady(screenshotVideoFrame);
                        }
                        onScreenshotReady(screenshotVideoFrame);
                    }
                });

                myRTCCustomView.getRenderer().setOnClickListener(view -> {
                    synchronized (mutexVideoManager) {
                        if (listener != null) {
                            listener.onSurfaceViewClicked(view);
                        }
                    }
                });

                // Both detector results go to the listener only while detection is active and the
                // in-call blur purchase prompt is hidden.
                myRTCCustomView.setFaceDetectorListener(new AgoraFaceDetector.FaceDetectorListener() {
                    @Override
                    public void foundAFace() {
                        synchronized (faceDetectorMutex) {
                            if (isFaceDetectionActive && !isInCallBlurPurchaseVisible) {
                                listener.onFaceFounded();
                            }
                        }
                    }

                    @Override
                    public void notFoundAFace() {

                        synchronized (faceDetectorMutex) {
                            if (isFaceDetectionActive && !isInCallBlurPurchaseVisible) {
                                listener.onNoFaceFound();
                            }
                        }
                    }
                });
                // The view reports freezes of the remote picture, which feed the shared freeze
                // flags; for example a videoFreezeTimeout of 5 gives a 5000 ms threshold.
                myRTCCustomView.setRemoteVideoStopTimeout(new AgoraRemoteVideoStateListener() {
                    @Override
                    public void onRemoteVideoContinuing() {
                        onRemoteVideoStateChanged(false);
                    }

                    @Override
                    public void onRemoteVideoFrozen() {
                        onRemoteVideoStateChanged(true);
                    }
                }, videoFreezeTimeout * 1000);

                // From here on, frames seen by the registered observer are processed by the custom
                // view manager.
                observer.setFrameProcessor(myRTCCustomView);
                remoteVideoContainer.addView(myRTCCustomView.getRenderer());
                mAgoraVideoView = myRTCCustomView;

                // If detection was turned off before this view existed, the new view is switched
                // off too, with blur disabled as well.
                if (!isFaceDetectionActive && !isInCallBlurPurchaseVisible) {
                    changeFaceDetectionAndBlurState(false, false);
                }

                mRtcEngine.setupRemoteVideo(new VideoCanvas(myRTCCustomView.getRenderer(), VideoCanvas.RENDER_MODE_HIDDEN, uid));
            } else {

                // Posted through a tracked handler, so clearHandlers can cancel it if the call is
                // cleared before it runs.
                requestSafeHandler(Looper.getMainLooper()).post(() -> {
                    SurfaceView surfaceView = new SurfaceView(context);
                    mRtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_FIT, uid));
                    remoteVideoContainer.addView(surfaceView);
                    surfaceView.setOnClickListener(view -> {
                        synchronized (mutexVideoManager) {
                            if (listener != null) {
                                listener.onSurfaceViewClicked(surfaceView);
                            }
                        }
                    });
                });
            }

        }
    }

    private void joinChannel() {
        synchronized (mutexRtcEngine) {
            if (mRtcEngine != null) {

                // An empty token is passed to the engine as null; the info argument is always an
                // empty string.
                if (token.isEmpty()) {
                    token = null;
                }
                mRtcEngine.joinChannel(token, channel, "", userId);
            }
        }
    }

    /**
     * Clears and unregisters the frame observer before leaving, so no frames reach it afterwards.
     * Errors are recorded and not rethrown, and isCallCleared is set even on failure, so the leave
     * is never retried.
     */
    private void leaveChannel() {
        try {
            if (!isCallCleared) {
                if (mRtcEngine != null) {
                    observer.clear();
                    mRtcEngine.registerVideoFrameObserver(null);
                    mRtcEngine.leaveChannel();
                }
            }
        } catch (Exception e) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
        } finally {
            isCallCleared = true;
        }
    }

    private void muteLocalStreams() {
        mRtcEngine.enableLocalVideo(false);
        mRtcEngine.enableLocalAudio(false);
    }

    /**
     * Reports a freeze only when both flags are set. For example, video freezes first and nothing
     * is sent; a later stats report with zero audio bitrate sets the audio flag, and
     * listener.onRemoteVideoFrozen fires.
     */
    private synchronized void onAudioOrVideoFrozen() {
        if (mRemoteAudioFrozen.get() && mRemoteVideoFrozen.get()) {
            LoggerKt.getActiveLogger().log("Both audio and video frozen, leaves channel", LogLevel.INFO);
            if (listener != null) {
                listener.onRemoteVideoFrozen();
            }
        }
    }

    /**
     * compareAndSet makes each state change log once; repeated zero-bitrate reports while audio is
     * already frozen do nothing further.
     */
    private synchronized void onRemoteAudioStateChanged(boolean isFrozen) {
        if (isFrozen) {
            if (mRemoteAudioFrozen.compareAndSet(false, true)) {
                LoggerKt.getActiveLogger().log("Remote audio frozen, video state will be checked as well", LogLevel.INFO);
                onAudioOrVideoFrozen();
            }
        } else {
            if (mRemoteAudioFrozen.compareAndSet(true, false)) {
                LoggerKt.getActiveLogger().log("Remote audio unfrozen, clears flag", LogLevel.INFO);
            }
        }
    }

    private synchronized void onRemoteVideoStateChanged(boolean isFrozen) {
        if (isFrozen) {
            if (mRemoteVideoFrozen.compareAndSet(false, true)) {
                LoggerKt.getActiveLogger().log("Remote video frozen, audio state will be checked as well", LogLevel.INFO);
                onAudioOrVideoFrozen();
            }
        } else {
            if (mRemoteVideoFrozen.compareAndSet(true, false)) {
                LoggerKt.getActiveLogger().log("Remote video unfrozen, clears flag", LogLevel.INFO);
            }
        }
    }

    /**
     * Keeps a buffer of at most screenShotCount frames spread over time. Until the buffer is full
     * each frame is appended; after that, one stored frame is dropped before the new one is
     * appended. With a count of 3 and a max distance of 2, the stored numbers go [1,2,3] → [1,3,4]
     * → [1,3,5] → [3,5,6] → [3,5,7].
     */
    private void onScreenshotReady(ScreenshotVideoFrame screenshotVideoFrame) {

        // frameIndex starts at 1 and grows by one per stored frame, so at this point the lists
        // hold exactly screenShotCount entries.
        if (frameIndex > screenShotCount) {

            int removePos = 0;
            int maxDifference = Integer.MIN_VALUE;
            int leastDifference = Integer.MAX_VALUE;

            // Scans adjacent gaps. Because of <=, the last narrowest gap wins, and removePos
            // points at the earlier frame of that pair; maxDifference collects the widest gap.
            for (int i = 0; i < screenshotsIndexList.size() - 1; ++i) {
                int diff = screenshotsIndexList.get(i + 1) - screenshotsIndexList.get(i);
                if (diff <= leastDifference) {
                    leastDifference = diff;
                    removePos = i;
                }

                if (diff >= maxDifference) {
                    maxDifference = diff;
                }
            }

            // When the newest gap is narrower than the widest one, the newest stored frame is
            // replaced instead, which widens the gap at the end.
            if (screenshotsIndexList.get(screenshotsIndexList.size() - 1) - screenshotsIndexList.get(screenshotsIndexList.size() - 2) < maxDifference) {
                removePos = screenshotsIndexList.size() - 1;
            }

            // Once every gap equals the max distance, the oldest frame is dropped, so the window
            // slides forward with that spacing.
            if (screenShotMaxFrameDistance == leastDifference && screenShotMaxFrameDistance == maxDifference) {
                removePos = 0;
            }
            screenshotsIndexList.remove(removePos);
            screenshots.remove(removePos);
        }

        screenshotsIndexList.add(frameIndex);
        screenshots.add(screenshotVideoFrame);

        frameIndex++;

    }

    /**
     * Handlers created through different callbacks are kept in safeHandlers so that they can be
     * cleared later.
     */
    private Handler requestSafeHandler(Looper looper) {
        // Makes a handler bound to the given looper and records it for later bulk cancellation.
        Handler handler = new Handler(looper);
        synchronized (safeHandlers) {
            safeHandlers.add(handler);
        }
        return handler;
    }

    /**
     * EngineConfig holds shared static camera and beauty flags. switchCamera toggles the camera,
     * so it is called only when the flag says the rear camera is active, and both flags are reset
     * so that a later call toggles nothing.
     */
    private void resetCameraSettings() {
        if (mRtcEngine != null) {
            if (!EngineConfig.isFrontCamera) {
                EngineConfig.isFrontCamera = true;
                mRtcEngine.switchCamera();
            }

            if (EngineConfig.isBeautyEffectsEnabled) {
                EngineConfig.isBeautyEffectsEnabled = false;
                mRtcEngine.setBeautyEffectOptions(false, EngineConfig.DEFAULT_BEAUTY_OPTIONS);
            }

        }
    }

    /**
     * After videoStartTimeout seconds, for example 15 → 15000 ms, it checks whether the state
     * still waits for the local video. It reports VIDEO_TIMEOUT_SELF and a connection error only
     * if the state machine accepts CALL_TIMEOUT. It does nothing once clearCall has run.
     */
    private void setLocalVideoCallTimeout() {

        localVideoTimeoutHandler = requestSafeHandler(Looper.getMainLooper());

        Runnable localVideoRunnable = () -> {
            synchronized (mutexVideoManager) {

                if (isLeaveChannelCalledBefore) {
                    return;
                }

                VideoChatState state = VideoChatStateManager.getInstance().getmCurrentState();
                if (state == VideoChatState.NEED_BOTH_VIDEO_START || state == VideoChatState.NEED_SELF_VIDEO_START) {

                    if (VideoChatStateManager.getInstance().onEvent(VideoChatEvent.CALL_TIMEOUT).isSuccess()) {
                        LoggerKt.getActiveLogger().log("Local video timed out, leaving the call", LogLevel.WARNING);
                        if (listener != null) {
                            listener.onEvent(VideoChatServerEvent.VIDEO_TIMEOUT_SELF, null);
                            listener.onConnectionError();
                        }
                    }
                }
            }
        };

        // The 1000L literal makes the product a long before it is passed as the delay.
        localVideoTimeoutHandler.postDelayed(localVideoRunnable, videoStartTimeout * 1000L);
    }

    /**
     * Remote counterpart of the local timeout with the same delay: it acts while the state is
     * NEED_BOTH_VIDEO_START or NEED_MATCH_VIDEO_START and reports VIDEO_TIMEOUT_OTHER. Each
     * runnable reports only if the state machine accepts CALL_TIMEOUT when it runs.
     */
    private void setRemoteVideoCallTimeout() {

        remoteVideoTimeoutHandler = requestSafeHandler(Looper.getMainLooper());

        Runnable localVideoRunnable = () -> {
            synchronized (mutexVideoManager) {
                if (isLeaveChannelCalledBefore) {
                    return;
                }
                VideoChatState state = VideoChatStateManager.getInstance().getmCurrentState();
                if (state == VideoChatState.NEED_BOTH_VIDEO_START
                        || state == VideoChatState.NEED_MATCH_VIDEO_START) {

                    if (VideoChatStateManager.getInstance().onEvent(VideoChatEvent.CALL_TIMEOUT).isSuccess()) {
                        LoggerKt.getActiveLogger().log("Remote video timed out, leaving the call", LogLevel.WARNING);
                        if (listener != null) {
                            listener.onEvent(VideoChatServerEvent.VIDEO_TIMEOUT_OTHER, null);
                            listener.onRemoteVideoCallTimeout();
                        }
                    }
                }
            }

        };

        remoteVideoTimeoutHandler.postDelayed(localVideoRunnable, videoStartTimeout * 1000L);
    }

    /**
     * Lazily creates the handler and a self-rescheduling runnable that asks the view for a
     * screenshot and reposts itself every 1000 ms while an engine exists. Removing the callbacks
     * before posting keeps a single loop running, even though this is reached on each decoding
     * report and from startGatheringNewScreenshots.
     */
    private void setReportScreenshotsHandler() {
        synchronized (mutexRtcEngine) {
            if (screenShotHandler == null) {
                screenShotHandler = requestSafeHandler(Looper.getMainLooper());
                screenShotRunnable = () -> {
                    synchronized (mutexRtcEngine) {
                        if (mRtcEngine != null) {
                            if (mAgoraVideoView != null) {
                                mAgoraVideoView.takeScreenshot();
                            }
                            screenShotHandler.removeCallbacks(screenShotRunnable);
                            screenShotHandler.postDelayed(screenShotRunnable, 1000L);
                        }
                    }
                };
            }

            screenShotHandler.removeCallbacks(screenShotRunnable);
            screenShotHandler.post(screenShotRunnable);
        }
    }

    private void setupAudioProfile() {
        synchronized (mutexRtcEngine) {
            if (mRtcEngine != null) {
                mRtcEngine.setEnableSpeakerphone(true);
                // Profile arguments are passed to the engine unchanged.
                mRtcEngine.setAudioProfile(1, 8);
            }
        }
    }

    /**
     * Adds a TextureView preview with automatic mirroring to the local container, and turns local
     * capture on before binding the canvas to the engine.
     */
    private void setupLocalVideo() {
        synchronized (mutexRtcEngine) {
            if (mRtcEngine != null) {
                TextureView localVideo = new TextureView(context);
                VideoCanvas video = new VideoCanvas(localVideo, VideoCanvas.RENDER_MODE_HIDDEN, userId);
                video.mirrorMode = Constants.VIDEO_MIRROR_MODE_AUTO;
                localVideoContainer.addView(localVideo);
                unmuteLocalStreams();

                mRtcEngine.setupLocalVideo(video);
            }
        }
    }

    /**
     * Reports a missing engine to the listener. Otherwise the surface is built on the main looper;
     * the posted task reads mRtcEngine into a local, because clearRtcEngine may null it before the
     * task runs.
     */
    private void setupRemoteVideo(int uid) {
        synchronized (mutexRtcEngine) {
            if (mRtcEngine == null) {
                listener.onRtcEngineNotInitialized();
                return;
            }

            if (context != null) {
                requestSafeHandler(Looper.getMainLooper()).post(() -> {
                    initializeRenderSurface(context, uid);
                    RtcEngine engine = mRtcEngine;
                    if (engine != null) {
                        engine.setEnableSpeakerphone(true);
                    }
                });
            }
        }
    }

    /**
     * Sets the communication channel profile, enables audio and video, routes audio to the speaker
     * and encodes 1280x720 at 24 fps with standard bitrate in fixed portrait.
     */
    private void setupVideoProfile() {
        synchronized (mutexRtcEngine) {
            if (mRtcEngine != null) {
                mRtcEngine.setChannelProfile(io.agora.rtc2.Constants.CHANNEL_PROFILE_COMMUNICATION);

                mRtcEngine.enableVideo();
                mRtcEngine.enableAudio();
                mRtcEngine.setDefaultAudioRoutetoSpeakerphone(true);

                mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                        VideoEncoderConfiguration.VD_1280x720,
                        VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
                        VideoEncoderConfiguration.STANDARD_BITRATE,
                        VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
                ));
            }
        }
    }

    private void stopLocalVideoCallTimeout() {
        if (localVideoTimeoutHandler != null) {
            localVideoTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void stopRemoteVideoCallTimeout() {
        if (remoteVideoTimeoutHandler != null) {
            remoteVideoTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Removes only the screenshot runnable; the handler stays and startGatheringNewScreenshots can
     * restart the loop.
     */
    private void stopScreenshotHandler() {
        if (screenShotHandler != null) {
            screenShotHandler.removeCallbacks(screenShotRunnable);
        }
    }

    private void unmuteLocalStreams() {
        mRtcEngine.enableLocalVideo(true);
        mRtcEngine.enableLocalAudio(true);
    }

    private void unmuteRemoteStreams(int remoteUserId) {
        mRtcEngine.muteRemoteAudioStream(remoteUserId, false);
        mRtcEngine.muteRemoteVideoStream(remoteUserId, false);
    }

    /**
     * Ignored after clearCall. Stores the detection flag, pushes both states to the current view
     * when one exists, and tells the listener; a missing listener and any thrown exception are
     * recorded instead of propagated.
     */
    public void changeFaceDetectionAndBlurState(boolean isFaceDetectActive, boolean isBlurEnabled) {
        synchronized (mutexVideoManager) {
            if (isLeaveChannelCalledBefore) {
                return;
            }

            synchronized (faceDetectorMutex) {
                try {
                    this.isFaceDetectionActive = isFaceDetectActive;
                    if (mAgoraVideoView != null) {
                        mAgoraVideoView.changeFaceDetectionState(isFaceDetectActive);
                        mAgoraVideoView.changeBlurState(isBlurEnabled);
                    }

                    if (listener != null) {
                        listener.onChangedFaceDetectionAndBlurStates(this.isFaceDetectionActive, isBlurEnabled);
                    } else {
                        VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(new Exception("change face detection state but listener is null"));
                    }
                } catch (Exception e) {
                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
                }
            }
        }
    }

    /**
     * Does its work only once. The flag is set first, so timeouts and callbacks arriving meanwhile
     * bail out. Then timers and every tracked handler are cancelled, including pending surface
     * setup and the screenshot loop, the view is cleared and the channel is left.
     */
    public void clearCall() {
        synchronized (mutexVideoManager) {
            if (isLeaveChannelCalledBefore) {
                return;
            }

            this.isLeaveChannelCalledBefore = true;
            stopLocalVideoCallTimeout();
            stopRemoteVideoCallTimeout();
            stopScreenshotHandler();
            clearHandlers();
            if (mAgoraVideoView != null) {
                mAgoraVideoView.clear();
            }
            // Muted before leaving: the leave's callback, on the engine's thread, may clear the engine.
            if (mRtcEngine != null) {
                muteLocalStreams();
            }
            leaveChannel();
        }
    }

    /**
     * Detaches the event handler so no further engine callbacks reach this manager, then drops the
     * engine and listener. Afterwards the screenshot loop stops rescheduling and guarded engine
     * calls do nothing.
     */
    public void clearRtcEngine() {
        synchronized (mutexRtcEngine) {
            try {
                if (mRtcEngine != null) {
                    mRtcEngine.removeHandler(mRtcEventHandler);
                    mRtcEngine = null;
                }

                listener = null;
            } catch (Exception e) {
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
            }
        }
    }

    /**
     * Converts the most recent buffered frame from YUV to an RGB bitmap; returns null when nothing
     * is buffered or the conversion throws.
     */
    public Bitmap getLastScreenshot() {

        if (screenshots == null || screenshots.isEmpty()) {
            return null;
        }

        try {
            return YuvUtilsKt.convertYuvToRgbBitmap(screenshots.get(screenshots.size() - 1));

        } catch (Exception e) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
            return null;
        }
    }

    /**
     * Engine callbacks for this call; most ignore events once clearCall has set
     * isLeaveChannelCalledBefore.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        // A capturing state always counts as started. An encoding state counts only while the call
        // state is neither IN_CALL nor NEED_MATCH_VIDEO_START; every other state is false.
        private boolean isLocalVideoStarted(int state) {
            if (state == Constants.LOCAL_VIDEO_STREAM_STATE_CAPTURING) {
                return true;
            } else if (state == Constants.LOCAL_VIDEO_STREAM_STATE_ENCODING) {
                VideoChatState currentState = VideoChatStateManager.getInstance().getmCurrentState();
                return currentState != VideoChatState.IN_CALL &&
                        currentState != VideoChatState.NEED_MATCH_VIDEO_START;
            }

            return false;
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            super.onConnectionStateChanged(state, reason);
            listener.onConnectionStateChanged(state, reason);
        }

        @Override
        public void onError(int err) {
            String sdkError = String.valueOf(err);

            StringBuilder builder = new StringBuilder();

            builder.append("error: ");
            builder.append(err);

            // Code 1005 is only recorded as handled and does not notify the listener.
            if (err == 1005) {
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(new Exception("A handled agora error occurred during video chat: " + sdkError));
                return;
            }

            // Other codes are always recorded; the listener gets AGORA_ERROR with the code and
            // type "rtc" only while the call has not been cleared.
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(new Exception("An unhandled agora error occurred during video chat: " + sdkError));

            if (!isLeaveChannelCalledBefore) {
                HashMap<String, String> extra = new HashMap<>();
                extra.put("err", String.valueOf(err));
                extra.put("type", "rtc");
                LoggerKt.getActiveLogger().log("Got agora error: " + err, LogLevel.ERROR);
                if (listener != null) {
                    listener.onEvent(VideoChatServerEvent.AGORA_ERROR, extra);
                    listener.onErrorOccurred();
                }
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);

            // The frame observer is registered only after joining, and the flag is re-checked
            // under both locks because clearCall may have run in between.
            if (!isLeaveChannelCalledBefore) {
                listener.onJoinChannelSuccess();
            }

            synchronized (mutexVideoManager) {
                synchronized (mutexRtcEngine) {
                    if (!isLeaveChannelCalledBefore && mRtcEngine != null) {
                        mRtcEngine.registerVideoFrameObserver(observer);
                    }
                }
            }
        }

        // Reports which side left, chosen by didRemoteUserLeave, and then, if the reporter is
        // enabled, CALL_STATS whose map stays empty when no stats text was produced. The reporter
        // is reset even when the listener is null or a send throws.
        @Override
        public void onLeaveChannel(RtcStats stats) {

            HashMap<String, String> extra = new HashMap<>();
            extra.put("lastmileDelay", String.valueOf(stats.lastmileDelay));
            extra.put("duration", String.valueOf(stats.totalDuration));

            try {
                if (listener != null) {

                    if (!didRemoteUserLeave) {
                        listener.onEvent(VideoChatServerEvent.LEFT_CHANNEL_SELF, extra);
                    } else {
                        listener.onEvent(VideoChatServerEvent.LEFT_CHANNEL_OTHER, extra);
                    }

                    if (networkQualityReporter.getEnabled()) {
                        HashMap<String, String> rtcStatsMap = new HashMap<>();
                        String rtcStatsInfo = networkQualityReporter.generateNetworkQualityInfo(stats);

                        if (rtcStatsInfo != null) {
                            rtcStatsMap.put("rtc_stats", rtcStatsInfo);
                        }

                        listener.onEvent(VideoChatServerEvent.CALL_STATS, rtcStatsMap);
                    }

                    listener.onLocalUserLeftChannel(stats);
                }
            } catch (Exception e) {
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
            }

            networkQualityReporter.resetTimerAndData();
        }

        // A started local video sends SELF_STARTED_CALL and notifies the listener, which also
        // hears onCallStarted if that event moved the state to IN_CALL; a failed capture is
        // reported as a camera error.
        @Override
        public void onLocalVideoStateChanged(Constants.VideoSourceType source, int state, int error) {
            if (!isLeaveChannelCalledBefore) {
                if (isLocalVideoStarted(state)) {
                    VideoChatStateManager.getInstance().onEvent(VideoChatEvent.SELF_STARTED_CALL);
                    VideoChatState currentState = VideoChatStateManager.getInstance().getmCurrentState();
                    listener.onLocalVideoInitialized();
                    if (currentState == VideoChatState.IN_CALL) {
                        listener.onCallStarted();
                    }
                } else if (state == Constants.LOCAL_VIDEO_STREAM_STATE_FAILED) {
                    listener.onCameraConnectionError();
                }
            }
        }

        // Each quality report goes both to the listener and into the reporter's running record.
        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            listener.onNetworkQuality(uid, txQuality, rxQuality);
            networkQualityReporter.recordNetworkQuality(txQuality, rxQuality);
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            StringBuilder builder = new StringBuilder();

            builder.append("vc remote audio state change uid:");
            builder.append(uid);
            builder.append(" ,state: ");
            builder.append(state);
            builder.append(" , reason: ");
            builder.append(reason);

            super.onRemoteAudioStateChanged(uid, state, reason, elapsed);

            // When remote audio stops because of a local mute, local capture is turned back on and
            // the remote audio and video for that uid are unmuted.
            if (state == Constants.REMOTE_AUDIO_STATE_STOPPED && reason == Constants.REMOTE_AUDIO_REASON_LOCAL_MUTED) {
                unmuteLocalStreams();
                unmuteRemoteStreams(uid);
            }
        }

        @Override
        public void onRemoteAudioStats(RemoteAudioStats stats) {
            // Zero received bitrate counts as remote audio frozen and any other value as unfrozen,
            // checked on every stats report.
            RtcVideoManager.this.onRemoteAudioStateChanged(stats.receivedBitrate == 0);
            super.onRemoteAudioStats(stats);
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            StringBuilder builder = new StringBuilder();

            builder.append("vc remote video state change uid:");
            builder.append(uid);
            builder.append(" ,state: ");
            builder.append(state);
            builder.append(" , reason: ");
            builder.append(reason);

            StringBuilder oldBuilder = new StringBuilder();

            oldBuilder.append("Remote video state changed: ");
            oldBuilder.append(isLeaveChannelCalledBefore);
            oldBuilder.append(" ");
            oldBuilder.append(state);
            oldBuilder.append(" reason ");
            oldBuilder.append(reason);

            if (isLeaveChannelCalledBefore) {
                return;
            }

            // Decoding starts the quality timer, sends OTHER_STARTED_CALL and may announce the
            // call, then builds the remote surface and starts the screenshot loop; the surface and
            // loop guard themselves against repeats.
            if (state == Constants.REMOTE_VIDEO_STATE_DECODING) {
                networkQualityReporter.startTimer();
                VideoChatStateManager.getInstance().onEvent(VideoChatEvent.OTHER_STARTED_CALL);
                listener.onOtherStartedCall();
                VideoChatState state2 = VideoChatStateManager.getInstance().getmCurrentState();
                if (state2 == VideoChatState.IN_CALL) {
                    listener.onCallStarted();
                }

                setupRemoteVideo(uid);
                setReportScreenshotsHandler();
                listener.onRemoteVideoSetup();
            } else if (state == Constants.REMOTE_VIDEO_STATE_FAILED) {
                HashMap<String, String> extra = new HashMap<>();
                extra.put("err", String.valueOf(reason));
                extra.put("type", "rtc");
                LoggerKt.getActiveLogger().log("Remote video state failed: " + reason, LogLevel.ERROR);
                listener.onEvent(VideoChatServerEvent.AGORA_VIDEO_STATE_FAILED, extra);
                listener.onErrorOccurred();
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            if (!isLeaveChannelCalledBefore) {
                // Remembered so that the later onLeaveChannel reports LEFT_CHANNEL_OTHER.
                didRemoteUserLeave = true;
                listener.onRemoteUserLeft();
            }
        }
    };

    /**
     * Must run before any call that uses the buffer or the freeze flags, which are created here.
     * Engine creation also arms the start timeouts. The order is camera reset, audio, video
     * profile, local preview, then join. If creation fails, CALL_OTHER_ERROR with a reason and
     * onRtcEngineNotInitialized are sent and nothing else runs.
     */
    public void initialize() {
        mRemoteAudioFrozen = new AtomicBoolean(false);
        mRemoteVideoFrozen = new AtomicBoolean(false);

        synchronized (mutexVideoManager) {

            if (isLeaveChannelCalledBefore) {
                return;
            }

            screenshots = new ArrayList<>();
            screenshotsIndexList = new ArrayList<>();
            frameIndex = 1;


            if (!initializeAgoraEngine()) {
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(new Exception("Rtc Engine Not Initialized"));
                HashMap<String, String> timeoutExtra = new HashMap<>();
                timeoutExtra.put("reason", "mRtcEngine is null");
                listener.onEvent(VideoChatServerEvent.CALL_OTHER_ERROR, timeoutExtra);
                listener.onRtcEngineNotInitialized();
                return;
            }

            resetCameraSettings();

            setupAudioProfile();
            setupVideoProfile();
            setupLocalVideo();

            joinChannel();
        }
    }

    /**
     * Forwards an event to the listener, and drops it silently once clearRtcEngine has nulled the
     * listener.
     */
    public void onEvent(VideoChatServerEvent event, HashMap<String, String> dataMap) {
        if (listener != null) {
            listener.onEvent(event, dataMap);
        }
    }

    /**
     * Ignored after clearCall. Marks the view's remove-blur click, turns off face detection and
     * tells the listener that both detection and blur are off.
     */
    public void onRemoveBlurButtonClicked() {
        synchronized (mutexVideoManager) {
            if (isLeaveChannelCalledBefore) {
                return;
            }

            synchronized (faceDetectorMutex) {
                if (mAgoraVideoView != null) {
                    mAgoraVideoView.setRemoveBlurButtonClicked(true);
                }

                this.isFaceDetectionActive = false;
                if (listener != null) {
                    listener.onChangedFaceDetectionAndBlurStates(false, false);
                } else {
                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(new Exception("Remove blur button clicked but listener is null"));
                }
            }
        }
    }

    /**
     * Set without taking a lock; the detector callbacks read it under faceDetectorMutex. The view
     * is updated only if it already exists.
     */
    public void setInCallBlurPurchaseVisible(boolean inCallBlurPurchaseVisible) {
        isInCallBlurPurchaseVisible = inCallBlurPurchaseVisible;
        if (mAgoraVideoView != null) {
            mAgoraVideoView.setInCallBlurPurchaseVisible(inCallBlurPurchaseVisible);
        }
    }

    /**
     * Returns false when no engine exists, otherwise applies the setting and returns true.
     */
    public boolean setRtcLocalAudio(boolean isEnable) {
        if (mRtcEngine == null) {
            return false;
        }

        mRtcEngine.enableLocalAudio(isEnable);
        return true;
    }

    /**
     * Copies the current buffer into an array ordered by ascending frame number; the buffer only
     * exists once initialize has run.
     */
    public ScreenshotVideoFrame[] getScreenshots() {
        return screenshots.toArray(new ScreenshotVideoFrame[0]);
    }

    public void startGatheringNewScreenshots() {
        setReportScreenshotsHandler();
    }

    public void stopGatheringScreenshots() {
        stopScreenshotHandler();
    }

    /**
     * Fluent builder; every field is copied as is in build. Unset numbers stay 0, so a
     * videoStartTimeout of 0 makes both start timeouts run as soon as the main looper reaches
     * them, and face detection defaults to true.
     */
    public static final class RtcVideoManagerBuilder {
        private Activity activity;
        private String agoraAppId;
        private String channel;
        private Context context;
        private boolean isFaceDetectionActive = true;
        private RTCVideoManagerListener listener;
        private FrameLayout localVideoContainer;
        private NetworkQualityReporter networkQualityReporter;
        private FrameLayout remoteVideoContainer;
        private int screenShotCount;
        private int screenShotMaxFrameDistance;
        private String token;
        private int userId;
        private int videoFreezeTimeout;
        private int videoStartTimeout;

        private RtcVideoManagerBuilder() {
        }

        public static RtcVideoManagerBuilder aRtcVideoManager() {
            return new RtcVideoManagerBuilder();
        }

        public RtcVideoManagerBuilder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public RtcVideoManagerBuilder withAgoraAppId(String agoraAppId) {
            this.agoraAppId = agoraAppId;
            return this;
        }

        public RtcVideoManagerBuilder withChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public RtcVideoManagerBuilder withContext(Context context) {
            this.context = context;
            return this;
        }

        public RtcVideoManagerBuilder withIsFaceDetectionActive(boolean isFaceDetectionActive) {
            this.isFaceDetectionActive = isFaceDetectionActive;
            return this;
        }

        public RtcVideoManagerBuilder withListener(RTCVideoManagerListener listener) {
            this.listener = listener;
            return this;
        }

        public RtcVideoManagerBuilder withLocalVideoContainer(FrameLayout localVideoContainer) {
            this.localVideoContainer = localVideoContainer;
            return this;
        }

        public RtcVideoManagerBuilder withNetworkQualityReporter(NetworkQualityReporter networkQualityReporter) {
            this.networkQualityReporter = networkQualityReporter;
            return this;
        }

        public RtcVideoManagerBuilder withRemoteVideoContainer(FrameLayout remoteVideoContainer) {
            this.remoteVideoContainer = remoteVideoContainer;
            return this;
        }

        public RtcVideoManagerBuilder withScreenShotCount(int screenShotCount) {
            this.screenShotCount = screenShotCount;
            return this;
        }

        public RtcVideoManagerBuilder withScreenShotMaxFrameDistance(int screenShotMaxFrameDistance) {
            this.screenShotMaxFrameDistance = screenShotMaxFrameDistance;
            return this;
        }

        public RtcVideoManagerBuilder withToken(String token) {
            this.token = token;
            return this;
        }

        public RtcVideoManagerBuilder withUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public RtcVideoManagerBuilder withVideoFreezeTimeout(int videoFreezeTimeout) {
            this.videoFreezeTimeout = videoFreezeTimeout;
            return this;
        }

        public RtcVideoManagerBuilder withVideoStartTimeout(int videoStartTimeout) {
            this.videoStartTimeout = videoStartTimeout;
            return this;
        }

        /**
         * Performs no validation and starts nothing; the returned manager stays idle until
         * initialize is called.
         */
        public RtcVideoManager build() {

            RtcVideoManager rtcVideoManager = new RtcVideoManager();
            rtcVideoManager.listener = this.listener;
            rtcVideoManager.localVideoContainer = this.localVideoContainer;
            rtcVideoManager.screenShotCount = this.screenShotCount;
            rtcVideoManager.activity = this.activity;
            rtcVideoManager.context = this.context;
            rtcVideoManager.agoraAppId = this.agoraAppId;
            rtcVideoManager.videoStartTimeout = this.videoStartTimeout;
            rtcVideoManager.token = this.token;
            rtcVideoManager.remoteVideoContainer = this.remoteVideoContainer;
            rtcVideoManager.userId = this.userId;
            rtcVideoManager.videoFreezeTimeout = this.videoFreezeTimeout;
            rtcVideoManager.channel = this.channel;
            rtcVideoManager.isFaceDetectionActive = this.isFaceDetectionActive;
            rtcVideoManager.screenShotMaxFrameDistance = this.screenShotMaxFrameDistance;
            rtcVideoManager.networkQualityReporter = this.networkQualityReporter;

            return rtcVideoManager;
        }
    }
}
