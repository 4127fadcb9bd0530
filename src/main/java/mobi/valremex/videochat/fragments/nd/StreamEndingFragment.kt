/*
 * Runs a call check whenever a local "mobi.valremex.CHECK_VIDEO_CALL" broadcast arrives while the
 * fragment is resumed. The single receiver is registered in onResume and removed in onPause, so
 * broadcasts are ignored while paused.
 */
package mobi.valremex.videochat.fragments.nd

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.support.BaseFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager as BroadcastHelper
import app.videochat.calls.CallFlowHelper

open class StreamEndingFragment : BaseFragment() {
    private var receiver: BroadcastReceiver = CheckVideoCallReceiver()

    /**
     * An IllegalArgumentException from unregistering is swallowed, so onPause always finishes.
     */
    private fun unregisterReceiver() {
        try {
            val context = this.context
            if (context != null) {
                BroadcastHelper.getInstance(context).unregisterReceiver(receiver)
            }
        } catch (ignored: IllegalArgumentException) {
        }
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver()
    }

    public override fun onResume() {
        super.onResume()
        val context = this.context
        if (context != null) {
            BroadcastHelper.getInstance(context).registerReceiver(
                receiver,
                IntentFilter("mobi.valremex.CHECK_VIDEO_CALL")
            )
        }
    }

    /**
     * Passes every broadcast it receives to CallFlowHelper.checkCallIfIdle, with the receiving
     * context.
     */
    internal class CheckVideoCallReceiver : BroadcastReceiver() {
        public override fun onReceive(context: Context, intent: Intent) {
            CallFlowHelper.INSTANCE.checkCallIfIdle(context)
        }
    }
}
