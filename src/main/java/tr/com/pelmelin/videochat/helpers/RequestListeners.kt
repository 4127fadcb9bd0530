/*
 * One-line internal factories, each bundling the caller's listener with the request context it
 * needs into a listener object for the network layer. Factories that take a VideoChatCallManager
 * pass it on to their wrapper, and the listener-only ones pass nothing else. Most accept a
 * nullable listener. streamProfileListener, and the translation listener of
 * sendMessageTranslationListener, must not be null.
 */
package tr.com.pelmelin.videochat.helpers

import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.livestream.enumerations.StreamType
import tr.com.pelmelin.videochat.livestream.pojos.TagItem
import tr.com.pelmelin.videochat.networklisteners.CheckCallResponseListener
import tr.com.pelmelin.videochat.networklisteners.EntryResponseListener
import tr.com.pelmelin.videochat.networklisteners.InitiateCallResponseListener
import tr.com.pelmelin.videochat.networklisteners.PingResponseListener
import tr.com.pelmelin.videochat.networklisteners.ResponseListener
import tr.com.pelmelin.videochat.networklisteners.SearchResponseListener
import tr.com.pelmelin.videochat.networklisteners.VideoChatTranslationListener

// The listener VideoChatCallManager hands the network layer for each of its requests.

internal fun checkCallListener(listener: CheckCallResponseListener?, manager: VideoChatCallManager) = DoCheckCallListener(listener, manager)
/**
 * Like checkCallListener, this passes the caller's listener first and the manager second.
 */
internal fun randomVideoCallEntryListener(listener: EntryResponseListener?, manager: VideoChatCallManager) = RandomVideoCallEntryListener(listener, manager)
/**
 * Its parameter order differs from its neighbours: calleeId and the manager come before the
 * listener.
 */
internal fun initiateCallListener(calleeId: Int, manager: VideoChatCallManager, listener: InitiateCallResponseListener?) = InitiateCallListener(calleeId, manager, listener)
/**
 * Hands the search params, which may be null, and the URL to the wrapper along with the listener
 * and manager.
 */
internal fun lookForACallHealthListener(params: HashMap<String, String>?, listener: SearchResponseListener?, url: String, manager: VideoChatCallManager) = LookForACallHealthListener(params, listener, url, manager)
/**
 * Listener-only wrapper: no manager or request data goes in.
 */
internal fun pingListener(listener: PingResponseListener?) = PingListener(listener)
internal fun stopSearchingListener(listener: ResponseListener?) = StopSearchingListener(listener)
internal fun sendServerEventListener(listener: VideoChatNetworkRequestListener?, manager: VideoChatCallManager) = SendServerEventRequestListener(listener, manager)
/**
 * The only factory with no parameters, so the wrapper gets no caller listener.
 */
internal fun sendWarningDialogSeenListener() = SendWarningDialogSeenListener()
/**
 * orEmpty turns a null id into an empty string, so the wrapper always gets a non-null String.
 */
internal fun sendMessageTranslationListener(listener: VideoChatTranslationListener, id: String?, responseListener: ResponseListener?) = SendMessageToTranslationListener(listener, id.orEmpty(), responseListener)
/**
 * leftAttempt is passed to the wrapper unchanged, together with the manager.
 */
internal fun streamPreviewListener(listener: ResponseListener?, leftAttempt: Int, manager: VideoChatCallManager) = StreamPreviewListener(listener, leftAttempt, manager)
internal fun startPremiumListener(listener: ResponseListener?) = StartPremiumStreamListener(listener)
/**
 * Carries the attempt count, manager, stream type, tag list (whose items may be null) and optional
 * selected gift into the wrapper.
 */
internal fun createStreamListener(listener: ResponseListener?, leftAttempt: Int, manager: VideoChatCallManager, type: StreamType, tags: List<TagItem?>, selectedGift: String?) = CreateStreamListener(listener, leftAttempt, manager, type, tags, selectedGift)
internal fun convertToPremiumListener(listener: ResponseListener?) = ConvertToPremiumStreamListener(listener)
internal fun joinStreamListener(listener: ResponseListener?) = JoinStreamListener(listener)
internal fun joinPremiumListener(listener: ResponseListener?) = JoinPremiumStreamListener(listener)
internal fun switchStreamListener(listener: ResponseListener?) = SwitchStreamListener(listener)
internal fun leaveStreamListener(listener: ResponseListener?) = LeaveStreamListener(listener)
internal fun checkMuteListener(listener: ResponseListener?) = CheckMuteListener(listener)
internal fun muteUserListener(listener: ResponseListener?) = MuteUserListener(listener)
internal fun unmuteUserListener(listener: ResponseListener?) = UnmuteUserListener(listener)
internal fun kickUserListener(listener: ResponseListener?) = KickUserListener(listener)
internal fun reportStreamListener(listener: ResponseListener?) = ReportStreamListener(listener)
internal fun sendGiftListener(listener: ResponseListener?) = SendGiftToStreamListener(listener)
internal fun sendMessageListener(listener: ResponseListener?) = SendMessageToStreamListener(listener)
internal fun sendLiveStreamEventListener(listener: ResponseListener?) = SendLiveStreamEventListener(listener)
/**
 * The only stream factory with a non-null listener parameter, so Kotlin callers cannot pass null
 * here.
 */
internal fun streamProfileListener(listener: ResponseListener) = StreamProfileListener(listener)
internal fun streamViewersListener(listener: ResponseListener?) = StreamViewersListener(listener)

// VideoChatCallManager.sendLocalLogs uploads the stored logs through sendLocalLogsOnIo.
internal suspend fun collectLocalLogs() = sendLocalLogsOnIo()
