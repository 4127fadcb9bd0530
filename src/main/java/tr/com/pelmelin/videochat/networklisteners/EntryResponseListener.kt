/*
 * Extends the base response callbacks with one callback per kind of random-call entry result. Each
 * carries either the parsed model or the raw JSON the handler needs.
 */
package tr.com.pelmelin.videochat.networklisteners

import org.json.JSONObject
import tr.com.pelmelin.videochat.pojos.BehaviorWarningDialogData
import tr.com.pelmelin.videochat.pojos.VideoChatRandomCallEntry
import tr.com.pelmelin.videochat.pojos.WhiteListedUserInfo

interface EntryResponseListener : ResponseListener {
    /**
     * Callers that omit isVipUser pass true.
     */
    fun onEntry(entryModel: VideoChatRandomCallEntry, isVipUser: Boolean = true)

    fun onShowWhiteListedInfo(info: WhiteListedUserInfo)

    fun onHasWaitingCall()

    fun onBehaviorWarning(data: BehaviorWarningDialogData)

    fun onWhitelistedCandidateDialog(response: JSONObject)
}
