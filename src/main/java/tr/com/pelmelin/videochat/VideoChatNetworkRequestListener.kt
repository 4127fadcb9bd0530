/*
 * Outcome callback that gets a JSON object on success, or an error signal with no detail.
 */
package tr.com.pelmelin.videochat

import org.json.JSONObject

interface VideoChatNetworkRequestListener {
    fun onSuccess(response: JSONObject)
    fun onError()
}
