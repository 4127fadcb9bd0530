/*
 * Shows remote video in a TextureView and checks incoming frames for face detection, screenshots
 * and freezes. analyze() stamps the frame time. When a screenshot is pending, or detection is on
 * and idle, it converts the frame once and hands it to background tasks on AsyncTask's executor.
 * Detector results come back to foundAFace and notFoundAFace, which clear the in-flight flag,
 * switch a blur RenderEffect on the view and, after a miss, pause detection for a second. The
 * purchase-overlay and remove-blur flags override both the blur and the restart of detection, a
 * Handler loop compares the last frame time with a timeout to report freezes, and clear() undoes
 * all of this.
 */
package tr.com.pelmelin.videochat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.TextureView;

import io.agora.base.VideoFrame;

import java.util.concurrent.atomic.AtomicBoolean;

import tr.com.pelmelin.videochat.imageprocessors.AgoraFaceDetector;
import tr.com.pelmelin.videochat.imageprocessors.BlurUtilsKt;
import tr.com.pelmelin.videochat.imageprocessors.VideoFrameParams;
import tr.com.pelmelin.videochat.imageprocessors.VideoFrameUtil;

public class AgoraCustomViewManager implements AgoraFaceDetector.FaceDetectorListener, AgoraVideoView, FrameProcessor<VideoFrame> {
    private ScreenshotReadyListener mScreenshotReadyListener;
    /**
     * True from the moment a detection task starts until a result callback arrives or the overlay
     * is hidden; while true, frames are not converted for detection.
     */
    private boolean hasAnActiveFaceDetection = false;
    private final TextureView textureView;
    private AgoraFaceDetector.FaceDetectorListener mFaceDetectorListener;
    private AgoraFaceDetector faceDetector;
    private long mLastFaceCheck = 0L;
    private boolean takeScreenshot;
    /**
     * Minimum gap between detection starts: with the last check at 1000 ms, a frame at 1200 is
     * ignored and one at 1251 may start a check.
     */
    private final long mFaceCheckIntervalMS = 250L;
    private boolean mRunFaceDetection = true;
    private boolean isInCallBlurPurchaseVisible = false;
    private boolean onRemoveBlurButtonClicked = false;
    private final boolean isBlurCapable;
    private VideoFrameUtil videoFrameUtil = new VideoFrameUtil();

    private AgoraRemoteVideoStateListener mRemoteVideoStateListener;
    private int remoteVideoStopTimeout;

    /**
     * Atomic so that each freeze and each recovery is reported once, however many loop ticks see
     * the same state.
     */
    private final AtomicBoolean isVideoFrozen = new AtomicBoolean(false);

    private Handler remoteVideoTimeoutHandler;
    private Runnable remoteVideoTimeoutRunnable;
    /**
     * Updated by every analyze() call and seeded when the checker starts, so the timeout counts
     * from the start rather than from zero.
     */
    private long lastVideoFrameTimeMS;

    public AgoraCustomViewManager(Context context) {
        isBlurCapable = BlurUtilsKt.isRealtimeBlurAvailable();
        textureView = new TextureView(context);
    }

    private void analyzeVideoFrame(VideoFrame videoFrame) {
        // Nothing to do: no screenshot is pending and detection is switched off.
        if(!takeScreenshot && !mRunFaceDetection) {
            return;
        }

        // A detection is already in flight and no screenshot is pending; a pending screenshot
        // still forces conversion.
        if(!takeScreenshot && hasAnActiveFaceDetection) {
            return;
        }

        // One conversion feeds both consumers; a null result drops the frame and leaves any
        // screenshot request pending for the next frame.
        VideoFrameParams videoFrameParams = videoFrameUtil.videoFrameToParameters(videoFrame);

        if (videoFrameParams == null) {
            return;
        }

        if(takeScreenshot) {
            prepareScreenshot(videoFrameParams.getFrame(), videoFrameParams.getWidth(), videoFrameParams.getHeight(), videoFrameParams.getRotation());
        }

        if(mRunFaceDetection) {
            runFaceDetection(videoFrameParams.getFrame(), videoFrameParams.getWidth(), videoFrameParams.getHeight(), videoFrameParams.getRotation());
        }
    }

