/*
 * Relays a stream-profile response untouched to a listener that cannot be null, and turns a
 * transport error into onConnectionFailed.
 */
package tr.com.pelmelin.videochat.helpers

import org.json.JSONObject
import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.networklisteners.ResponseListener

class StreamProfileListener(private val listener: ResponseListener) : VideoChatNetworkRequestListener {
    override fun onSuccess(response: JSONObject) {
        listener.onSuccess(response)
    }

    override fun onError() {
        listener.onConnectionFailed()
    }
}
