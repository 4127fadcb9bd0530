/*
 * Sends a request with the given method to a URL, with optional string parameters and an optional
 * listener for the outcome.
 */
package tr.com.pelmelin.videochat

import java.util.HashMap

interface VideoChatNetworkRequestLayer {
    fun makeRequest(
        requestType: RequestType,
        url: String,
        params: HashMap<String, String>?,
        callback: VideoChatNetworkRequestListener?
    )
}
