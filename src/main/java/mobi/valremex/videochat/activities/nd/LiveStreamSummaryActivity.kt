/*
 * Reads a LeaveStreamModel from the "model" key of the intent's "data" bundle extra when created;
 * summaryModel stays null if either is absent.
 */
package mobi.valremex.videochat.activities.nd

import android.os.Bundle
import mobi.valremex.nd.CoreFragmentActivity
import tr.com.pelmelin.videochat.livestream.pojos.LeaveStreamModel

class LiveStreamSummaryActivity : CoreFragmentActivity() {

    private var summaryModel: LeaveStreamModel? = null

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)

        if (intent != null) {
            summaryModel =
                intent.getBundleExtra("data")?.getParcelable<LeaveStreamModel>("model")
        }
        summaryModel.toString()
    }

    companion object
}
