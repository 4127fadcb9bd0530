/*
 * Handles a stream preview response with one recovery step: when the server refuses and names a
 * channel, the manager is asked to leave that channel. If leaving succeeds, the preview is
 * requested again with count raised by one, so count works as the attempt number.
 */
package tr.com.pelmelin.videochat.helpers

import org.json.JSONObject
import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.networklisteners.ResponseListener

class StreamPreviewListener(
    private val listener: ResponseListener?,
    private val count: Int,
    private val manager: VideoChatCallManager
) : VideoChatNetworkRequestListener {
    override fun onSuccess(response: JSONObject) {
        if (response.optBoolean("success")) {
            listener?.onSuccess(response)
        } else {
            val channelName = response.optString("channelName")
            // On the first attempt, leave the stream the server reports and retry the preview once.
            if (channelName.isNotEmpty() && count == 0) {
                // Example: with count 0 and a refusal naming channel "x", leaveStream("x") runs
                // and, on success, streamPreview is called with count 1.
                manager.leaveStream(channelName, object : ResponseListener {
                    override fun onSuccess(response: JSONObject) {
                        if (response.optBoolean("success")) {
                            manager.streamPreview(listener, count + 1)
                        } else {
                            // A refused leave is handed to the caller as the leave response
                            // through onSuccess, so the caller must check its success flag.
                            listener?.onSuccess(response)
                        }
                    }
                    override fun onConnectionFailed() { listener?.onConnectionFailed() }
                    override fun onExceptionOccurred(exception: Exception) { listener?.onExceptionOccurred(exception) }
                })
            } else {
                // A refusal without a channel name, or seen with count above 0, reaches the caller
                // through onSuccess, not onConnectionFailed.
                listener?.onSuccess(response)
            }
        }
    }

    override fun onError() {
        listener?.onConnectionFailed()
    }
}
