/*
 * Continues the retry started by CreateStreamListener. Once leaving the old channel succeeds, it
 * asks the manager to create the stream again with the same type, tags and gift id, and with
 * tryCount + 1. A failed leave, an exception or a connection failure goes to the original
 * listener, so the caller sees one final outcome.
 */
package tr.com.pelmelin.videochat.helpers

import org.json.JSONObject

import tr.com.pelmelin.videochat.livestream.enumerations.StreamType
import tr.com.pelmelin.videochat.livestream.pojos.TagItem
import tr.com.pelmelin.videochat.networklisteners.ResponseListener

class CreateStreamRetryListener(
    private val manager: VideoChatCallManager,
    private val streamType: StreamType,
    private val tags: List<TagItem?>,
    private val premiumStreamRequiredGiftId: String?,
    private val listener: ResponseListener?,
    private val tryCount: Int
) : ResponseListener {

    override fun onExceptionOccurred(e: Exception) {
        if (listener != null) {
            listener.onExceptionOccurred(e)
        }
    }

    override fun onSuccess(response: JSONObject) {
        if (response.optBoolean("success")) {
            manager.createStream(
                streamType,
                tags,
                premiumStreamRequiredGiftId,
                listener,
                tryCount + 1
            )
        } else if (listener != null) {
            listener.onSuccess(response)
        }
    }

    override fun onConnectionFailed() {
        if (listener != null) {
            listener.onConnectionFailed()
        }
    }
}
