/*
 * Runs the RTM message handshake for a one-to-one call from either the caller or the callee side,
 * choosing the role from which info object is passed in. The callee sets up a loading timeout and
 * posts a "join_direct_call" message after a delay. The caller answers with
 * "join_direct_call_ack", and on that ack the callee moves to a per-second call wait countdown.
 * Later "accept_direct_call" / "accept_direct_call_ack" or "decline_direct_call" messages end the
 * handshake through DirectCallStateListener. All of this shares the channel code, the channel-code
 * check flag, the three timeouts and the global direct call state, and every step reports progress
 * to the server through sendEventToServer.
 */
package tr.com.pelmelin.videochat.livestream.messaging

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject
import tr.com.pelmelin.videochat.VideoChatConfigProviderSingleton
import tr.com.pelmelin.videochat.VideoChatConfigurationManager
import tr.com.pelmelin.videochat.VideoChatDirectCallStateManager
import tr.com.pelmelin.videochat.VideoChatMessage
import tr.com.pelmelin.videochat.enumerations.VideoChatDirectCallState
import tr.com.pelmelin.videochat.enumerations.VideoChatEvent
import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent
import tr.com.pelmelin.videochat.helpers.VideoChatCallManager
import tr.com.pelmelin.videochat.pojos.VideoChatCallConfiguration
import tr.com.pelmelin.videochat.pojos.VideoChatCallInfo
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCalleeInfo
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCallerInfo
import tr.com.pelmelin.videochat.viewmodels.CallWaitingViewModel

/**
 * Exactly one of callerInfo and calleeInfo must be non-null, otherwise the init block throws;
 * which one is set fixes isCaller and the role for the whole lifetime of the instance.
 */
