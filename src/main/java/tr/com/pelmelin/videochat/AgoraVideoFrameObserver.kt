/*
 * Passes rendered video frames from the engine to an attached frame processor, at most about one
 * frame every 500 ms, on a background coroutine. A repeating job in the observer's own scope sets
 * a gate flag after each 500 ms wait. The next rendered frame takes down that flag and starts
 * analysis if the processor reports itself active. clear() cancels that job and the whole scope,
 * after which no new analysis runs and a pending one skips the processor.
 */
package tr.com.pelmelin.videochat

import io.agora.base.VideoFrame
import io.agora.rtc2.video.IVideoFrameObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AgoraVideoFrameObserver : IVideoFrameObserver {

    /**
     * While this is null, sampled frames are dropped, but the gate flag is still taken down.
     */
    var frameProcessor: FrameProcessor<VideoFrame>? = null

    private val coroutineScope = CoroutineScope(Dispatchers.Default)
    private var renderJob: Job? = null
    /**
     * Gate flag, set true by the interval job and set false by the next rendered frame that reads
     * it.
     */
    private var renderOn = false

    private var isCleared = false

    /**
     * Cancelling the scope is final: later launches in it do not run, so this observer cannot
     * start sampling again after clear().
     */
    fun clear() {
        isCleared = true
        try {
            renderJob?.cancel()
            coroutineScope.cancel()
            renderOn = false
        } catch (_: Exception) {
        }
    }

    init {
        startRenderInterval()
    }

    override fun getVideoFrameProcessMode() = 1
    override fun getVideoFormatPreference() = 1
    override fun getObservedFramePosition() = 0
    override fun onCaptureVideoFrame(sourceType: Int, videoFrame: VideoFrame?) = true
    /**
     * Returns true for every frame, whether or not it was sampled.
     */
    override fun onRenderVideoFrame(channelId: String?, uid: Int, videoFrame: VideoFrame?): Boolean {
        if (renderOn) {
            renderOn = false
            videoFrame?.let {
                frameProcessor?.let { frameProcessor ->
                    if (frameProcessor.isActive()) {
                        coroutineScope.launch {
                            retrieveVideoFrame(videoFrame)
                        }
                    }
                }
            }
        }
        return true
    }

    override fun onMediaPlayerVideoFrame(videoFrame: VideoFrame?, mediaPlayerId: Int) = false
    override fun onPreEncodeVideoFrame(sourceType: Int, videoFrame: VideoFrame?) = false
    override fun getMirrorApplied() = false
    override fun getRotationApplied() = false

    private suspend fun retrieveVideoFrame(videoFrame: VideoFrame) {
        // Checks isCleared again inside the coroutine, because clear() may run between launch and
        // analysis.
        coroutineScope {
            if (!isCleared) {
                frameProcessor?.analyze(videoFrame)
            }
        }
    }

    private fun startRenderInterval() {
        renderJob = coroutineScope.launch {
            while (isActive) {
                if (!renderOn) {
                    // Example: a frame arriving 200 ms after the last sample is skipped, and the
                    // first frame after the next 500 ms wait is taken.
                    delay(500)
                    renderOn = true
                }
            }
        }
    }

}
