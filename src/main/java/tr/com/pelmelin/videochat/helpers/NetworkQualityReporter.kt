/*
 * Records network quality changes during a call and serializes them, together with one RtcStats
 * snapshot, into a JSON string. startTimer must run first, because recordNetworkQuality ignores
 * input until then. Samples are kept in a bounded deque that drops its oldest entry when full.
 * resetTimerAndData clears all state so a new timing session can begin.
 */
package tr.com.pelmelin.videochat.helpers

import io.agora.rtc2.IRtcEngineEventHandler
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import tr.com.pelmelin.videochat.VideoChatConfigurationManager
import java.util.Date

internal class NetworkQualityReporter(
	private val arraySize: Int = 100,
	val enabled: Boolean = false,
) {
	private var startMillis = 0L
	private var isStarted = false
	/**
	 * Each triple holds tx quality, rx quality and milliseconds elapsed since startMillis.
	 */
	private val networkQualityTimeMap = ArrayDeque<Triple<Int, Int, Long>>(arraySize)
	private var lastTxQuality: Int? = null
	private var lastRxQuality: Int? = null

	fun generateNetworkQualityInfo(rtcStats: IRtcEngineEventHandler.RtcStats): String? {
		try {
			val obj = JSONObject()
			obj.put("totalDuration", rtcStats.totalDuration)
			obj.put("txBytes", rtcStats.txBytes)
			obj.put("rxBytes", rtcStats.rxBytes)
			obj.put("txAudioBytes", rtcStats.txAudioBytes)
			obj.put("txVideoBytes", rtcStats.txVideoBytes)
			obj.put("rxAudioBytes", rtcStats.rxAudioBytes)
			obj.put("rxVideoBytes", rtcStats.rxVideoBytes)
			obj.put("txKBitRate", rtcStats.txKBitRate)
			obj.put("rxKBitRate", rtcStats.rxKBitRate)
			obj.put("txAudioKBitRate", rtcStats.txAudioKBitRate)
			obj.put("rxAudioKBitRate", rtcStats.rxAudioKBitRate)
			obj.put("txVideoKBitRate", rtcStats.txVideoKBitRate)
			obj.put("rxVideoKBitRate", rtcStats.rxVideoKBitRate)
			obj.put("users", rtcStats.users)
			obj.put("lastmileDelay", rtcStats.lastmileDelay)
			obj.put("txPacketLossRate", rtcStats.txPacketLossRate)
			obj.put("rxPacketLossRate", rtcStats.rxPacketLossRate)

			val stringsJsonArray = JSONArray()
			// Samples are written oldest first, each as a [tx, rx, offset] array; with no samples,
			// qualityStats is an empty array.
			for ((txQuality, rxQuality, time) in networkQualityTimeMap) {
				val stringsJsonArrayLocal = JSONArray()
				stringsJsonArrayLocal.put(txQuality)
				stringsJsonArrayLocal.put(rxQuality)
				stringsJsonArrayLocal.put(time)
				stringsJsonArray.put(stringsJsonArrayLocal)
			}
			obj.put("qualityStats", stringsJsonArray)
			return obj.toString()
		} catch (e: JSONException) {
			// When serialization fails, the exception is logged and null is returned.
			VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
		}

		return null
	}

	fun recordNetworkQuality(txQuality: Int, rxQuality: Int) {
		// startMillis is 0 until startTimer runs, so samples arriving before then are discarded.
		if (startMillis == 0L) {
			return
		}
		val currentTime = Date().time

		val lastTx = lastTxQuality
		val lastRx = lastRxQuality
		// A sample is stored only when either value changes; for example, (3,2) after (3,2) is
		// skipped, while (3,1) is kept.
		if (lastTx != null && txQuality == lastTx && lastRx != null && rxQuality == lastRx) {
			return
		}

		// Drop the oldest sample once the buffer is full
		if (networkQualityTimeMap.size == arraySize) {
			networkQualityTimeMap.removeFirst()
		}
		networkQualityTimeMap.addLast(
			Triple(
				txQuality,
				rxQuality,
				currentTime - startMillis,
			)
		)

		lastTxQuality = txQuality
		lastRxQuality = rxQuality
	}

	fun resetTimerAndData() {
		networkQualityTimeMap.clear()
		startMillis = 0L
		isStarted = false
		lastTxQuality = null
		lastRxQuality = null
	}

	fun startTimer() {
		// Repeated calls keep the first start time; only resetTimerAndData allows a restart.
		if (isStarted) {
			return
		}

		startMillis = Date().time
		isStarted = true
	}

}
