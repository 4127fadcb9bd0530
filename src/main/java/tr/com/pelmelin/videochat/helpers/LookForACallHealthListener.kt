/*
 * Continues a call search once the RTM health check passes. A failed check reports an unexpected
 * error and tells the listener. A passed one builds query parameters, moves the shared state
 * manager to FETCHING and, after a configured delay, sends a GET to the given url on a global
 * coroutine. The JSON reply first updates shared config (RTM health settings, coins, points) and
 * is then routed through a fixed priority of flags to one outcome, such as a match, a waiting
 * call, a dialog or leaving the search. The created Job is handed to the listener straight away.
 */
package tr.com.pelmelin.videochat.helpers

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

import tr.com.pelmelin.videochat.RequestType
import tr.com.pelmelin.videochat.VideoChatConfigProviderSingleton
import tr.com.pelmelin.videochat.VideoChatConfigurationManager
import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.VideoChatStateManager
import tr.com.pelmelin.videochat.agora.AgoraRtmHelper
import tr.com.pelmelin.videochat.enumerations.UnexpectedError
import tr.com.pelmelin.videochat.enumerations.VideoChatEvent
import tr.com.pelmelin.videochat.enumerations.VideoChatState
import tr.com.pelmelin.videochat.networklisteners.SearchResponseListener
import tr.com.pelmelin.videochat.pojos.BehaviorWarningDialogData
import tr.com.pelmelin.videochat.pojos.InvitePromotionDialogData
import tr.com.pelmelin.videochat.pojos.RtmHealthCheckConfig
import tr.com.pelmelin.videochat.pojos.VideoChatCallInfo
import tr.com.pelmelin.videochat.pojos.VideoChatFakeCallConfiguration
import tr.com.pelmelin.videochat.pojos.VideoChatSearchModel

/**
 * callManager receives error reports and promotion-seen events, and listener receives each
 * outcome. The listener may be null: outcomes are then dropped, but the writes to shared config
 * and state still happen.
 */