class DirectCallHandshakeManager(val callerInfo: VideoChatDirectCallerInfo? = null,
                                 val calleeInfo: VideoChatDirectCalleeInfo? = null,
                                 val directCallStateListener: DirectCallStateListener) {

    /**
     * The timeout callbacks arrive on different threads: onCallTimedOut comes from a
     * java.util.Timer background thread, and the ack and loading timeouts from main-looper Handler
     * runnables.
     */
    interface DirectCallStateListener {

        /**
         * Fired both by the side that receives "accept_direct_call" and by the side that receives
         * its ack; shouldUseRtmChannelCode tells whether the channel-code check was switched on
         * during the handshake.
         */
        fun onRemoteUserAccepted(callInfo: VideoChatCallInfo,
                                 callConfiguration: VideoChatCallConfiguration,
                                 signalingToken: String,
                                 userCoin: Int,
                                 showType: String,
                                 userPoints: String,
                                 rtmChannelCode: String,
                                 shouldUseRtmChannelCode: Boolean)

        fun onCallerReady(callerInfo: VideoChatDirectCallerInfo)

        fun onCalleeReady(calleeInfo: VideoChatDirectCalleeInfo)

        fun onCallCancelled()

        fun onCallTimedOut()

        fun onCallDeclinedInternally()

        fun onHandshakeFailed()
    }

    companion object {
        /**
         * Callee-only limit of 10 s before the handshake is reported failed; it is not armed when
         * the fake call purchase bottom sheet is enabled.
         */
        private const val LOADING_TIMEOUT_MS = 10000

        /**
         * How long to wait for "join_direct_call_ack" or "accept_direct_call_ack", 5 s, before the
         * ack timeout fires.
         */
        private const val ACK_TIMEOUT_MS = 5000
    }

    /**
     * Assigned in init from whichever info object is present; every send and server event reads
     * the peer username, token and user id from it.
     */
    internal lateinit var viewModel: CallWaitingViewModel
    /**
     * Sent in every outgoing message and compared with the code carried by incoming ones.
     */
    private var mRtmChannelCode: String
    internal var isCaller: Boolean = false
    /**
     * Starts false and is only ever set to true, so once a matching code has been seen, every
     * later message must carry the same code.
     */
    private var mShouldUseRtmChannelCode: Boolean = false

    /**
     * Holds the Timer of the call wait countdown, not the loading timeout; non-null means the
     * countdown is running.
     */
    private var loadingTimer: Timer? = null
    /**
     * Seconds left in the call wait countdown, decremented once per tick.
     */
    private var mCallWaitDuration: Int = 0

    /**
     * Created only on the callee side; it also carries the delayed join post, so clearing it
     * cancels an unsent join as well.
     */
    private var loadingTimeoutHandler: Handler? = null
    private var loadingTimeoutRunnable: Runnable? = null

    private var ackTimeoutHandler: Handler? = null

    /**
     * On the callee side both fields come from calleeInfo in sendJoin; on the caller side they
     * come from the received join body in prepareVideo.
     */
    private var mVideoChatCallConfiguration: VideoChatCallConfiguration? = null
    private var mVideoChatCallInfo: VideoChatCallInfo? = null

    init {
        if (calleeInfo == null && callerInfo == null) {
            throw Exception("Caller info and callee info cannot be null at the same time.")
        } else if (callerInfo != null && calleeInfo != null) {
            throw Exception("Caller info and callee info cannot be set at the same time.")
        }

        isCaller = callerInfo != null

        // The if-expression gives this non-lateinit property a definite value at declaration time,
        // which the compiler cannot infer from the let blocks below.
        mRtmChannelCode = if (callerInfo != null) {
            callerInfo.rtmChannelCode
        } else if (calleeInfo != null) {
            calleeInfo.rtmChannelCode
        } else {
            ""
        }

        callerInfo?.let {
            // Initializing mRtmChannelCode.
            mRtmChannelCode = it.rtmChannelCode

            // The view model is built from the caller info here and from the callee info below, so
            // lateinit viewModel is set before setAgoraCallbacks installs listeners that read it.
            viewModel = CallWaitingViewModel(it)
        }
        calleeInfo?.let {
            // Initializing mRtmChannelCode.
            mRtmChannelCode = it.rtmChannelCode

            viewModel = CallWaitingViewModel(it)
        }

        // Listeners go in before any message is sent, so the first reply cannot arrive unhandled.
        setAgoraCallbacks()

        if (!isCaller) {
            // The callee sets a loading timeout instead of a call wait timeout.
            setLoadingTimeout()

            sendJoin()
        } else {
            setCallWaitTimeout()

            // isCaller being true means callerInfo is non-null here.
            directCallStateListener.onCallerReady(callerInfo!!)
        }
    }

    /**
     * Stops the call wait countdown, the ack timeout and the loading timeout (which also drops an
     * unsent join), so no timeout callback follows an accept, a decline or destroy.
     */
    private fun clearTimeouts() {
        stopCallWaitTimeout()
        stopAckTimeout()
        stopLoadingTimeout()
    }

    /**
     * Call info is always parsed from the body; the configuration is parsed only when "config" is
     * present and not JSON null, otherwise it stays as it was.
     */
    private fun prepareVideo(json: JSONObject) {
        setVideoCallData(json)

        if (!json.isNull("config")) {
            setVideoCallConfiguration(json.optJSONObject("config")!!)
        }
    }

    /**
     * current_state is written first, so an extras entry with the same key replaces it; for
     * example extras {"other_id": "42"} yields {"current_state": <state label>, "other_id": "42"}.
     */
    private fun sendEventToServer(serverEvent: VideoChatServerEvent, extras: HashMap<String, String>?) {
        val extraData = HashMap<String, String>()
        extraData["current_state"] = VideoChatDirectCallStateManager.getInstance().getmCurrentState().label
        if (extras != null) {
            extraData.putAll(extras)
        }

        VideoChatCallManager.getInstance().sendServerEvent(serverEvent,
                viewModel.userId.toString(),
                null,
                mRtmChannelCode,
                extraData)
    }

    /**
     * Callee only: calleeInfo!! throws on the caller side.
     */
    private fun sendJoin() {
        val videoDetails = calleeInfo!!
        mVideoChatCallInfo = calleeInfo!!.callInfoMe
        mVideoChatCallConfiguration = calleeInfo!!.callConfiguration

        // The join is posted on the loading handler after callInvitationDelayMS, so stopping the
        // loading timeout before that delay ends also cancels the join.
        loadingTimeoutHandler?.postDelayed({
            val messageBody = VideoChatMessage.createVideoChatMessage("join_direct_call",
                    videoDetails.callInfoMatch, mRtmChannelCode)
            // An empty message body skips both the send and the ack timeout, leaving only the
            // loading timeout to end the wait.
            if (!TextUtils.isEmpty(messageBody)) {
                try {
                    VideoChatConfigurationManager.getInstance().rtmHelper.sendMessage(viewModel.matchSignalingUsername,
                            messageBody, null)
                } catch (e: Exception) {
                    VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
                }

                // Armed even when sendMessage threw, because the catch only logs.
                setAckTimeout()
            }
        }, viewModel.callInvitationDelayMS.toLong())
    }

    /**
     * After 5 s the runnable checks the global state and reports failure only if the state machine
     * accepts ACK_TIMEOUT.
     */
    private fun setAckTimeout() {
        ackTimeoutHandler = Handler(Looper.getMainLooper())
        val timeoutRunnable = Runnable {
            val currentState = VideoChatDirectCallStateManager.getInstance().getmCurrentState()
            // Only time out while still waiting for the join ack or the accept ack.
            if (currentState == VideoChatDirectCallState.WAITING_FOR_CALLER_JOIN_ACK ||
                    currentState == VideoChatDirectCallState.WAITING_FOR_CALLER_ACCEPT_ACK) {

                val event = VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.ACK_TIMEOUT)
                // If the state machine rejects the event, nothing is sent to the server and no
                // listener callback fires.
                if (event.isSuccess) {
                    val extras = HashMap<String, String>()
                    extras["other_id"] = viewModel.userId.toString()
                    sendEventToServer(VideoChatServerEvent.INVITATION_TIMED_OUT, extras)

                    // Handshake failed due to the ack timeout.
                    directCallStateListener.onHandshakeFailed()
                }
            }
        }
        ackTimeoutHandler?.postDelayed(timeoutRunnable, ACK_TIMEOUT_MS.toLong())
    }

    private fun setAgoraCallbacks() {
        try {
            VideoChatConfigurationManager.getInstance().rtmHelper.clearDefaultCallbacks()

            // Each incoming message is filtered by sender, decoded with the signaling token,
            // checked against the channel code and then dispatched by its type.
            VideoChatConfigurationManager.getInstance().rtmHelper.defaultMessageReceivedListener = setDefaultMessageReceivedListener@{ message, sender ->

                try {
                    // While matchSignalingUsername is empty, messages from any sender get through;
                    // once setVideoCallData fills it in, only that peer is heard.
                    if (!TextUtils.isEmpty(viewModel.matchSignalingUsername)
                    // if the callee is listening to a message that does not come from the same caller peer, do nothing
                            && sender != viewModel.matchSignalingUsername) {
                        return@setDefaultMessageReceivedListener
                    }

                    // Messages that cannot be decoded come back as null and are dropped silently.
                    val videoChatMessage = VideoChatMessage.getVideoChatMessage(message.text, viewModel.signalingToken)
                            ?: return@setDefaultMessageReceivedListener

                    // The caller enables the channel code check on a "join_direct_call" message, both sides on a
                    // "join_direct_call_ack" message, in each case only when the message carries a non-empty
                    // channel code equal to the local one.
                    if ((isCaller && videoChatMessage.type == "join_direct_call" ||
                            videoChatMessage.type == "join_direct_call_ack") &&
                            !TextUtils.isEmpty(videoChatMessage.rtmChannelCode) &&
                            videoChatMessage.rtmChannelCode == mRtmChannelCode) {
                        // Enabling check so it can be used at the end to verify.
                        mShouldUseRtmChannelCode = true
                    }

                    // Once the check is enabled, messages with a different channel code are reported and ignored.
                    if (mShouldUseRtmChannelCode && videoChatMessage.rtmChannelCode != mRtmChannelCode) {
                        // For example, with local code "A" and the check on, a message carrying
                        // "B" or an empty code is reported with otherRtmChannelCode "B" (or empty)
                        // and is not handled.
                        val extraData = HashMap<String, String>()
                        extraData["otherRtmChannelCode"] = videoChatMessage.rtmChannelCode
                        extraData["type"] = videoChatMessage.type
                        extraData["message"] = videoChatMessage.body
                        sendEventToServer(VideoChatServerEvent.RTM_CHANNEL_CODE_CHECK_FAILED, extraData)
                        return@setDefaultMessageReceivedListener
                    }

                    when (videoChatMessage.type) {
                        "join_direct_call" -> {
                            // A malformed body throws a JSONException into the outer catch, so no
                            // ack is sent back.
                            val body = JSONObject(videoChatMessage.body)
                            prepareVideo(body)

                            // The ack has an empty body and goes to the username that prepareVideo
                            // just stored.
                            val additionalPayload = VideoChatMessage.createVideoChatMessage("join_direct_call_ack",
                                    "", mRtmChannelCode)

                            if (!TextUtils.isEmpty(additionalPayload)) {
                                VideoChatConfigurationManager.getInstance().rtmHelper.sendMessage(viewModel.matchSignalingUsername,
                                        additionalPayload, null)
                            }
                        }
                        "join_direct_call_ack" -> {
                            // Cancel the ACK timeout timer.
                            stopAckTimeout()
                            // Also drops the delayed join if it has not been sent yet.
                            stopLoadingTimeout()

                            // Does nothing if a countdown is already running.
                            setCallWaitTimeout()

                            // With "coin", the call is declined right away: a
                            // "decline_direct_call" goes out and onCallDeclinedInternally fires
                            // instead of onCalleeReady.
                            if (calleeInfo?.showDialogOnAcceptCall == "coin") {
                                declineCall()
                            } else {
                                directCallStateListener.onCalleeReady(calleeInfo!!)
                            }
                        }

                        "accept_direct_call" -> {
                            // This is the side that receives the accept: it logs
                            // ACCEPT_DIRECT_CALL, replies with the ack and then reports
                            // acceptance.
                            clearTimeouts()
                            sendEventToServer(VideoChatServerEvent.ACCEPT_DIRECT_CALL, null)

                            val messageBody = VideoChatMessage.createVideoChatMessage("accept_direct_call_ack",
                                    "", mRtmChannelCode)

                            VideoChatConfigurationManager.getInstance().rtmHelper.sendMessage(viewModel.matchSignalingUsername,
                                    messageBody, null)

                            directCallStateListener.onRemoteUserAccepted(mVideoChatCallInfo!!,
                                    mVideoChatCallConfiguration!!,
                                    viewModel.signalingToken,
                                    viewModel.userCoins.toInt(),
                                    viewModel.showType,
                                    viewModel.userPoints,
                                    mRtmChannelCode,
                                    mShouldUseRtmChannelCode)
                        }
                        "accept_direct_call_ack" -> {
                            // This is the side that sent the accept: it only clears its timeouts
                            // and reports, with no server event and no reply.
                            clearTimeouts()
                            directCallStateListener.onRemoteUserAccepted(mVideoChatCallInfo!!,
                                    mVideoChatCallConfiguration!!,
                                    viewModel.signalingToken,
                                    viewModel.userCoins.toInt(),
                                    viewModel.showType,
                                    viewModel.userPoints,
                                    mRtmChannelCode,
                                    mShouldUseRtmChannelCode)
                        }
                        "decline_direct_call" -> {
                            // The peer declined, which is reported as onCallCancelled; declining
                            // locally reports onCallDeclinedInternally instead.
                            clearTimeouts()

                            directCallStateListener.onCallCancelled()
                        }
                    }
                } catch (e: Throwable) {
                    // Any failure while handling a message is logged and that message is dropped;
                    // the listener stays installed for later messages.
                    VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
                }
            }

            VideoChatConfigurationManager.getInstance().rtmHelper.defaultSendMessageListener = object : ResultCallback<Void> {
                override fun onSuccess(result: Void?) {}

                override fun onFailure(errorInfo: ErrorInfo) {
                    val extraData = HashMap<String, String>()
                    // Send failures are reported as AGORA_ERROR with the library's error code and
                    // description; for error code 6 the peer username is added as well.
                    extraData["ecode"] = errorInfo.errorCode.toString()
                    extraData["edescription"] = errorInfo.errorDescription
                    extraData["type"] = "message-send"

                    if (errorInfo.errorCode == 6) {
                        extraData["matchSignalingUsername"] = viewModel.matchSignalingUsername
                    }
                    sendEventToServer(VideoChatServerEvent.AGORA_ERROR, extraData)
                }

            }

            // A disconnect ends the handshake as failed, whatever the role or current state.
            VideoChatConfigurationManager.getInstance().rtmHelper.defaultDisconnectListener = {
                directCallStateListener.onHandshakeFailed()
            }
        } catch (e: Exception) {
            VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
        }
    }

    /**
     * For example, waitDuration 30 gives ticks at 1 s, 2 s, …, and on the 30th tick the count
     * reaches 0 and onCallTimedOut fires; the timer keeps ticking until stopCallWaitTimeout
     * cancels it.
     */
    private fun setCallWaitTimeout() {
        if (loadingTimer != null) {
            return
        }

        mCallWaitDuration = viewModel.waitDuration

        val timerTask = object : TimerTask() {
            override fun run() {
                mCallWaitDuration--

                if (mCallWaitDuration == 0) {
                    directCallStateListener.onCallTimedOut()
                }
            }
        }
        loadingTimer = Timer()
        loadingTimer?.scheduleAtFixedRate(timerTask, 1000L, 1000L)
    }

    private fun setLoadingTimeout() {
        // The handler is always created because sendJoin posts the join on it; only the failure
        // runnable depends on the config flag.
        loadingTimeoutHandler = Handler(Looper.getMainLooper())
        loadingTimeoutRunnable = Runnable {
            directCallStateListener.onHandshakeFailed()
        }

        if (!VideoChatConfigProviderSingleton.getInstance().config.isFakeCallPurchaseBottomSheetEnabled) {
            loadingTimeoutHandler?.postDelayed(loadingTimeoutRunnable!!, LOADING_TIMEOUT_MS.toLong())
        }
    }

    private fun setVideoCallConfiguration(options: JSONObject) {
        mVideoChatCallConfiguration = VideoChatCallConfiguration.getConfiguration(options)
    }

    private fun setVideoCallData(options: JSONObject) {
        mVideoChatCallInfo = VideoChatCallInfo.getCallInfo(options)
        // The stored peer username both addresses every reply and filters incoming senders in the
        // message listener.
        viewModel.matchSignalingUsername = mVideoChatCallInfo?.matchedSignalingUsername
    }

    private fun stopAckTimeout() {
        ackTimeoutHandler?.let {
            // Removes every pending ack timeout runnable on this handler; nulling it lets the next
            // setAckTimeout start fresh.
            it.removeCallbacksAndMessages(null)
            ackTimeoutHandler = null
        }
    }

    private fun stopCallWaitTimeout() {
        loadingTimer?.cancel()
        // Nulling the timer lets a later setCallWaitTimeout start a new countdown.
        loadingTimer = null
    }

    /**
     * Sends "accept_direct_call" and arms the ack timeout; that timeout acts only while the global
     * state is one of the two ack-waiting states.
     */
    fun acceptCall() {
        val message = VideoChatMessage.createVideoChatMessage("accept_direct_call",
                "", mRtmChannelCode)

        try {
            VideoChatConfigurationManager.getInstance().rtmHelper.sendMessage(viewModel.matchSignalingUsername, message, null)
        } catch (e: Exception) {
            VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
        }

        // Wait for the accept ack.
        setAckTimeout()
    }

    /**
     * Timeouts are cleared first so none fires after a decline, and the finally block makes
     * onCallDeclinedInternally fire even if building or sending the message throws.
     */
    fun declineCall() {
        try {
            clearTimeouts()

            val declineMessage = VideoChatMessage.createVideoChatMessage("decline_direct_call",
                    "", mRtmChannelCode)
            VideoChatConfigurationManager.getInstance().rtmHelper.sendMessage(viewModel.matchSignalingUsername, declineMessage, null)
        } catch (e: Exception) {
            VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
        } finally {
            directCallStateListener.onCallDeclinedInternally()
        }
    }

    // Clears the timeouts and the default RTM callbacks.
    fun destroy() {
        clearTimeouts()

        VideoChatConfigurationManager.getInstance().rtmHelper.clearDefaultCallbacks()
    }

    private fun stopLoadingTimeout() {
        // Cancels the pending handshake failure and any pending join; the handler itself is kept.
        loadingTimeoutHandler?.let {
            // Removes both the failure runnable and any join still waiting to be sent.
            it.removeCallbacksAndMessages(null)
        }
    }
}
