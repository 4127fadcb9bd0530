/*
 * Wraps an RTM client for peer-to-peer signaling: it logs in, sends and receives peer text
 * messages, creates channels, tracks the connection state and runs health checks. On first use, a
 * health check fetches signaling credentials and logs in. It then sends a numbered ping to a
 * configured peer and waits for that number to come back. The pong, a send failure or a coroutine
 * timeout settles the check, and three maps keyed by the ping identifier are cleared together.
 * Incoming JSON messages go to a replaceable listener; while none is set they can be buffered and
 * replayed once one is assigned.
 */
package tr.com.pelmelin.videochat.agora

import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import androidx.annotation.Keep

import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage
import io.agora.rtm.RtmStatusCode
import io.agora.rtm.SendMessageOptions
import io.agora.rtm.jni.PEER_MESSAGE_ERR_CODE.*

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

import tr.com.pelmelin.videochat.RequestType
import tr.com.pelmelin.videochat.VideoChatConfigProviderSingleton
import tr.com.pelmelin.videochat.VideoChatConfigurationManager
import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.enumerations.UnexpectedError
import tr.com.pelmelin.videochat.helpers.VideoChatCallManager
import tr.com.pelmelin.videochat.logger.LogLevel
import tr.com.pelmelin.videochat.logger.activeLogger
import tr.com.pelmelin.videochat.pojos.RtmHealthCheckConfig

/**
 * Acts as the client's own event listener, so connection changes and peer messages for the client
 * created in initRtm arrive in the overrides at the end of the class.
 */
