/*
 * Serves as the callback for the warning-dialog request, ignoring both the response and any error.
 */
package tr.com.pelmelin.videochat.helpers

import org.json.JSONObject
import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener

class SendWarningDialogSeenListener : VideoChatNetworkRequestListener {
    override fun onSuccess(response: JSONObject) {
    }

    override fun onError() {
    }

}
