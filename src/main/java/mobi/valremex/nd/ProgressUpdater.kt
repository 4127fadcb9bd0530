/*
 * Moves the capture screen's seek bar to the player position in thousandths and reposts itself
 * every 10 ms. For example, 2500 ms of a 10000 ms clip gives 250.
 */
package mobi.valremex.nd

import android.os.Handler

import com.google.android.exoplayer2.ExoPlayer

internal class ProgressUpdater(
    private val player: ExoPlayer?,
    private val captureActivity: NdStoryCaptureActivity,
    private val handler: Handler
) : Runnable {
    override fun run() {
        if (player!!.getDuration() != 0L) {
            captureActivity.progressSeekBar?.setProgress((player.getCurrentPosition() * 1000 / player.getDuration()).toInt())
        } else {
            captureActivity.progressSeekBar?.setProgress(0)
        }

        handler.postDelayed(this, 10)
    }
}
