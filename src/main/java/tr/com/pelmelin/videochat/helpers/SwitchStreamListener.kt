/*
 * Passes a stream switch response to the optional listener as is, whatever its "success" value,
 * and reports transport errors as onConnectionFailed.
 */
package tr.com.pelmelin.videochat.helpers

import org.json.JSONObject
import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.networklisteners.ResponseListener

class SwitchStreamListener(private val listener: ResponseListener?) : VideoChatNetworkRequestListener {
    override fun onSuccess(response: JSONObject) {
        val success = response.optBoolean("success")
        listener?.onSuccess(response)
    }

    override fun onError() {
        listener?.onConnectionFailed()
    }
}