    @SuppressLint("NewApi")
    private void changeViewBlurEffect(boolean blur) {
        // RenderEffect needs API 31, hence the capability check and the suppressed lint warning;
        // on devices without it, blur calls do nothing.
        if(isBlurCapable) {
            RenderEffect effect = null;
            // A null effect removes any blur, so once remove-blur is clicked every blur request
            // clears the effect instead.
            if(blur && !onRemoveBlurButtonClicked) {
                effect = RenderEffect.createBlurEffect(50f, 50f, Shader.TileMode.MIRROR);
            }
            textureView.setRenderEffect(effect);
        }
    }

    private void clearFaceDetector() {
        changeFaceDetectionState(false);
        if(faceDetector != null) {
            // The detector is destroyed and forgotten, so the next detection fetches an instance
            // through getInstance and registers this listener again.
            faceDetector.destroy();
            faceDetector = null;
        }
        mFaceDetectorListener = null;
    }

    private void clearRemoteVideoTimeoutHandler() {
        mRemoteVideoStateListener = null;
        if(remoteVideoTimeoutHandler != null) {
            // Removing the pending callback and nulling the handler both stop the loop, since the
            // runnable reschedules itself only through a non-null handler.
            remoteVideoTimeoutHandler.removeCallbacks(remoteVideoTimeoutRunnable);
        }
        remoteVideoTimeoutHandler = null;
        remoteVideoTimeoutRunnable = null;
    }

    private AgoraFaceDetector getFaceDetector() {
        if(faceDetector == null) {
            faceDetector = AgoraFaceDetector.getInstance();
            // Registering this object routes results to foundAFace and notFoundAFace below.
            faceDetector.setListener(this);
        }
        return faceDetector;
    }

    private void pauseFaceDetectionForAWhile() {
        changeFaceDetectionState(false);
        if(!onRemoveBlurButtonClicked) {
            // Handler() binds to the calling thread's Looper, so the thread that reports a missed
            // face needs one. The remove-blur flag is checked now, while overlay visibility is
            // checked after the second has passed.
            new Handler().postDelayed(() -> {
                if (!isInCallBlurPurchaseVisible) {
                    changeFaceDetectionState(true);
                }
            }, 1000);
        }
    }

