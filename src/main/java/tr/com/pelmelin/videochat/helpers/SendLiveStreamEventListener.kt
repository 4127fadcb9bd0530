/*
 * Passes a network reply through to an optional ResponseListener and turns a request error into
 * onConnectionFailed.
 */
package tr.com.pelmelin.videochat.helpers

import org.json.JSONObject

import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.networklisteners.ResponseListener

/**
 * The response is passed without checking any success flag in the JSON.
 */
internal class SendLiveStreamEventListener(private val listener: ResponseListener?) : VideoChatNetworkRequestListener {
    override fun onSuccess(response: JSONObject) {
        listener?.onSuccess(response)
    }

    override fun onError() {
        listener?.onConnectionFailed()
    }

}
