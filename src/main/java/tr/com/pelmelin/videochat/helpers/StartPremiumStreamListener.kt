/*
 * Maps a premium-stream start response onto an optional ResponseListener: only a response with
 * "success" true reaches onSuccess. Both a refused response and a transport error end in
 * onConnectionFailed.
 */
package tr.com.pelmelin.videochat.helpers

import org.json.JSONObject
import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.networklisteners.ResponseListener

class StartPremiumStreamListener(private val listener: ResponseListener?) : VideoChatNetworkRequestListener {
    override fun onSuccess(response: JSONObject) {
        // A response without "success" true is reported to the listener as a failure.
        if (response.optBoolean("success")) {
            listener?.onSuccess(response)
        } else {
            val failCode = response.optInt("failCode", -1)
            listener?.onConnectionFailed()
        }
    }

    override fun onError() {
        listener?.onConnectionFailed()
    }
}
