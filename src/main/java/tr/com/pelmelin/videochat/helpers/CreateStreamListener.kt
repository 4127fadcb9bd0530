/*
 * Handles the create-stream response. A successful result goes straight to the caller's listener.
 * A failure that carries a channelName on the first attempt starts one leave-then-recreate cycle
 * through CreateStreamRetryListener. That retry raises tryCount, so a second failure is handed to
 * the listener instead of looping again.
 */
package tr.com.pelmelin.videochat.helpers

import org.json.JSONObject

import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.livestream.enumerations.StreamType
import tr.com.pelmelin.videochat.livestream.pojos.TagItem
import tr.com.pelmelin.videochat.networklisteners.ResponseListener

class CreateStreamListener(
    private val listener: ResponseListener?,
    private val tryCount: Int,
    private val manager: VideoChatCallManager,
    private val streamType: StreamType,
    private val tags: List<TagItem?>,
    private val premiumStreamRequiredGiftId: String?
) : VideoChatNetworkRequestListener {

    override fun onSuccess(response: JSONObject) {
        if (response.optBoolean("success")) {
            if (listener != null) {
                listener.onSuccess(response)
            }
        } else {
            val channelName = response.optString("channelName")
            // Only tryCount 0 retries, which limits the cycle to one leave-and-recreate. An empty
            // channelName, or any later attempt, falls through and hands the unsuccessful response
            // to the listener.
            if (!channelName.isNullOrEmpty() && tryCount == 0) {
                manager.leaveStream(
                    channelName,
                    CreateStreamRetryListener(
                        manager,
                        streamType,
                        tags,
                        premiumStreamRequiredGiftId,
                        listener,
                        tryCount
                    )
                )
            } else if (listener != null) {
                listener.onSuccess(response)
            }
        }
    }

    override fun onError() {
        if (listener != null) {
            listener.onConnectionFailed()
        }
    }
}
