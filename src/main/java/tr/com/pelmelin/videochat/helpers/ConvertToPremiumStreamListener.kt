/*
 * Passes the convert-to-premium-stream result to an optional ResponseListener, sending the JSON
 * response through onSuccess and a request error through onConnectionFailed; nothing happens when
 * the listener is null.
 */
package tr.com.pelmelin.videochat.helpers

import org.json.JSONObject

import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.networklisteners.ResponseListener

class ConvertToPremiumStreamListener(private val listener: ResponseListener?) :
    VideoChatNetworkRequestListener {

    override fun onSuccess(response: JSONObject) {
        if (listener != null) {
            listener.onSuccess(response)
        }
    }

    override fun onError() {
        if (listener != null) {
            listener.onConnectionFailed()
        }
    }
}