internal class LookForACallHealthListener(
        private val extraParams: HashMap<String, String>?,
        private val listener: SearchResponseListener?,
        private val url: String,
        private val callManager: VideoChatCallManager
) : AgoraRtmHelper.AgoraHealthCallbackListener {
    /**
     * The health check failed, so no search request is made, and the error is reported before the
     * listener hears of it.
     */
    override fun onError() {
        callManager.sendUnexpectedError(UnexpectedError.SEARCH_CALL_MANAGER_CHECK_HEALTH_ERROR)
        listener?.onHealthCheckFailed()
    }

    override fun onSuccess() {
        val params = HashMap<String, String>()
        // The caller's extra params go in first, so gender and country set below overwrite the
        // same keys; e.g. extraParams {"gender":"x","a":"1"} ends with gender from config and a=1.
        if(extraParams != null && extraParams.isNotEmpty()) {
            params.putAll(extraParams)
        }
        params.put("gender", VideoChatConfigProviderSingleton.getInstance().config.genderSelection.toString())
        // Country is only sent when a region server key is selected; otherwise any country from
        // extraParams stays.
        VideoChatConfigProviderSingleton.getInstance().config.selectedRegionServerKey?.let {
            params.put("country", it)
        }
        // State moves to FETCHING as soon as the check passes, before the delay and the request.
        VideoChatStateManager.getInstance().onEvent(VideoChatEvent.FETCHING)
        VideoChatStateManager.getInstance().setmCurrentState(VideoChatState.FETCHING)
        // launch returns at once, so the Job reaches the listener before the delay ends;
        // cancelling it during the delay stops the request from being sent.
        val job = GlobalScope.launch {
            delay(VideoChatConfigProviderSingleton.getInstance().config.searchRequestStartDelayMillis)
            VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.GET, url, params, object : VideoChatNetworkRequestListener {
                override fun onError() {
                    callManager.sendUnexpectedError(UnexpectedError.SEARCH_CALL_MANAGER_HTTP_CONNECTION_ERROR)
                    listener?.onExitSearch()
                }

                override fun onSuccess(response: JSONObject) {
                    // Defaults to empty and is passed to the fake-match, continue-chat and
                    // promotion paths and to sendPromotionDialogSeenEvent.
                    val promotionDialogCallbackUrl = response.optString("promotionDialogCallbackUrl", "")
                    // A malformed rtmHealthCheckConfig is reported and logged, but the rest of the
                    // reply is still handled.
                    if(response.has("rtmHealthCheckConfig")) {
                        try {
                            VideoChatConfigProviderSingleton.getInstance().rtmHealthCheckConfig = RtmHealthCheckConfig(response.getJSONObject("rtmHealthCheckConfig"))
                        } catch (jsonException: JSONException) {
                            listener?.onExceptionOccurred(jsonException)
                            VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(jsonException)
                        }
                    }
                    // optInt without a fallback stores 0 when userCoins is absent. Points instead
                    // fall back to their current value, so a missing userPoints leaves them
                    // unchanged.
                    VideoChatConfigurationManager.getInstance().coins = response.optInt("userCoins")
                    try {
                        VideoChatConfigProviderSingleton.getInstance().config.setPoints(response.optInt("userPoints", VideoChatConfigProviderSingleton.getInstance().config.points.toInt()))
                    } catch (exception: Exception) {

                    }
                    // The raw JSON goes to the listener before any branch, so the listener sees it
                    // even for replies that end in onExitSearch.
                    listener?.onSuccess(response)
                    val haveCallWaiting = response.optBoolean("have_call_waiting", false)
                    val fakeMatchCard = response.optBoolean("fakeMatchCard", false)
                    val behaviorWarningDialog = response.optJSONObject("behaviorWarningDialog")
                    val verifyEmailDialog = response.optJSONObject("verify_email_dialog")
                    val candidateDialog = response.optJSONObject("candidate_dialog")
                    val greenlistPreventionDialog = response.optJSONObject("greenlist_prevention_dialog")
                    // Branches are checked in this order and the first match wins; e.g. a reply
                    // with success=true and a behaviorWarningDialog only yields the search model,
                    // never the warning dialog.
                    if (fakeMatchCard) {
                        // The fake match runs on its own coroutine, so onNewRtmChannelCode below
                        // is not ordered relative to onFakeMatch.
                        GlobalScope.launch {
                            try {
                                // dialogData.me holds a JSON string that is parsed again; a
                                // missing key or bad JSON lands in the catch and ends the search.
                                val me = response.getJSONObject("dialogData").getString("me")
                                listener?.onFakeMatch(VideoChatCallInfo.getCallInfo(JSONObject(me)), response.optLong("shouldShowAfterMS"), VideoChatFakeCallConfiguration.getCallConfiguration(response))
                                callManager.sendPromotionDialogSeenEvent(promotionDialogCallbackUrl)
                            } catch (jsonException: JSONException) {
                                listener?.onExceptionOccurred(jsonException)
                                VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(jsonException)
                                listener?.onExitSearch()
                            }
                        }

                    } else if (haveCallWaiting) {
                        listener?.onHasWaitingCall()
                    } else if (response.optBoolean("success")) {
                        // Missing fields fall back to empty strings or 0, and dialogData to null,
                        // before the search model is built for the overloaded onSuccess.
                        val stoken = response.optString("signalingToken", "")
                        val susername = response.optString("signalingUsername", "")
                        val mid = response.optInt("match")
                        val id = response.optJSONObject("dialogData")
                        val smsUsername = response.optString("matchSignalingUsername", "")
                        val coins = response.optInt("userCoins", 0)
                        val points = response.optInt("userPoints", 0)
                        val showType = response.optString("showType", "")
                        val videoChatSearchModel = VideoChatSearchModel(stoken, susername, mid, id, smsUsername, coins, points, showType)
                        listener?.onSuccess(videoChatSearchModel)
                    } else if (response.optBoolean("shouldShowContinueChatDialog")) {
                        listener?.onShowContinueChatDialog(response, response.optLong("shouldShowAfterMS"), promotionDialogCallbackUrl)
                    } else if (response.optBoolean("shouldShowPromotionDialog")) {
                        val coinPromotionDialogData = response.optJSONObject("coinPromotionDialog")

                        // If the flag is set but the dialog data is missing, the dialog is still
                        // marked as seen, an error is reported and the search ends.
                        if(coinPromotionDialogData != null) {
                            listener?.onShowCoinPromotionDialog(coinPromotionDialogData, response.optLong("shouldShowAfterMS"), promotionDialogCallbackUrl)
                        }
                        else {
                            callManager.sendPromotionDialogSeenEvent(promotionDialogCallbackUrl)
                            callManager.sendUnexpectedError(UnexpectedError.SEARCH_COIN_PROMOTION_DIALOG_MISSING_DATA)
                            listener?.onExitSearch()
                        }
                    } else if(response.optBoolean("shouldShowCoinClaimDialog")) {
                        val coinClaimDialogData = response.optJSONObject("coinClaimDialog")

                        if(coinClaimDialogData != null) {
                            listener?.onShowCoinClaimDialog(coinClaimDialogData, response.optLong("shouldShowAfterMS"), promotionDialogCallbackUrl)
                        }
                        else {
                            callManager.sendPromotionDialogSeenEvent(promotionDialogCallbackUrl)
                            callManager.sendUnexpectedError(UnexpectedError.SEARCH_COIN_CLAIM_DIALOG_MISSING_DATA)
                            listener?.onExitSearch()
                        }
                    }
                    else if(response.optBoolean("invitePromotionDialog")) {
                        val invitePromotionDialogDataJson = response.optJSONObject("invitePromotionDialogData")

                        // The same missing-data handling as the coin promotion and coin claim
                        // branches, with its own error code.
                        if(invitePromotionDialogDataJson != null) {
                            val data = InvitePromotionDialogData(invitePromotionDialogDataJson)
                            listener?.onShowInvitePromotionDialog(data, response.optLong("shouldShowAfterMS"), promotionDialogCallbackUrl)
                        }
                        else {
                            callManager.sendPromotionDialogSeenEvent(promotionDialogCallbackUrl)
                            callManager.sendUnexpectedError(UnexpectedError.SEARCH_INVITE_DIALOG_MISSING_DATA)
                            listener?.onExitSearch()
                        }
                    } else if(behaviorWarningDialog != null) {
                        listener?.onShowBehaviorWarningDialog(BehaviorWarningDialogData(behaviorWarningDialog))
                    } else if(verifyEmailDialog != null) {
                        listener?.onShowVerifyEmailDialog(verifyEmailDialog)
                    } else if(candidateDialog != null) {
                        listener?.onShowWhitelistedCandidateDialog(candidateDialog)
                    } else if(greenlistPreventionDialog != null) {
                        listener?.onShowGreenListPreventionDialog(greenlistPreventionDialog)
                    } else {
                        // No known flag or dialog matched, so the reply is reported as unhandled
                        // and the search ends.
                        callManager.sendUnexpectedError(UnexpectedError.SEARCH_CANNOT_HANDLE_RESPONSE)
                        listener?.onExitSearch()
                    }

                    // Runs after whichever branch was taken, including the error ones.
                    val rtmChannelCode = response.optString("rtmChannelCode")
                    listener?.onNewRtmChannelCode(rtmChannelCode)
                }
            })
        }
        listener?.onDelayedJobDefined(job)
    }
}
