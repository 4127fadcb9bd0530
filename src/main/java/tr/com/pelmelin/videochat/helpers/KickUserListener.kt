/*
 * Bridges the kick-user request to an optional ResponseListener: a JSON response is passed to
 * onSuccess, and a request error is reported as onConnectionFailed unless the listener is null.
 */
package tr.com.pelmelin.videochat.helpers

import org.json.JSONObject

import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.networklisteners.ResponseListener

class KickUserListener(private val listener: ResponseListener?) :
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
