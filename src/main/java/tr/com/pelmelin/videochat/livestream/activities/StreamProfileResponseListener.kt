/*
 * Adapts a JSON ResponseListener to a LiveStreamProfileListener. Failures and lost connections
 * pass straight through, and a successful response is decoded into a VideoChatProfileModel before
 * onProfileReady is called.
 */
package tr.com.pelmelin.videochat.livestream.activities

import org.json.JSONObject
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatProfileModel
import tr.com.pelmelin.videochat.networklisteners.LiveStreamProfileListener
import tr.com.pelmelin.videochat.networklisteners.ResponseListener
import tr.com.pelmelin.videochat.utils.decodeFromJsonString

class StreamProfileResponseListener(
    private val listener: LiveStreamProfileListener
) : ResponseListener {
    override fun onExceptionOccurred(exception: Exception) {
        listener.onExceptionOccurred(exception)
    }

    override fun onSuccess(response: JSONObject) {
        // A decoding error, or an exception from onProfileReady itself, is reported through
        // onExceptionOccurred instead of leaving onSuccess.
        try {
            val streamProfileModel = response.decodeFromJsonString<VideoChatProfileModel>()
            listener.onProfileReady(
                streamProfileModel
            )
        } catch (e: Exception) {
            listener.onExceptionOccurred(e)
        }
    }

    override fun onConnectionFailed() {
        listener.onConnectionFailed()
    }
}
