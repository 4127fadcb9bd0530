/*
 * Extends the base response callbacks with the outcomes of starting a direct call. On success,
 * caller info is handed over to open the caller activity. Otherwise one of several dialogs or
 * failures stops the call. Most dialog callbacks receive the raw server JSON, so the handler
 * parses what it shows.
 */
package tr.com.pelmelin.videochat.networklisteners

import org.json.JSONObject
import tr.com.pelmelin.videochat.dialogs.listeners.DialogListener
import tr.com.pelmelin.videochat.pojos.BehaviorWarningDialogData
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCallerInfo

interface InitiateCallResponseListener : ResponseListener {
    fun onStartCallerActivity(callerInfo: VideoChatDirectCallerInfo)
    fun onHealthCheckFailed()
    fun onHasWaitingCall(response: JSONObject)
    fun onShowVerifyEmailDialog(response: JSONObject)
    fun onShowUnavailableDialog(response: JSONObject)
    fun onShowGreenListPreventionDialog(response: JSONObject)
    fun onShowCoinDialog(response: JSONObject)
    fun onShowVipDialog(response: JSONObject)
    /**
     * dialogListener is nullable, so handlers must work when none is supplied.
     */
    fun onShowBehaviorWarningDialog(data: BehaviorWarningDialogData, dialogListener: DialogListener?)
    fun onShowWhitelistedCandidateDialog(response: JSONObject)
}
