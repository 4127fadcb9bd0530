package tr.com.pelmelin.videochat.helpers

import org.json.JSONObject
import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.networklisteners.ResponseListener

class StartPremiumStreamListener(private val listener: ResponseListener?) : VideoChatNetworkRequestListener {
    override fun onSuccess(response: JSONObject) {
        // The caller hears only about success; a response without "success" true reaches no
        // listener.
        if (response.optBoolean("success")) {
            listener?.onSuccess(response)
        } else {
            val failCode = response.optInt("failCode", -1)
        }
    }

    override fun onError() {
        listener?.onConnectionFailed()
    }
}
