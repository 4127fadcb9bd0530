/*
 * Adapts a network request callback to a ResponseListener: the JSON response is forwarded on
 * success, an error becomes onConnectionFailed, and a null listener drops both.
 */
package tr.com.pelmelin.videochat.helpers

import org.json.JSONObject

import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.networklisteners.ResponseListener

class CheckMuteListener(private val listener: ResponseListener?) : VideoChatNetworkRequestListener {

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
