/*
 * Handles the check-call response for an incoming call. When the response succeeds with a data
 * object, the callee info is parsed and the user's coin balance is stored in the configuration
 * singleton. The callee screen is then requested and the manager is told that a call activity is
 * starting. Every path ends with manager.onJobFinished, which gets false only after the call
 * activity was started and true on any failure, parse error or connection error.
 */
package tr.com.pelmelin.videochat.helpers

import org.json.JSONException
import org.json.JSONObject

import tr.com.pelmelin.videochat.VideoChatConfigurationManager
import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.logger.activeLogger
import tr.com.pelmelin.videochat.networklisteners.CheckCallResponseListener
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCalleeInfo

class DoCheckCallListener(
    private val responseListener: CheckCallResponseListener?,
    private val manager: VideoChatCallManager
) : VideoChatNetworkRequestListener {

    override fun onSuccess(response: JSONObject) {
        activeLogger.log("Check call request has finished successfully, data: $response")
        // JSONObject.isNull is true both for a missing key and for a JSON null, so either case
        // takes the else branch and finishes the job as failed.
        if (response.optBoolean("success") && !response.isNull("data")) {
            try {
                val callItem =	VideoChatDirectCalleeInfo.getCallInfo(
					response.optJSONObject("data")
				)

                VideoChatConfigurationManager.getInstance().coins = callItem.userCoins.toInt()

                if (responseListener != null) {
                    responseListener.onStartCalleeActivity(callItem)
                }

                manager.startingCallActivity()
                manager.onJobFinished(false)
                activeLogger.log("Started call activity")
            }
            catch (e: JSONException) {
                activeLogger.log("An exception occurred while starting the call activity")
                if (responseListener != null) {
                    responseListener.onExceptionOccurred(e)
                }
                VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
                manager.onJobFinished(true)
            }
        } else {
            manager.onJobFinished(true)
        }
    }

    override fun onError() {
        if (responseListener != null) {
            responseListener.onConnectionFailed()
        }

        manager.onJobFinished(true)
    }
}
