/*
 * Forwards viewer responses to a LiveStreamViewersListener and writes each decoded viewer count
 * into the activity's stream stats.
 */
package tr.com.pelmelin.videochat.livestream.activities

import org.json.JSONObject
import tr.com.pelmelin.videochat.livestream.pojos.ViewersModel
import tr.com.pelmelin.videochat.networklisteners.LiveStreamViewersListener
import tr.com.pelmelin.videochat.networklisteners.ResponseListener
import tr.com.pelmelin.videochat.utils.decodeFromJsonString

class ViewersResponseListener(
    private val listener: LiveStreamViewersListener,
    private val activity: BaseLiveStreamActivity
) : ResponseListener {
    override fun onExceptionOccurred(exception: Exception) {
        listener.onExceptionOccurred(exception)
    }

    override fun onSuccess(response: JSONObject) {
        // The raw JSON is delivered first, so the listener gets it even when decoding below
        // throws.
        listener.onSuccess(response)
        val model = response.decodeFromJsonString<ViewersModel>()
        // Stored before onStreamStatsUpdated and onViewersReady, so both see the new count.
        activity.streamInfo.liveStreamStats.activeViewers = model.viewerCount
        activity.onStreamStatsUpdated()
        listener.onViewersReady(model)
    }

    override fun onConnectionFailed() {
        listener.onConnectionFailed()
    }
}
