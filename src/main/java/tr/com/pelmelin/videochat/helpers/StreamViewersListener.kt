/*
 * Passes a stream-viewers response unchanged to the optional listener and reports transport errors
 * as onConnectionFailed; with a null listener both are dropped.
 */
package tr.com.pelmelin.videochat.helpers

import org.json.JSONObject
import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.networklisteners.ResponseListener

class StreamViewersListener(private val listener: ResponseListener?) : VideoChatNetworkRequestListener {
    override fun onSuccess(response: JSONObject) {
        listener?.onSuccess(response)
    }

    override fun onError() {
        listener?.onConnectionFailed()
    }
}
