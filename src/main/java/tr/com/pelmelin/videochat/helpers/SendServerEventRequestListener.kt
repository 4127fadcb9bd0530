/*
 * Forwards a server-event response to the optional wrapped listener first. If the response carries
 * "sendLocalLogs" true, it then asks the VideoChatCallManager to upload local logs. Errors are
 * only forwarded.
 */
package tr.com.pelmelin.videochat.helpers

import org.json.JSONObject
import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener

class SendServerEventRequestListener(
    private val listener: VideoChatNetworkRequestListener?,
    private val manager: VideoChatCallManager
) : VideoChatNetworkRequestListener {

    override fun onSuccess(response: JSONObject) {
        listener?.onSuccess(response)
        val sendLocalLogs = response.optBoolean("sendLocalLogs")
        if (sendLocalLogs) {
            manager.sendLocalLogs()
        }
    }

    override fun onError() {
        listener?.onError()
    }

}
