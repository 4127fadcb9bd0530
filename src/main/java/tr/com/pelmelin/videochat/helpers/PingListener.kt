/*
 * Sorts a ping reply into one of three listener calls, and reports a failed request as a
 * connection failure.
 */
package tr.com.pelmelin.videochat.helpers

import org.json.JSONObject

import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.networklisteners.PingResponseListener

internal class PingListener(private val listener: PingResponseListener?) : VideoChatNetworkRequestListener {
    override fun onSuccess(response: JSONObject) {
        response.toString()
        // success=false takes priority over have_call_waiting; only a successful reply without a
        // waiting call reaches onSuccess.
        if (!response.optBoolean("success")) {
            listener?.onLookForACall()
        } else if (response.optBoolean("have_call_waiting", false)) {
            listener?.onHasWaitingCall()
        } else {
            listener?.onSuccess(response)
        }
    }

    override fun onError() {
        listener?.onConnectionFailed()
    }
}
