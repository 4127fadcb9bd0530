/*
 * Logs the outcome of a stop-searching request through activeLogger, then relays it to the
 * optional listener. Any server response counts as success here, whatever its "success" field
 * says.
 */
package tr.com.pelmelin.videochat.helpers

import org.json.JSONObject
import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.logger.activeLogger
import tr.com.pelmelin.videochat.networklisteners.ResponseListener

class StopSearchingListener(private val listener: ResponseListener?) : VideoChatNetworkRequestListener {
    override fun onSuccess(response: JSONObject) {
        activeLogger.log("Stopping searching for a match: success")
        listener?.onSuccess(response)
    }

    override fun onError() {
        activeLogger.log("Stopping searching for a match: seems a failure from the server's response")
        listener?.onConnectionFailed()
    }
}