    private void startFreezeChecker() {
        // A timeout of 0 turns freeze checking off.
        if(remoteVideoStopTimeout == 0) {
            return;
        }
        lastVideoFrameTimeMS = System.currentTimeMillis();
        remoteVideoTimeoutHandler = new Handler();
        remoteVideoTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (mRemoteVideoStateListener == null) return;
                // Example with a 3000 ms timeout: a last frame at 10 000 and a tick at 13 200 give
                // 3200 > 3000, so frozen is reported once; the next frame resets the time and the
                // following tick reports continuing.
                if (lastVideoFrameTimeMS != 0 && System.currentTimeMillis() - lastVideoFrameTimeMS > remoteVideoStopTimeout) {
                    if (isVideoFrozen.compareAndSet(false, true)) {
                        mRemoteVideoStateListener.onRemoteVideoFrozen();
                    }
                } else {
                    if (isVideoFrozen.compareAndSet(true, false)) {
                        mRemoteVideoStateListener.onRemoteVideoContinuing();
                    }
                }
                if (remoteVideoTimeoutHandler != null) {
                    // Runs again every 500 ms while the handler is still set.
                    remoteVideoTimeoutHandler.postDelayed(this, 500L);
                }
            }
        };
        remoteVideoTimeoutHandler.post(remoteVideoTimeoutRunnable);
    }

    @Override
    public void clear() {
        // Order: remove the blur, cancel a pending screenshot, stop detection and release the
        // detector, then stop the freeze loop and drop its listener.
        changeBlurState(false);
        stopScreenshots();
        clearFaceDetector();
        clearRemoteVideoTimeoutHandler();
    }

    @Override
    public void foundAFace() {
        // Results that arrive while the purchase overlay is shown are ignored, which leaves
        // hasAnActiveFaceDetection set until the overlay is hidden.
        if(!isInCallBlurPurchaseVisible) {
            hasAnActiveFaceDetection = false;
            changeViewBlurEffect(false);
            if(mFaceDetectorListener != null) {
                mFaceDetectorListener.foundAFace();
            }
        }
    }

    @Override
    public boolean isActive() {
        // Same two gates as analyzeVideoFrame, so false means a frame would be dropped before
        // conversion.
        if (!takeScreenshot && !mRunFaceDetection) {
            return false;
        }
        if (!takeScreenshot && hasAnActiveFaceDetection) {
            return false;
        }
        return true;
    }

    @Override
    public void notFoundAFace() {
        if(!isInCallBlurPurchaseVisible) {
            hasAnActiveFaceDetection = false;
            changeViewBlurEffect(true);
            // Blur first, then hold off detection for a second before the next attempt.
            pauseFaceDetectionForAWhile();
            if(mFaceDetectorListener != null) {
                mFaceDetectorListener.notFoundAFace();
            }
        }
    }

    @Override
    public void setInCallBlurPurchaseVisible(boolean inCallBlurPurchaseVisible) {
        isInCallBlurPurchaseVisible = inCallBlurPurchaseVisible;
        // Overlay shown: force blur. Overlay hidden: unless remove-blur was clicked, restart
        // detection with a cleared in-flight flag and keep the blur on until a face is found;
        // otherwise remove the blur.
        if(inCallBlurPurchaseVisible) {
            changeBlurState(true);
        } else {
            if(!onRemoveBlurButtonClicked) {
                changeFaceDetectionState(true);
                hasAnActiveFaceDetection = false;
                changeBlurState(true);
            } else {
                changeBlurState(false);
            }
        }
    }

    public void setRemoteVideoStopTimeout(AgoraRemoteVideoStateListener listener, int timeoutMS) {
        remoteVideoStopTimeout = timeoutMS;
        mRemoteVideoStateListener = listener;
        // Handler() here binds to the caller's Looper, so this must be called on a thread that has
        // one.
        startFreezeChecker();
    }

    @Override
    public void setRemoveBlurButtonClicked(boolean removeBlurButtonClicked) {
        onRemoveBlurButtonClicked = removeBlurButtonClicked;
        // Clicking removes the blur and stops detection; passing false only clears the flag and
        // turns neither back on.
        if(onRemoveBlurButtonClicked) {
            changeBlurState(false);
            changeFaceDetectionState(false);
        }
    }

    @Override
    public void analyze(VideoFrame videoFrame) {
        lastVideoFrameTimeMS = System.currentTimeMillis();
        analyzeVideoFrame(videoFrame);
    }

    /**
     * The flag is reset when the task is queued; if the listener throws, the screenshot is
     * requested again and the next frame tries again.
     */
    private void prepareScreenshot(final byte[] frame, final int width, final int height, final int rotation) {
        takeScreenshot = false;
        AsyncTask.execute(() -> {
            try {
                // Runs on a background thread; an unset listener also throws here, which is caught
                // and re-arms the screenshot for the next frame.
                mScreenshotReadyListener.onScreenshotReady(new ScreenshotVideoFrame(width, height, rotation, frame));
            } catch (Throwable throwable) {
                takeScreenshot = true;
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(throwable);
            }
        });
    }

    private void runFaceDetection(final byte[] frame, final int width, final int height, final int rotation) {
        AsyncTask.execute(() -> {
            try {
                long currentTime = System.currentTimeMillis();
                // Checked again inside the task because several frames can queue tasks before the
                // first one sets the flag; mLastFaceCheck is updated only after hasFaceML returns.
                if (!hasAnActiveFaceDetection && currentTime > (mLastFaceCheck + mFaceCheckIntervalMS)) {
                    hasAnActiveFaceDetection = true;
                    getFaceDetector().hasFaceML(frame, width, height, rotation);
                    mLastFaceCheck = currentTime;
                }
            } catch (Throwable throwable) {
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(throwable);
            }
        });
    }

    private void stopScreenshots() {
        // Only clears a request not yet served; a screenshot task already queued still runs.
        takeScreenshot = false;
    }

    @Override
    public void changeBlurState(boolean active) {
        // Goes through changeViewBlurEffect, so the remove-blur flag and the blur capability still
        // apply.
        changeViewBlurEffect(active);
    }

    @Override
    public void changeFaceDetectionState(boolean active) {
        mRunFaceDetection = active;
    }

    public TextureView getRenderer() {
        return textureView;
    }

    public void setFaceDetectorListener(AgoraFaceDetector.FaceDetectorListener listener) {
        mFaceDetectorListener = listener;
    }

    public void setScreenshotReadyListener(ScreenshotReadyListener listener) {
        mScreenshotReadyListener = listener;
    }

    @Override
    public void takeScreenshot() {
        takeScreenshot = true;
    }
}