@Keep
class AgoraRtmHelper(context: Context, private val agoraAppId: String) :
    RtmClientListener {

    /**
     * A buffered peer message, kept with its sender so it can be replayed later with the same two
     * arguments the listener expects.
     */
    @Keep
    data class MessageReceivedQueueElement(val rtmMessage: RtmMessage, val peerId: String)

    /**
     * Invoked only when the state moves from connected to a non-connected, non-reconnecting state,
     * right after logout is requested.
     */
    var defaultDisconnectListener: (() -> Unit)? = null
    /**
     * Notified on every login outcome, before the per-call listener passed to login.
     */
    var defaultLoginResultListener: ResultCallback<Void>? = null
    /**
     * While true, checkHealth reports success without pinging. A successful check sets it, and it
     * is cleared after the configured check interval or on any non-connected state.
     */
    var pingSuspended: Boolean = false
    /**
     * Before storing a non-null listener, the setter drains the buffer into it in arrival order
     * and then stops buffering. Assigning null leaves the buffer untouched.
     */
    var defaultMessageReceivedListener: ((msg: RtmMessage, peerId: String) -> Unit)? = null
        set(value) {
            if (value != null) {
                while (incomingMessageQueue.size > 0) {
                    incomingMessageQueue.poll()?.let {
                        value.invoke(it.rtmMessage, it.peerId)
                    }
                }
                this.queueIncomingMessages = false
            }

            field = value
        }
    /**
     * Gates the credential fetch in checkHealth. It is set after a login succeeds or the client
     * reports it is already logged in. It is reset by initRtm, by a disconnect and by release.
     */
    var rtmLoginTried: Boolean = false

    /**
     * Lazily recreates the client on read when the field is null, so any access after release
     * builds a fresh instance and resets the login flags.
     */
    private var rtmClient: RtmClient? = null
        get() {
            if (field == null) {
                initRtm()
            }

            return field
        }

    /**
     * Written only from onConnectionStateChanged. login uses it to skip a second login.
     */
    private var isConnected: Boolean = false
    /**
     * When true and no message listener is set, incoming JSON messages are buffered instead of
     * being dropped.
     */
    private var queueIncomingMessages = false
    /**
     * Receives every send outcome, before the per-call callback passed to sendMessage.
     */
    var defaultSendMessageListener: ResultCallback<Void>? = null
    /**
     * Keeps the application context, so the client is not tied to the lifetime of the component
     * that was passed in.
     */
    private var context: Context = context.applicationContext
    /**
     * A single default options object is shared by every peer send.
     */
    private var sendMessageOptions = SendMessageOptions()
    private val incomingMessageQueue = ConcurrentLinkedQueue<MessageReceivedQueueElement>()

    /**
     * Creates the client as soon as the helper is constructed. The getter only rebuilds it after
     * the field has been nulled.
     */
    init {
        initRtm()
    }

    /**
     * Receives the result of one checkHealth call. Pending listeners are also failed through
     * onError when release runs.
     */
    @Keep
    interface AgoraHealthCallbackListener {
        fun onSuccess()
        fun onError()
    }

    //map of pending health check listeners
    @Volatile
    private var healthCallbackListeners = ConcurrentHashMap<String, AgoraHealthCallbackListener>()
    /**
     * For each ping identifier, a single-entry map from the start time in milliseconds to the
     * timeout job. The key is how the elapsed time is measured.
     */
    @Volatile
    private var healthCheckJobs = ConcurrentHashMap<String, HashMap<Long, Job>>()
    /**
     * Maps each ping identifier to the peer it was sent to. onMessageReceived checks incoming
     * senders against the values of this map to recognise pongs.
     */
    @Volatile
    private var healthCheckPingPeerIds: ConcurrentHashMap<String, String> =
        ConcurrentHashMap<String, String>()
    /**
     * The next ping identifier. It is read as the key and incremented when the ping text is built,
     * so ping 1 is keyed "1", sends "1", and leaves the counter at 2.
     */
    private var pingNo = 1

    /**
     * Event names used as the reason in health-check analytics bundles and returned by
     * getEventNameForAgoraError.
     */
    companion object RtmEventNames {
        var OK = "ok"

        //not acknowledged message timeout for an ongoing health check
        var PING_TIMEOUT = "ping_timeout"
        var FAILURE = "rtm_failure"
        var TIMEOUT = "rtm_timeout"
        var UNREACHABLE = "rtm_unreachable"
        var CACHED_BY_SERVER = "rtm_cached_by_server"
        var TOO_OFTEN = "rtm_too_often"
        var INVALID_USER_ID = "rtm_invalid_user_id"
        var INVALID_MESSAGE = "rtm_invalid_message"
        var NOT_INITIALIZED = "rtm_not_initialized"
        var NOT_LOGGED_IN = "rtm_not_logged_in"
        var UNDEFINED = "rtm_undefined"
    }

    /**
     * Acts only while both the listener and the job entry exist. A settle that arrives after the
     * check has already finished, such as a late timeout, is only logged as a warning.
     */
    private fun failedHealthCheck(identifier: String, reason: String) {
        if (healthCallbackListeners.containsKey(identifier)
            && healthCheckJobs.containsKey(identifier)
        ) {
            val peerId = healthCheckPingPeerIds[identifier]
            val timeSpent = stopAndClearHealthCheckJob(identifier)
            notifyHealthCheckFailed(identifier)
            logHealthCheckEvent("rtm_health_check_fail", timeSpent, reason)
            activeLogger.log("Health check has failed; identifier: $identifier ,  reason: $reason , measured time: $timeSpent", LogLevel.ERROR)
        } else {
            activeLogger.log("Health check has failed but it was not being listened to; identifier: $identifier ,  reason: $reason", LogLevel.WARNING)
        }
    }

    /**
     * The peer echoes the ping number back, so the message text is the identifier of the check it
     * answers.
     */
    private fun gotPong(message: RtmMessage) {
        val identifier = message.text
        succeededHealthCheck(identifier, OK)
    }

    /**
     * Synchronized so that concurrent getter reads of a null field do not interleave client
     * creation. The login flags are reset because a new client starts logged out.
     */
    @Synchronized
    private fun initRtm() {
        rtmClient = RtmClient.createInstance(context, agoraAppId, this)
        isConnected = false
        rtmLoginTried = false
    }

    /**
     * Sends the measured duration and the reason string to the configured event logger under the
     * given event name.
     */
    private fun logHealthCheckEvent(event: String, timeSpentMs: Long, reason: String) {
        val bundle = Bundle().apply {
            putLong("time_spent_ms", timeSpentMs)
            putString("reason", reason)
        }
        VideoChatConfigurationManager.getInstance().eventLogger.log(event, bundle)
    }

    //stops the stored health check job and removes the other stored objects for this identifier
    //returns the amount of time passed from the start of the job
    private fun stopAndClearHealthCheckJob(identifier: String): Long {
        // There is only one entry per identifier, so first() yields the start time. For example, a
        // start at 1000 ms with the clock now at 1350 ms returns 350 and cancels the timeout job.
        // A missing identifier returns 0.
        val jobs = healthCheckJobs[identifier]
        val firstTimeJob: MutableMap.MutableEntry<Long, Job>? = jobs?.entries?.first()
        val timePassed: Long = if (firstTimeJob != null) {
            val timeSpent = System.currentTimeMillis() - firstTimeJob.key
            firstTimeJob.value.cancel()
            timeSpent
        } else 0

        healthCheckJobs.remove(identifier)
        healthCheckPingPeerIds.remove(identifier)
        return timePassed
    }

    //cancels all the stored health check jobs
    private fun stopAndClearHealthCheckJobs() {
        // Cancels each timeout job through its single entry. The map itself is not emptied here.
        healthCheckJobs.entries.forEach {
            val value = it.value.entries.first().value
            value.cancel()
        }
    }

    //notifies and clears the provided listeners
    private fun stopAndClearHealthCheckListeners() {
        // Iterating a ConcurrentHashMap while removing from it is allowed. Each pending caller
        // receives onError exactly once before its entry is dropped.
        healthCallbackListeners.entries.forEach {
            val identifier = it.key
            it.value.onError()
            healthCallbackListeners.remove(identifier)
        }
    }

    /**
     * Besides settling the listener, success suspends further pings for the configured check
     * interval through a background coroutine.
     */
    private fun succeededHealthCheck(identifier: String, reason: String) {
        if (healthCallbackListeners.containsKey(identifier)
            && healthCheckJobs.containsKey(identifier)
        ) {
            // While suspended, any checkHealth call returns success immediately without sending a
            // ping.
            pingSuspended = true
            GlobalScope.launch {
                val checkInterval =
                    VideoChatConfigProviderSingleton.getInstance().rtmHealthCheckConfig?.checkInterval
                delay(checkInterval!!)
                pingSuspended = false
            }
            val peerId = healthCheckPingPeerIds[identifier]
            val timeSpent = stopAndClearHealthCheckJob(identifier)
            notifyHealthCheckSuccess(identifier)
            logHealthCheckEvent("rtm_health_check_success", timeSpent, reason)
            activeLogger.log("Health check is successful; identifier: $identifier ,  reason: $reason , measured time: $timeSpent")
        }
    }

    /**
     * The flow is: return early while suspended; otherwise fetch credentials and log in once, then
     * call itself again; otherwise send a ping under a new identifier with a timeout job. Every
     * path not configured for pinging reports success.
     */
    fun checkHealth(listener: AgoraHealthCallbackListener) {
        activeLogger.log("Starting health check")
        if (pingSuspended) {
            listener.onSuccess()
            return
        }
        activeLogger.log("Rtm login tried previously: $rtmLoginTried")
        if (!rtmLoginTried) {
            // Only reached before a login has succeeded, so each connection fetches signaling data
            // at most once per successful login.
            VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(
                RequestType.GET,
                "/videochat/get_signaling_data",
                hashMapOf(),
                object : VideoChatNetworkRequestListener {
                    // An HTTP failure is reported as an unexpected error, but the caller still
                    // receives success.
                    override fun onError() {
                        activeLogger.log("Check health request has failed but forwarding success",
                            LogLevel.ERROR)
                        VideoChatCallManager.instance.sendUnexpectedError(
                            UnexpectedError.CHECK_HEALTH_HTTP_ERROR)

                        listener.onSuccess()
                    }

                    override fun onSuccess(response: JSONObject) {
                        activeLogger.log("Get signaling data response: $response")
                        // Refreshes the shared health-check settings before logging in, so the
                        // recursive call below uses them.
                        if (response.has("rtmHealthCheckConfig")) {
                            VideoChatConfigProviderSingleton.getInstance().rtmHealthCheckConfig =
                                RtmHealthCheckConfig(
                                    response.getJSONObject("rtmHealthCheckConfig")
                                )
                        }
                        login(
                            response.optString("signalingUsername"),
                            response.optString("signalingToken"),
                            object : ResultCallback<Void> {
                                override fun onSuccess(t: Void?) {
                                    activeLogger.log("RTM Login operation is successful")
                                    // Calling checkHealth again is safe here because login has
                                    // already set rtmLoginTried, so this time the call reaches the
                                    // ping branch.
                                    checkHealth(listener)
                                }

                                override fun onFailure(error: ErrorInfo?) {
                                    activeLogger.log("Get signaling data response: $response",
                                        LogLevel.ERROR)
                                    VideoChatCallManager.instance.sendUnexpectedError(
                                        UnexpectedError.CHECK_HEALTH_LOGIN_ERROR,
                                        hashMapOf("signalingUsername" to response.optString("signalingUsername", ""),
                                            "signalingToken" to response.optString("signalingToken")))
                                    listener.onError()
                                }
                            })
                    }
                })
            return
        }
        // Pinging needs the config to exist, be enabled, name a checker peer and have a timeout
        // other than 0.
        if (VideoChatConfigProviderSingleton.getInstance().rtmHealthCheckConfig != null
            && VideoChatConfigProviderSingleton.getInstance().rtmHealthCheckConfig?.enabled!!
        ) {
            val healthCheckerUsername =
                VideoChatConfigProviderSingleton.getInstance().rtmHealthCheckConfig?.username
            if (!healthCheckerUsername.isNullOrEmpty()) {
                val checkTimeout =
                    VideoChatConfigProviderSingleton.getInstance().rtmHealthCheckConfig?.timeout
                // A null timeout also passes this test. In that case the job below ends at once,
                // and only a pong or a send failure settles the check.
                if (checkTimeout != 0L) {
                    val identifier = pingNo.toString()
                    // The listener, peer and job are all registered before the send, so a fast
                    // pong or callback finds the entries in place.
                    healthCallbackListeners[identifier] = listener
                    healthCheckPingPeerIds[identifier] = healthCheckerUsername
                    val timeoutJob = GlobalScope.launch {
                        if (VideoChatConfigProviderSingleton.getInstance().rtmHealthCheckConfig?.timeout == null) {
                            return@launch
                        }
                        // The timeout is read again when the job runs, so a config replaced in the
                        // meantime applies here.
                        delay(VideoChatConfigProviderSingleton.getInstance().rtmHealthCheckConfig?.timeout!!)

                        //if health check is not successful within the timeout then report an error
                        if (healthCallbackListeners.containsKey(identifier)) {
                            activeLogger.log("Health check failed with peer $identifier",
                                LogLevel.WARNING)
                            failedHealthCheck(identifier, PING_TIMEOUT)
                        } else {
                            activeLogger.log("Health check seems successful for this identifier $identifier",
                                LogLevel.WARNING)

                        }
                    }
                    // The start time is recorded as the key so that stopAndClearHealthCheckJob can
                    // compute the elapsed time.
                    healthCheckJobs[identifier] =
                        hashMapOf(Pair(System.currentTimeMillis(), timeoutJob))

                    sendMessage(
                        healthCheckerUsername,
                        pingNo++.toString(),
                        object : ResultCallback<Void> {
                            override fun onSuccess(p0: Void?) {

                            }

                            override fun onFailure(agoraError: ErrorInfo?) {
                                // Errors listed in ignoredPingMessageErrors count as success, with
                                // the mapped error name logged as the reason. Any other error
                                // fails the check.
                                if (ignoredPingMessageErrors.containsKey(agoraError?.errorCode)) {
                                    succeededHealthCheck(identifier,
                                            getEventNameForAgoraError(agoraError))
                                    activeLogger.log("Health check counted as successful despite RTM send error, error code is: ${agoraError?.errorCode}")
                                } else {
                                    failedHealthCheck(identifier,
                                            getEventNameForAgoraError(agoraError))
                                    activeLogger.log("Health check has failed, error code is: ${agoraError?.errorCode}",
                                        LogLevel.ERROR)
                                }
                            }
                        })
                    return
                }
            }
        }
        // Reached when the config is missing or disabled, the checker name is empty, or the
        // timeout is 0.
        activeLogger.log("rtmHealthCheckConfig is not configured to run health checks ${VideoChatConfigProviderSingleton.getInstance().rtmHealthCheckConfig}",
            LogLevel.WARNING)
        listener.onSuccess()
    }

    /**
     * Resets all four shared listeners. Clearing the message listener this way leaves the
     * buffering flag and the buffer as they were.
     */
    fun clearDefaultCallbacks() {
        defaultDisconnectListener = null
        defaultLoginResultListener = null
        defaultMessageReceivedListener = null
        defaultSendMessageListener = null
    }

    /**
     * Passing true discards stale buffered messages and starts buffering afresh until the next
     * listener is assigned. Passing false stops buffering without clearing the buffer.
     */
    fun clearMessageReceivedListener(queueIncomingMessages: Boolean) {
        if (queueIncomingMessages) {
            incomingMessageQueue.clear()
        }
        this.queueIncomingMessages = queueIncomingMessages
        defaultMessageReceivedListener = null
    }

    /**
     * The returned channel forwards only non-null channel messages to messageListener. Attribute
     * and membership events are ignored.
     */
    fun createRtmChannel(channelName: String, messageListener: (RtmMessage) -> Unit): RtmChannel {
        val rtmChannel = rtmClient!!.createChannel(channelName, object : RtmChannelListener {
            override fun onAttributesUpdated(list: List<RtmChannelAttribute>?) {

            }

            override fun onMemberJoined(member: RtmChannelMember?) {

            }

            override fun onMessageReceived(message: RtmMessage?, member: RtmChannelMember?) {
                if (message != null) {
                    messageListener(message)
                }

            }

            override fun onMemberCountUpdated(count: Int) {

            }

            override fun onMemberLeft(member: RtmChannelMember?) {

            }
        })
        return rtmChannel
    }

    /**
     * Translates a peer-message error code into an event name. A null error, or a code not listed
     * here, maps to UNDEFINED.
     */
    fun getEventNameForAgoraError(agoraError: ErrorInfo?): String =
        when (agoraError?.errorCode) {
            PEER_MESSAGE_ERR_OK.swigValue() -> OK
            PEER_MESSAGE_ERR_FAILURE.swigValue() -> FAILURE
            PEER_MESSAGE_ERR_SENT_TIMEOUT.swigValue() -> TIMEOUT
            PEER_MESSAGE_ERR_PEER_UNREACHABLE.swigValue() -> UNREACHABLE
            PEER_MESSAGE_ERR_CACHED_BY_SERVER.swigValue() -> CACHED_BY_SERVER
            PEER_MESSAGE_ERR_TOO_OFTEN.swigValue() -> TOO_OFTEN
            PEER_MESSAGE_ERR_INVALID_USERID.swigValue() -> INVALID_USER_ID
            PEER_MESSAGE_ERR_INVALID_MESSAGE.swigValue() -> INVALID_MESSAGE
            PEER_MESSAGE_ERR_NOT_INITIALIZED.swigValue() -> NOT_INITIALIZED
            PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN.swigValue() -> NOT_LOGGED_IN
            else -> UNDEFINED
        }

    fun login(
        account: String,
        token: String,
        loginResultListener: ResultCallback<Void>? = null,
    ) {
        // When already connected, no login call is made and both listeners are told it succeeded.
        if (isConnected) {
            activeLogger.log("Already logged in to RTM", LogLevel.INFO)
            rtmLoginTried = true
            defaultLoginResultListener?.onSuccess(null)
            loginResultListener?.onSuccess(null)
        } else {
            rtmClient?.login(token, account, object : ResultCallback<Void> {
                override fun onSuccess(p0: Void?) {
                    activeLogger.log("Logged into RTM successfully", LogLevel.INFO)
                    rtmLoginTried = true
                    defaultLoginResultListener?.onSuccess(p0)
                    loginResultListener?.onSuccess(null)
                }

                override fun onFailure(p0: ErrorInfo?) {
                    activeLogger.log("RTM Login operation has failed; signaling username: $account. Error is $p0",
                        LogLevel.ERROR)
                    VideoChatCallManager.instance.sendUnexpectedError(UnexpectedError.RTM_LOGIN_ERROR,
                        hashMapOf("signalingUsername" to account, "signalingToken" to token, "error" to p0?.errorCode.toString()))
                    // A null error, or the client reporting it is already logged in, is treated as
                    // a success. This marks the login as tried and notifies both listeners of
                    // success.
                    if (p0 != null
                        && p0.errorCode != RtmStatusCode.LoginError.LOGIN_ERR_ALREADY_LOGIN
                    ) {
                        defaultLoginResultListener?.onFailure(p0)
                        loginResultListener?.onFailure(p0)
                    } else {
                        rtmLoginTried = true
                        defaultLoginResultListener?.onSuccess(null)
                        loginResultListener?.onSuccess(null)
                    }
                }
            })
        }

    }

    /**
     * A RECONNECTING state returns before isConnected is updated, so a brief reconnect does not
     * look like a disconnect.
     */
    override fun onConnectionStateChanged(state: Int, reason: Int) {
        "connection state changed state: $state , reason: $reason"
        val connected = state == RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED

        // Any non-connected state lifts the ping suspension, so the next checkHealth actually
        // pings.
        if (!connected) {
            pingSuspended = false
        }

        if (state == RtmStatusCode.ConnectionState.CONNECTION_STATE_RECONNECTING) {
            return
        }

        // On a real drop from connected, the helper logs out and notifies the disconnect listener.
        // It then clears rtmLoginTried so the next health check fetches credentials again.
        if (isConnected && !connected) {
            logout(null)
            defaultDisconnectListener?.invoke()
            rtmLoginTried = false
        }
        isConnected = connected
    }

    override fun onMessageReceived(message: RtmMessage?, peerId: String?) {
        if (message == null) return
        // A message from any peer currently being pinged is treated as a pong and never reaches
        // the message listener.
        if (peerId != null && healthCheckPingPeerIds.contains(peerId)) {
            gotPong(message)
            return
        }
        try {
            // Parsing only validates the text. A non-JSON message jumps to the JSONException
            // branch and is not delivered.
            JSONObject(message.text)
            if (peerId != null) {

                // The buffer is capped. When an 11th message arrives while no listener is set,
                // buffering is switched off and all buffered messages are dropped.
                if (queueIncomingMessages && defaultMessageReceivedListener == null) {
                    incomingMessageQueue.add(MessageReceivedQueueElement(message, peerId))
                    if (incomingMessageQueue.size > 10) {
                        queueIncomingMessages = false
                        incomingMessageQueue.clear()
                    }
                }
                defaultMessageReceivedListener?.invoke(message, peerId)
            }
        } catch (e: JSONException) {
            val text = message.text

            // Digit-only texts, the same form pings take, are not reported as exceptions.
            if (!TextUtils.isDigitsOnly(text)) {
                VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
            }
        } catch (e: Throwable) {
            VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
        }
    }

    /**
     * Tears down the client and health-check state. The next use of the client goes through the
     * lazy getter and creates a new instance.
     */
    fun release() {
        rtmClient?.release()
        rtmClient = null
        isConnected = false
        rtmLoginTried = false
        stopAndClearHealthCheckJobs()
        stopAndClearHealthCheckListeners()
        clearHealthCheckPeerIds()
    }

    fun sendMessage(
        toAccount: String,
        message: String?,
        callback: ResultCallback<Void>? = null,
    ) {
        "$toAccount $message"
        // An empty account or a null or empty message returns silently, and the callback is never
        // invoked.
        if (toAccount == "") {
            return
        }

        if (message.isNullOrEmpty()) {
            return
        }

        // Fans each outcome out to the default send listener first and then to the per-call
        // callback.
        val sendCallback = object : ResultCallback<Void> {
            override fun onSuccess(p0: Void?) {
                defaultSendMessageListener?.onSuccess(p0)
                callback?.onSuccess(p0)
            }

            override fun onFailure(p0: ErrorInfo?) {
                defaultSendMessageListener?.onFailure(p0)
                callback?.onFailure(p0)
            }
        }
        rtmClient?.sendMessageToPeer(
            toAccount,
            rtmClient?.createMessage(message),
            sendMessageOptions,
            sendCallback)
    }

    /**
     * Called from release, so senders are no longer treated as pongs once all checks have been
     * abandoned.
     */
    private fun clearHealthCheckPeerIds() {
        healthCheckPingPeerIds.clear()
    }

    /**
     * Removing the entry before calling onError ensures a given listener is notified at most once.
     */
    private fun notifyHealthCheckFailed(identifier: String) {
        healthCallbackListeners.remove(identifier)?.onError()
    }

    private fun notifyHealthCheckSuccess(identifier: String) {
        healthCallbackListeners.remove(identifier)?.onSuccess()
    }

    fun logout(callback: ResultCallback<Void>?) {
        rtmClient?.logout(callback)
    }

    /**
     * Keyed by error code, and only the keys are consulted, through containsKey in checkHealth.
     * Sends failing with these codes still count as a passed health check.
     */
    private var ignoredPingMessageErrors = hashMapOf(
            Pair(PEER_MESSAGE_ERR_PEER_UNREACHABLE.swigValue(),
                    PEER_MESSAGE_ERR_PEER_UNREACHABLE),
            Pair(PEER_MESSAGE_ERR_CACHED_BY_SERVER.swigValue(),
                    PEER_MESSAGE_ERR_CACHED_BY_SERVER),
            Pair(PEER_MESSAGE_ERR_INVALID_USERID.swigValue(),
                    PEER_MESSAGE_ERR_INVALID_USERID),
            Pair(PEER_MESSAGE_ERR_INVALID_MESSAGE.swigValue(),
                    PEER_MESSAGE_ERR_INVALID_MESSAGE)
    )

    /**
     * Peer online status changes are ignored.
     */
    override fun onPeersOnlineStatusChanged(map: MutableMap<String, Int>?) {
        // do nothing
    }

    /**
     * Token expiry events are ignored. Recovery relies on the connection-state handling above.
     */
    override fun onTokenExpired() {
        // do nothing
    }

    override fun onTokenPrivilegeWillExpire() {
        // do nothing
    }
}
