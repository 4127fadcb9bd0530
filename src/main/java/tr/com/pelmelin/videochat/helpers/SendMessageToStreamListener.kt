/*
 * Adapts a network-layer callback to an optional ResponseListener: responses pass through
 * unchanged whatever they contain, transport errors become onConnectionFailed, and a null listener
 * drops both.
 */
package tr.com.pelmelin.videochat.helpers

import org.json.JSONObject
import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.networklisteners.ResponseListener

class SendMessageToStreamListener(private val listener: ResponseListener?) : VideoChatNetworkRequestListener {
    override fun onSuccess(response: JSONObject) {
        listener?.onSuccess(response)
    }

    override fun onError() {
        listener?.onConnectionFailed()
    }
}
