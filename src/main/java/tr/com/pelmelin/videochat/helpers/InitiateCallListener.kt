/*
 * Handles the outgoing direct-call response for one callee. An optional rtmHealthCheckConfig is
 * parsed and stored first; if parsing fails, the failure is reported but the rest of the handling
 * still runs. A successful response starts the caller screen and finishes the job with false.
 * Otherwise one dialog callback is chosen from the response and the job finishes with true. A
 * connection error reports an unexpected-error event, notifies the listener and finishes the job
 * as failed.
 */
package tr.com.pelmelin.videochat.helpers

import org.json.JSONException
import org.json.JSONObject

import tr.com.pelmelin.videochat.VideoChatConfigProviderSingleton
import tr.com.pelmelin.videochat.VideoChatConfigurationManager
import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.enumerations.UnexpectedError
import tr.com.pelmelin.videochat.logger.activeLogger
import tr.com.pelmelin.videochat.networklisteners.InitiateCallResponseListener
import tr.com.pelmelin.videochat.pojos.BehaviorWarningDialogData
import tr.com.pelmelin.videochat.pojos.RtmHealthCheckConfig
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCallerInfo

class InitiateCallListener(
    private val calleeId: Int,
    private val manager: VideoChatCallManager,
    private val responseListener: InitiateCallResponseListener?
) : VideoChatNetworkRequestListener {

    override fun onError() {
        activeLogger.log("Http connection error videochat/initiate_call. Callee id: $calleeId")
        manager.sendUnexpectedError(UnexpectedError.DIRECT_CALL_HTTP_CONNECTION_ERROR)

        if (responseListener != null) {
            responseListener.onConnectionFailed()
        }

        manager.onJobFinished(true)
    }

    override fun onSuccess(response: JSONObject) {
        activeLogger.log("videochat/initiate_call request has been completed successfully. Callee id: $calleeId")
        // The health-check config is stored before the success check, so it is applied whether or
        // not the call goes ahead.
        if (response.has("rtmHealthCheckConfig")) {
            try {
                val rtmHealthCheckConfig = RtmHealthCheckConfig(
                    response.getJSONObject("rtmHealthCheckConfig")
                )

                VideoChatConfigProviderSingleton.getInstance()
                    .setRtmHealthCheckConfig(rtmHealthCheckConfig)
            } catch (e: JSONException) {
                activeLogger.log(
                    "Error while parsing rtmHealthCheckConfig, exception: ${e.message} . Callee id: $calleeId"
                )
                // The event carries the exception message, or an empty string when it is null, and
                // the callee id. Execution then continues to the success check.
                manager.sendUnexpectedError(
                    UnexpectedError.DIRECT_CALL_RTM_HEALTH_CHECK_CONFIG_PARSE_FAIL,
                    hashMapOf(
                        "exception" to (e.message ?: ""),
                        "callee_id" to calleeId.toString()
                    )
                )

                if (responseListener != null) {
                    responseListener.onExceptionOccurred(e)
                }
                VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
            }
        }

        activeLogger.log(
            "initiate_call returns success -> ${response.optBoolean("success")}. Callee id: $calleeId, response: $response"
        )
        // Success returns early with onJobFinished(false). Every other outcome reaches the shared
        // onJobFinished(true) at the end, except the waiting-call case, which finishes on its own.
        if (response.optBoolean("success")) {
            val callItem =
                VideoChatDirectCallerInfo.getCallInfo(response)

            VideoChatConfigurationManager.getInstance().coins = callItem.userCoins.toInt()

            responseListener?.onStartCallerActivity(callItem)

            manager.startingCallActivity()
            manager.onJobFinished(false)
            return
        }

        val verifyEmailDialog = response.optJSONObject("verify_email_dialog")
        val candidateDialog = response.optJSONObject("candidate_dialog")
        val greenlistPreventionDialog = response.optJSONObject("greenlist_prevention_dialog")

        // showDialog comes before every other key, so "videoVip" and "coin" pick their dialogs
        // even when the response also has have_call_waiting or dialog objects.
        if (response.optString("showDialog") == "videoVip") {
            responseListener?.onShowVipDialog(response)
        } else if (response.optString("showDialog") == "coin") {
            responseListener?.onShowCoinDialog(response)
        } else {
            // The remaining keys are checked in a fixed order: waiting call, behavior warning,
            // verify email, candidate, green list. The first one present wins, and when none is
            // present the unavailable dialog is shown.
            if (response.optBoolean("have_call_waiting")) {
                // Here the job is finished before the listener is called, and the method returns,
                // so the onJobFinished at the end is not reached a second time.
                manager.onJobFinished(true)
                responseListener?.onHasWaitingCall(response)
                return
            } else if (response.optJSONObject("behaviorWarningDialog") != null) {
                // WarningDialogSeenListener lets the dialog tell the manager once it has been
                // shown.
                responseListener?.onShowBehaviorWarningDialog(
                    BehaviorWarningDialogData(response.optJSONObject("behaviorWarningDialog")),
                    WarningDialogSeenListener(manager)
                )
            } else if (verifyEmailDialog != null) {
                responseListener?.onShowVerifyEmailDialog(verifyEmailDialog)
            } else if (candidateDialog != null) {
                responseListener?.onShowWhitelistedCandidateDialog(candidateDialog)
            } else if (greenlistPreventionDialog != null) {
                responseListener?.onShowGreenListPreventionDialog(greenlistPreventionDialog)
            } else {
                responseListener?.onShowUnavailableDialog(response)
            }
        }

        manager.onJobFinished(true)
    }
}
