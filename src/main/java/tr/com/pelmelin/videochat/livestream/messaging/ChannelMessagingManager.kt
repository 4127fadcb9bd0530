/*
 * Logs into an RTM session, then creates and joins one channel whose incoming JSON messages are
 * decoded, filtered and dispatched to the listener. Construction starts the first login and
 * installs disconnect and login-failure handlers on the shared helper, which retry login in a
 * main-scope coroutine. A successful login creates the channel with a message handler and joins
 * it; the first successful join is reported through onJoinedChannel, and isInitialized keeps later
 * reconnects silent. clear() marks the manager finalized, leaves and releases the channel, and
 * cancels any pending retry, after which login attempts return at once.
 */
package tr.com.pelmelin.videochat.livestream.messaging

import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannel
import io.agora.rtm.jni.JOIN_CHANNEL_ERR
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import tr.com.pelmelin.videochat.VideoChatConfigurationManager
import tr.com.pelmelin.videochat.agora.AgoraRtmHelper
import tr.com.pelmelin.videochat.livestream.enumerations.ChannelMessageType
import tr.com.pelmelin.videochat.utils.decodeFromJsonString

class ChannelMessagingManager(
    val userId: String,
    private val rtmUsername: String,
    private val rtmToken: String,
    val channelName: String,
    val creationDateTimeStamp: Long,
    var listener: ChannelMessagingListener? = null
) {

    /**
     * The helper comes from the shared configuration singleton, and init overwrites its default
     * listeners, so the manager created last owns the retry handlers.
     */
    private val rtmHelper: AgoraRtmHelper = VideoChatConfigurationManager.getInstance()
        .rtmHelper

    var rtmChannel: RtmChannel? = null
    var loginJob: Job? = null
    /**
     * Set only by clear(); tryLoginRtm checks it first, so once set, retries scheduled by the
     * helper's listeners do nothing.
     */
    var isFinalized = false
    /**
     * Becomes true on the first join success or already-joined reply; after that, login, creation
     * and join failures no longer call onJoinChannelFailed.
     */
    var isInitialized = false
    var isConnected = false

    init {
        // The retry Job is stored so that clear() or a later successful login can cancel it.
        rtmHelper.defaultDisconnectListener = {
            isConnected = false
            loginJob = MainScope().launch {
                tryLoginRtm()
            }
        }
        rtmHelper.defaultLoginResultListener = object : ResultCallback<Void> {

            override fun onSuccess(v: Void?) {}

            override fun onFailure(info: ErrorInfo?) {
                loginJob = MainScope().launch {
                    tryLoginRtm()
                }
            }

        }
        tryLoginRtm()
    }

    fun clear() {
        isFinalized = true
        // isFinalized is set before leaving, so a disconnect raised while leaving cannot start a
        // new login.
        rtmChannel?.leave(object : ResultCallback<Void?> {

            override fun onSuccess(v: Void?) {
                listener?.onLeftChannel()
            }

            override fun onFailure(info: ErrorInfo?) {
                listener?.onLeaveChannelFailed()
            }

        })
        // The channel is released and dropped right after leave is requested, without waiting for
        // the leave callback.
        rtmChannel?.release()
        rtmChannel = null
        loginJob?.cancel()
    }

    fun tryLoginRtm() {
        println("Trying RTM login...")
        if (isFinalized)
            return println("Trying RTM login...already finalized")
        rtmHelper.login(rtmUsername, rtmToken, object : ResultCallback<Void> {
            override fun onFailure(info: ErrorInfo?) {
                println("Trying RTM login...onFailure login")
                // Failures are reported only until the first join succeeds; later ones pass
                // silently.
                if (!isInitialized)
                    listener?.onJoinChannelFailed()
            }

            override fun onSuccess(v: Void?) {
                println("Trying RTM login...success")
                isConnected = true
                // A successful login cancels any retry still queued by the disconnect or
                // login-failure handlers.
                loginJob?.cancel()
                // runCatching turns an exception from channel creation or the non-null assertion
                // into a failed result, which is then reported as a join failure instead of
                // propagating.
                val channelCreationResult = runCatching {
                    rtmChannel = rtmHelper.createRtmChannel(channelName) { message ->
                        val messageItem =
                            message.text.decodeFromJsonString<LiveStreamChannelMessageItem>()
                        // Messages not newer than the manager's creation are dropped; with
                        // creationDateTimeStamp 1000, serverTime 1000 is skipped and 1001 passes.
                        if (messageItem.serverTime <= creationDateTimeStamp)
                            return@createRtmChannel
                        // Stats updates run for every newer message, before the user filters, on
                        // the main scope, with exceptions recorded rather than thrown.
                        GlobalStatsLaunch@ run {
                            MainScope().launch {
                                runCatching {
                                    messageItem.liveStreamInfo?.let {
                                        listener?.onUpdateStats(
                                            it
                                        )
                                    }
                                }.onFailure {
                                    VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(
                                        it
                                    )
                                }
                            }
                        }
                        // An empty ignoreUsers list ignores nobody; a list containing this user's
                        // numeric id drops the message.
                        if (messageItem.ignoreUsers.isNotEmpty() && messageItem.ignoreUsers.contains(
                                userId.toInt()
                            )
                        ) return@createRtmChannel
                        // A non-empty toUsers list acts as an allow list: with toUsers [5, 7] and
                        // userId "6" the message is dropped.
                        if (messageItem.toUsers.isNotEmpty() && !messageItem.toUsers.contains(
                                userId.toInt()
                            )
                        )
                            return@createRtmChannel
                        // Mute, Unmute and Kick fire only when actReceiver is this user; otherwise
                        // the message falls through to the chat check.
                        if (messageItem.type == ChannelMessageType.Mute.strType && messageItem.actReceiver?.userId == userId) {
                            listener?.onMute()
                        } else if (messageItem.type == ChannelMessageType.Unmute.strType && messageItem.actReceiver?.userId == userId) {
                            listener?.onUnmute()
                        } else if (messageItem.type == ChannelMessageType.Kick.strType && messageItem.actReceiver?.userId == userId) {
                            listener?.onKick()
                        } else if (messageItem.type == ChannelMessageType.GiftSent.strType) {
                            // Gifts are forwarded only when the sender is known and is not this
                            // user.
                            if (messageItem.actTaker?.userId != null && messageItem.actTaker?.userId != userId)
                                    messageItem.gift?.let {
                                    listener?.onGift(
                                        it
                                    )
                                }
                        } else if (messageItem.type == ChannelMessageType.StreamEnded.strType) {
                            listener?.onStreamEnd(messageItem.forced)
                        } else if (messageItem.type == ChannelMessageType.IncomingPrivateCall.strType) {
                            listener?.onIncomingPrivateCall()
                        } else if (messageItem.type == ChannelMessageType.ChannelState.strType) {
                            messageItem.tagTranslations?.let { listener?.onTagsChanged(it) }
                        } else if (messageItem.type == ChannelMessageType.Join.strType) {
                            // Join messages return here, so they never reach the chat display
                            // check.
                            listener?.onJoinedMessage(messageItem)
                            return@createRtmChannel
                        } else if (messageItem.type == ChannelMessageType.ScreenCapture.strType) {
                            listener?.onScreenCaptureStarted()
                        }
                        // Every message that passes the filters and is not a Join, including the
                        // handled types above, reaches onNewMessage when its showInChat flag is
                        // set.
                        if (shouldShowMessage(messageItem)) {
                            MainScope().launch {
                                runCatching {
                                    listener?.onNewMessage(messageItem)
                                }.onFailure {
                                    VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(
                                        it
                                    )
                                }
                            }
                        }

                    }
                    // The non-null assertion yields the channel just assigned as the result of
                    // runCatching.
                    rtmChannel!!
                }
                if (channelCreationResult.isSuccess)
                    channelCreationResult.getOrThrow().join(object : ResultCallback<Void?> {
                        override fun onFailure(info: ErrorInfo?) {
                            // An already-joined error is treated as a successful join.
                            if (info?.errorCode == JOIN_CHANNEL_ERR.JOIN_CHANNEL_ERR_ALREADY_JOINED.swigValue()) {
                                if (!isInitialized) {
                                    listener?.onJoinedChannel()
                                    isInitialized = true
                                }
                                return
                            }
                            if (!isInitialized)
                                listener?.onJoinChannelFailed()
                        }

                        override fun onSuccess(v: Void?) {
                            if (!isInitialized) {
                                listener?.onJoinedChannel()
                                isInitialized = true
                            }
                        }
                    })
                if (channelCreationResult.isFailure) {
                    println("Trying RTM login...onFailurerun")
                    if (!isInitialized)
                        listener?.onJoinChannelFailed()
                }
            }

        })

    }

    /**
     * The decision rests only on the message's showInChat flag.
     */
    fun shouldShowMessage(messageItem: LiveStreamChannelMessageItem): Boolean {
        return messageItem.showInChat
    }

}
