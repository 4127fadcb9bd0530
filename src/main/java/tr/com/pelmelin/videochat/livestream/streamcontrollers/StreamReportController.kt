/*
 * Samples local capture frames from the RTC engine at a fixed interval, buffers them and uploads
 * them in batches as Base64 images to "stream/screenshot". startObserving attaches the frame
 * observer, and startScreenshotHandler sets the channel, a coroutine scope and a timer. On each
 * timer tick the timer re-arms the observer, which then hands one frame to prepareScreenShot. That
 * method copies the frame, appends it on the Default dispatcher and uploads once the batch size is
 * reached. pauseScreenshotHandler stops sampling. destroy flushes whatever is left and detaches
 * the observer.
 */
package tr.com.pelmelin.videochat.livestream.streamcontrollers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import android.util.Base64

import io.agora.base.VideoFrame
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.video.IVideoFrameObserver

import java.util.Timer
import java.util.TimerTask

import org.json.JSONArray
import org.json.JSONObject

import tr.com.pelmelin.videochat.RequestType
import tr.com.pelmelin.videochat.ScreenshotVideoFrame
import tr.com.pelmelin.videochat.VideoChatConfigurationManager
import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.imageprocessors.VideoFrameUtil
import tr.com.pelmelin.videochat.imageprocessors.convertYuvToRgbBitmap
import tr.com.pelmelin.videochat.livestream.pojos.LiveStreamConfig
import tr.com.pelmelin.videochat.utils.BitmapUtils

