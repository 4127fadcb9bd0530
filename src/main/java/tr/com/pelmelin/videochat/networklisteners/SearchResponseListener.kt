/*
 * Extends the base response callbacks with the outcomes of a match search, from a real or fake
 * match to leaving the search or showing one of several dialogs. It also hands over the coroutine
 * Job of a delayed step, which the receiver can cancel through the Job API.
 */
package tr.com.pelmelin.videochat.networklisteners

import kotlinx.coroutines.Job
import org.json.JSONObject
import tr.com.pelmelin.videochat.pojos.BehaviorWarningDialogData
import tr.com.pelmelin.videochat.pojos.InvitePromotionDialogData
import tr.com.pelmelin.videochat.pojos.VideoChatCallInfo
import tr.com.pelmelin.videochat.pojos.VideoChatFakeCallConfiguration
import tr.com.pelmelin.videochat.pojos.VideoChatSearchModel

interface SearchResponseListener : ResponseListener {
    /**
     * This overloads, and does not override, the inherited onSuccess(JSONObject). Implementers get
     * the parsed search model here, while the JSON variant keeps its no-op default unless it is
     * also overridden.
     */
    fun onSuccess(data: VideoChatSearchModel)

    fun onFakeMatch(response: VideoChatCallInfo, timeOut: Long, fakeCallConfiguration: VideoChatFakeCallConfiguration)

    fun onExitSearch()

    fun onNewRtmChannelCode(channelCode: String)

    fun onHasWaitingCall()

    fun onDelayedJobDefined(job: Job)

    fun onShowBehaviorWarningDialog(data: BehaviorWarningDialogData)

    fun onShowGreenListPreventionDialog(response: JSONObject)

    fun onShowVerifyEmailDialog(response: JSONObject)

    fun onHealthCheckFailed()

    /**
     * The promotion and claim dialogs below repeat the skipAfter and matchId pair, and matchId may
     * be null.
     */
    fun onShowContinueChatDialog(response: JSONObject, skipAfter: Long, matchId: String?)

    /**
     * Unlike the other delayed dialogs, this one takes a non-null sponsorId instead of a nullable
     * matchId.
     */
    fun onShowInvitePromotionDialog(data: InvitePromotionDialogData, skipAfter: Long, sponsorId: String)

    fun onShowCoinPromotionDialog(response: JSONObject, skipAfter: Long, matchId: String?)

    fun onShowCoinClaimDialog(response: JSONObject, skipAfter: Long, matchId: String?)

    fun onShowWhitelistedCandidateDialog(response: JSONObject)
}
