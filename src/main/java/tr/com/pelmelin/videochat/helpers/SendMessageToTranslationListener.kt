/*
 * Turns a translation response into a gotTranslation call tagged with the id given at
 * construction, so the receiver can match the result to the text it asked about.
 */
package tr.com.pelmelin.videochat.helpers

import org.json.JSONObject
import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.networklisteners.ResponseListener
import tr.com.pelmelin.videochat.networklisteners.VideoChatTranslationListener

class SendMessageToTranslationListener(
    private val translationListener: VideoChatTranslationListener,
    private val id: String,
    private val responseListener: ResponseListener?
) : VideoChatNetworkRequestListener {
    override fun onSuccess(response: JSONObject) {
        // A response without a true "success" leads to no callback at all.
        if (response.optBoolean("success")) {
            val translation = response.optString("translatedString")
            translationListener.gotTranslation(id, translation)
        }
    }

    /**
     * Only the network error path reaches the optional responseListener.
     */
    override fun onError() {
        responseListener?.onConnectionFailed()
    }
}
