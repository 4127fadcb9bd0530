/*
 * Base callbacks shared by the network listeners. Each defaults to doing nothing, so implementers
 * override only the ones they need.
 */
package tr.com.pelmelin.videochat.networklisteners

import org.json.JSONObject

interface ResponseListener {
    fun onExceptionOccurred(exception: Exception) = Unit

    fun onSuccess(response: JSONObject) = Unit

    fun onConnectionFailed() = Unit
}
