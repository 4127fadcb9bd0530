/*
 * Shows a compact bottom sheet of live stream statistics that refreshes itself once per second
 * while open. setupContent binds the text views and starts a Timer. Its background ticks hop to
 * the UI thread and call updateStats, which reads the StreamManager's current streamInfo2.
 * onDismiss cancels that Timer, so setupContent must have run before the sheet is dismissed.
 */
package mobi.valremex.videochat.dialogs.bottomsheet

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import mobi.valremex.R
import mobi.valremex.app.ClassicDarkBottomsheet
import mobi.valremex.videochat.dialogs.bottomsheet.previewsettings.StreamManager

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class LiveStreamStatisticsBottomSheetDialog : ClassicDarkBottomsheet(), View.OnClickListener {

	private lateinit var mStreamManager: StreamManager
	private lateinit var mTimer: Timer
	private lateinit var tvTimer: TextView
	private lateinit var tvActiveViewerCount: TextView
	private lateinit var tvTotalViewerCount: TextView
	private lateinit var tvInStreamDiamondsCount: TextView
	private lateinit var tvTotalDiamondsCount: TextView
	private lateinit var tvInStreamFollowers: TextView
	private lateinit var tvTotalFollowers: TextView

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// The host activity must implement StreamManager, the only source of the figures shown.
		mStreamManager = activity as StreamManager
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		return super.onCreateDialog(savedInstanceState).apply {
			// A tap outside the sheet cancels it.
			setCanceledOnTouchOutside(true)
		}
	}

	override fun onDismiss(dialog: DialogInterface) {
		super.onDismiss(dialog)
		// cancel stops further ticks and lets the non-daemon timer thread end; without it, the
		// thread would keep posting updates after the sheet is gone.
		mTimer.cancel()
		mTimer.purge()
	}

	override fun setupContent(view: View) {
		view.findViewById<LinearLayout>(R.id.content_container).let { container ->
			container.removeAllViews()
			val contentView = View.inflate(nonNullContext, R.layout.live_stream_statistics_indicator, null)

			tvTimer = contentView.findViewById(R.id.tv_timer_text)
			tvActiveViewerCount = contentView.findViewById(R.id.tv_viewers_active)
			tvTotalViewerCount = contentView.findViewById(R.id.tv_viewers_total)
			tvInStreamDiamondsCount = contentView.findViewById(R.id.tv_diamonds_in_stream)
			tvTotalDiamondsCount = contentView.findViewById(R.id.tv_diamonds_total)
			tvInStreamFollowers = contentView.findViewById(R.id.tv_followers_in_stream)
			tvTotalFollowers = contentView.findViewById(R.id.tv_followers_total)

			// Refreshes the statistics once per second on the UI thread
			mTimer = Timer("callTimer", false).apply {
				// A delay of 0 fills the views at once. Views may only be touched on the main
				// thread, so each tick posts a StatsRefreshRunnable, and the update is skipped
				// when the fragment has no activity.
				scheduleAtFixedRate(object : TimerTask() {
					override fun run() {
						activity?.runOnUiThread(StatsRefreshRunnable(this@LiveStreamStatisticsBottomSheetDialog))
					}
				}, 0, 1000)
			}

			container.addView(contentView)
		}
	}

	private fun updateStats() {
		val info = mStreamManager.streamInfo2

		// Elapsed time is now minus startTimeTS in milliseconds, cut to whole seconds. Example:
		// 3,725,000 ms becomes 3725 s and shows as 1:02:05, while 125 s shows as 02:05.
		tvTimer.text = DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - info.startTimeTS))
		// Counts are shown as plain numbers without grouping.
		tvActiveViewerCount.text = info.liveStreamStats.activeViewers.toString()
		tvTotalViewerCount.text = info.liveStreamStats.totalViewers.toString()
		tvInStreamDiamondsCount.text = info.liveStreamStats.inStreamDiamonds.toString()
		tvTotalDiamondsCount.text = info.liveStreamStats.totalDiamonds.toString()
		tvInStreamFollowers.text = info.liveStreamStats.inStreamFollowers.toString()
		tvTotalFollowers.text = info.liveStreamStats.totalFollowers.toString()
	}

	override fun onClick(v: View) {

	}

	override fun onResume() {
		super.onResume()
	}

	override fun isCompactLayout(): Boolean {
		return true
	}

	/**
	 * Holds the dialog so the timer task can run updateStats on the UI thread.
	 */
	class StatsRefreshRunnable(private val dialog: LiveStreamStatisticsBottomSheetDialog) : Runnable {

		override fun run() {
			dialog.updateStats()
		}
	}

	companion object {

		fun newInstance(): LiveStreamStatisticsBottomSheetDialog {
			return LiveStreamStatisticsBottomSheetDialog()
		}
	}
}