class StreamReportController(
	private var rtcEngine: RtcEngine?,
	private var streamConfig: LiveStreamConfig
) {
	private val videoFrameUtil = VideoFrameUtil()

	private var mChannelName: String? = null

	/**
	 * This list is written from coroutines and read from destroy, and every access synchronizes on
	 * the list itself.
	 */
	private var streamScreenshots: ArrayList<ScreenshotVideoFrame> = ArrayList()

	private var isScreenShotFeatureActive = true
	/**
	 * The observer sets this after taking a frame, and the timer task clears it. This limits
	 * capture to roughly one frame per interval.
	 */
	private var isScreenshotTaken = false
	private var screenshotTimer: Timer? = null
	private var screenshotTimerTask: TimerTask? = null
	/**
	 * This stays null until startScreenshotHandler runs. While it is null, prepareScreenShot
	 * launches nothing, so captured frames are dropped.
	 */
	private var coroutineScope: CoroutineScope? = null

	/**
	 * This uploads leftover frames even when there are fewer than a batch, but only if a channel
	 * name was set. It does not cancel the coroutine scope.
	 */
	fun destroy() {
		if (streamScreenshots.isNotEmpty()) {
			sendScreenshotsToServer()
		}
		clearPingTimer()
		stopObserving()
	}

	private val iVideoFrameObserver = object : IVideoFrameObserver {
		// Only local capture frames are sampled. Rendered remote frames pass through untouched.
		override fun onCaptureVideoFrame(sourceType: Int, videoFrame: VideoFrame?): Boolean {
			if (videoFrame == null) {
				return false
			}
			if (!isScreenShotFeatureActive) {
				return false
			}
			if (!isScreenshotTaken) {
				isScreenshotTaken = true
				prepareScreenShot(videoFrame)
			}
			return true
		}

		override fun onRenderVideoFrame(channelId: String?, uid: Int, videoFrame: VideoFrame?): Boolean {
			return true
		}

		override fun onPreEncodeVideoFrame(sourceType: Int, videoFrame: VideoFrame?): Boolean {
			return false
		}

		override fun onMediaPlayerVideoFrame(videoFrame: VideoFrame?, mediaPlayerId: Int): Boolean {
			return false
		}

		override fun getObservedFramePosition(): Int {
			return 0
		}

		override fun getRotationApplied(): Boolean {
			return true
		}

		override fun getVideoFrameProcessMode(): Int {
			return 1
		}

		override fun getVideoFormatPreference(): Int {
			return 1
		}

		override fun getMirrorApplied(): Boolean {
			return false
		}
	}

	/**
	 * The fields are nulled so that startScreenshotHandler's null check lets a later start
	 * schedule a new timer.
	 */
	private fun clearPingTimer() {
		screenshotTimerTask?.cancel()
		screenshotTimerTask = null
		screenshotTimer?.cancel()
		screenshotTimer = null
	}

	private fun prepareScreenShot(videoFrame: VideoFrame) {
		if (!isScreenShotFeatureActive) {
			return
		}

		// The frame is read here, before the capture callback returns, because the engine owns its
		// buffer.
		val videoFrameParams = try {
			videoFrameUtil.videoFrameToParameters(videoFrame)
		} catch (e: Throwable) {
			VideoChatConfigurationManager.getInstance().exceptionLogger
				.recordException(Exception("ByteBuffer Allocation : $e"))
			null
		}

		// A cancelled scope does not run this block, so after a pause the copied frame is
		// discarded.
		coroutineScope?.launch {
			try {
				if (!isScreenShotFeatureActive) {
					return@launch
				}
				if (videoFrameParams == null) {
					return@launch
				}
				synchronized(streamScreenshots) {
					streamScreenshots.add(
						ScreenshotVideoFrame(
							videoFrameParams.width,
							videoFrameParams.height,
							videoFrameParams.rotation,
							videoFrameParams.frame
						)
					)
				}
			} catch (e: Throwable) {
				VideoChatConfigurationManager.getInstance().exceptionLogger
					.recordException(Exception("ByteBuffer Allocation : $e"))
			}

			// E.g. with a batch size of 5 the upload fires once five or more frames are collected.
			if (streamConfig.screenshotBatchSize > 0 &&
				synchronized(streamScreenshots) { streamScreenshots.size } >= streamConfig.screenshotBatchSize
			) {
				sendScreenshotsToServer()
			}
		}
	}

	private fun sendScreenshotsToServer() {
		// Without a channel name, the method returns before touching the list, so the buffered
		// frames are kept.
		val channelName = mChannelName ?: return
		if (channelName.isEmpty()) {
			return
		}
		// The list is copied and cleared in one locked step, so frames added during the upload go
		// into the next batch.
		val batch = synchronized(streamScreenshots) {
			ArrayList(streamScreenshots).also { streamScreenshots.clear() }
		}
		if (batch.isEmpty()) {
			return
		}
		val params = HashMap<String, String>()
		params["channelName"] = channelName

		val jsonArray = JSONArray()
		for (screenshots in batch) {
			// A frame that fails conversion is logged and skipped, and the rest are still sent. If
			// every frame fails, an empty array is posted.
			try {
				jsonArray.put(
					Base64.encodeToString(
						BitmapUtils.prepareScaledByteArrayFromBitmap(
							convertYuvToRgbBitmap(screenshots),
							screenshots.rotation,
							streamConfig.screenshotBoxSize,
							streamConfig.screenshotQuality,
							true
						), Base64.DEFAULT
					)
				)
			} catch (e: Exception) {
				VideoChatConfigurationManager.getInstance().exceptionLogger
					.recordException(e)
			}
		}
		params["images"] = jsonArray.toString()
		VideoChatConfigurationManager.getInstance().networkRequestLayer
			.makeRequest(
				RequestType.POST,
				"stream/screenshot",
				params,
				object : VideoChatNetworkRequestListener {
					// The batch is taken out of the list when it is sent, so a failed batch is not
					// retried.
					override fun onSuccess(response: JSONObject) {
					}

					override fun onError() {
					}
				}
			)
	}

	/**
	 * The flag is cleared first, so the observer and any running coroutine return early. Buffered
	 * frames stay in the list for destroy.
	 */
	internal fun pauseScreenshotHandler() {
		isScreenShotFeatureActive = false
		try {
			coroutineScope?.cancel()
		} catch (e: Exception) {
		}
		clearPingTimer()
	}

	/**
	 * A new scope is created on each start, because a cancelled scope cannot launch again.
	 */
	internal fun startScreenshotHandler(channelName: String?) {
		coroutineScope = CoroutineScope(Dispatchers.Default)
		isScreenShotFeatureActive = true
		mChannelName = channelName
		// When the batch size is zero or less, no timer is created. The flag is then never reset,
		// so only the first frame is taken, and only destroy uploads it. The null check keeps
		// repeated starts from stacking timers.
		if (streamConfig.screenshotBatchSize > 0 && screenshotTimerTask == null) {
			screenshotTimer = Timer()

			// Re-arms the frame observer so it captures the next frame
			screenshotTimerTask = object : TimerTask() {
				override fun run() {
					isScreenshotTaken = false
				}
			}

			// With a delay of 0, the first re-arm happens immediately, and later ones follow every
			// screenshotIntervalMs.
			screenshotTimerTask?.let { timerTask ->
				screenshotTimer?.scheduleAtFixedRate(
					timerTask,
					0L,
					streamConfig.screenshotIntervalMs
				)
			}
		}
	}

	internal fun startObserving() {
		// This does nothing while rtcEngine is null.
		rtcEngine?.registerVideoFrameObserver(iVideoFrameObserver)
	}

	internal fun stopObserving() {
		// Registering null detaches this controller's observer.
		rtcEngine?.registerVideoFrameObserver(null)
	}
}
