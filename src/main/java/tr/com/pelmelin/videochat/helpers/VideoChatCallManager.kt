/*
 * Routes the app's video chat and live stream server calls through the shared network request
 * layer, building each callback with a helper function that is given the listener and often this
 * manager. Only check-call, entry and initiate-call requests go through a first-in-first-out queue
 * guarded by requestLock. addJob admits and enqueues a request. runNextJob runs the head but
 * leaves it in the queue. onJobFinished removes the head and then either starts the next request
 * or clears the queue. Admission depends on isUserInVideoChat, the isStartingCallActivity window,
 * the age of lastRunTime and activeJob. All other methods send their request at once, and most
 * record exceptions thrown by makeRequest through exceptionLogger.
 */
package tr.com.pelmelin.videochat.helpers

import android.util.Log
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.LinkedList
import java.util.Queue
import org.json.JSONException
import org.json.JSONObject
import tr.com.pelmelin.videochat.RequestType
import tr.com.pelmelin.videochat.VideoChatConfigProviderSingleton
import tr.com.pelmelin.videochat.VideoChatConfigurationManager
import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.agora.AgoraRtmHelper
import tr.com.pelmelin.videochat.enumerations.CallTriggeredFromType
import tr.com.pelmelin.videochat.enumerations.UnexpectedError
import tr.com.pelmelin.videochat.enumerations.UnexpectedTrivialError
import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent
import tr.com.pelmelin.videochat.livestream.enumerations.StreamType
import tr.com.pelmelin.videochat.livestream.events.ServerEvent
import tr.com.pelmelin.videochat.livestream.pojos.TagItem
import tr.com.pelmelin.videochat.logger.activeLogger
import tr.com.pelmelin.videochat.networklisteners.CheckCallResponseListener
import tr.com.pelmelin.videochat.networklisteners.EntryResponseListener
import tr.com.pelmelin.videochat.networklisteners.InitiateCallResponseListener
import tr.com.pelmelin.videochat.networklisteners.PingResponseListener
import tr.com.pelmelin.videochat.networklisteners.ResponseListener
import tr.com.pelmelin.videochat.networklisteners.SearchResponseListener
import tr.com.pelmelin.videochat.networklisteners.VideoChatTranslationListener
import tr.com.pelmelin.videochat.request.Request
import tr.com.pelmelin.videochat.request.RequestIdentifier

/**
 * A request/job scheduler singleton that handles calls like request queue
 */
class VideoChatCallManager private constructor() {
	/**
	 * Queue of pending requests, the head is the running one
	 */
	private val requestQueue: Queue<Request> = LinkedList()
	
	/**
	 * Lock for any kind of modification on the queue
	 */
	private val requestLock = Any()
	/**
	 * The active job based upon job identifiers
	 */
	private var activeJob: RequestIdentifier? = null
	/**
	 * Last job's start time
	 */
	private var lastRunTime: Long = 0
	
	/**
	 * True for 2000 ms after each startingCallActivity call; while it is set, addJob drops every
	 * request. It is read and written only under requestLock.
	 */
	private var isStartingCallActivity = false
	
	/**
	 * Admission checks run in this order under requestLock: the user must not be in video chat,
	 * the starting-call window must be closed, a queue whose current job started more than 1000 ms
	 * ago is cleared, and no CheckCall or InitiateCall job may be active. A request that fails a
	 * check is logged and dropped without telling its listener.
	 */
	private fun addJob(request: Request) {
		activeLogger.log("Request Queue: Adding new job " + request.requestIdentifier.name + " to the queue")
		synchronized(requestLock) {
			if (!VideoChatConfigurationManager.getInstance().isUserInVideoChat) {
				if (isStartingCallActivity) {
					activeLogger.log("Request Queue: Starting call activity, dismissing request ...")
					return
				}
				
				/**
				 * Caching policies for [RequestIdentifier.CheckCall] and [RequestIdentifier.InitiateCall]
				 * Those request should not run while one of those is running
				 */
				if (lastRunTime != 0L && System.currentTimeMillis() - lastRunTime > 1000L) {
					// Example: a job started at lastRunTime 10000 and the time is now 11500, so
					// 1500 > 1000 and the whole queue is emptied, head included. cancelWaitingJobs
					// leaves activeJob unchanged, so a still-active CheckCall or InitiateCall
					// causes this request to be dismissed at the next check. A stale Entry job
					// does not, so the request goes into the emptied queue and runs at once.
					cancelWaitingJobs()
				}
				// activeJob stays set until onJobFinished clears it, so while a check call or
				// initiate call is in flight every new request is dropped, including another of
				// the same kind. An active Entry job does not block anything.
				if (activeJob == RequestIdentifier.InitiateCall || activeJob == RequestIdentifier.CheckCall) {
					activeLogger.log("Request Queue: There is an active job that rules out other jobs, dismissing this one")
					return
				}
				
				// add new job anyway
				requestQueue.add(request)
				// The running request stays at the head until onJobFinished polls it, so a size of
				// 1 means nothing else is running. runNextJob takes requestLock again, which is
				// allowed because JVM monitors are reentrant.
				if (requestQueue.size == 1) {
					// this is the only one in the queue lets run immediately
					activeLogger.log("Request Queue: Single request item, run immediately")
					runNextJob()
				} else {
					activeLogger.log("Request Queue: Multiple request items " + requestQueue.size + ", waiting for its turn")
				}
			} else {
				activeLogger.log("Request Queue: Already in videochat, dismissing request ...")
			}
		}
	}
	
	/**
	 * Empties the queue, including a head that may still be running, and resets lastRunTime so the
	 * staleness check in addJob stays off until another job starts. activeJob is left as it was.
	 */
	private fun cancelWaitingJobs() {
		synchronized(requestLock) {
			requestQueue.clear()
			lastRunTime = 0
			activeLogger.log("Request Queue: Cleared the request queue")
		}
	}
	
	/**
	 * Sends an empty parameter map. The callback is given this manager, so completion can be
	 * reported back to the queue through it.
	 */
	private fun doCheckCall(listener: CheckCallResponseListener? = null) {
		activeLogger.log("Running check call request")
		val parameters = HashMap<String, String>()
		VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.POST, "videochat/check_call", parameters, checkCallListener(listener, this))
	}
	
	/**
	 * Runs only as the queued Entry job. As with check call, the callback receives this manager.
	 */
	private fun doRandomVideoCallEntry(listener: EntryResponseListener? = null) {
		val parameters = HashMap<String, String>()
		VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.POST, "videochat/entry", parameters, randomVideoCallEntryListener(listener, this))
	}
	
	/**
	 * Polls the head, which is the job that just ran, and clears activeJob so that addJob stops
	 * dismissing requests. When runNext is true the next waiting request starts. Otherwise
	 * everything still queued is dropped. On an empty queue, poll returns null and only the flag
	 * and the follow-up step take effect.
	 */
	internal fun onJobFinished(runNext: Boolean) {
		synchronized(requestLock) {
			val request = requestQueue.poll()
			activeJob = null
			if (request != null) {
				activeLogger.log("Request Queue: " + request.requestIdentifier + " finished working, removed from the queue")
			}
			if (runNext) {
				activeLogger.log("Request Queue: Job finished: will run next job")
				runNextJob()
			} else {
				activeLogger.log("Request Queue: Job Finished - Will cancel other jobs")
				cancelWaitingJobs()
			}
		}
	}
	
	/**
	 * Uses peek rather than poll, so the running request keeps its place at the head and makes the
	 * queue size in addJob mean "something is running". activeJob and lastRunTime are set before
	 * run(). run() executes on the calling thread while requestLock is held.
	 */
	private fun runNextJob() {
		activeLogger.log("Request Queue: Run next job if available")
		synchronized(requestLock) {
			val nextRequest = requestQueue.peek()
			if (nextRequest != null) {
				activeJob = nextRequest.requestIdentifier
				lastRunTime = System.currentTimeMillis()
				activeLogger.log("Request Queue: Running: " + nextRequest.requestIdentifier.name)
				nextRequest.run()
			} else {
				// With no job running, lastRunTime returns to 0, which turns off the 1000 ms
				// staleness check in addJob.
				lastRunTime = 0
				activeLogger.log("Request Queue: There is no next job, waiting for now.")
			}
		}
	}
	
	/**
	 * Runs as the queued InitiateCall job. It sends videochat/initiate_call only after the RTM
	 * health check succeeds, and every failure branch finishes the job with runNext true so the
	 * queue keeps moving.
	 */
	private fun doSendInitiateCallRequest(calleeId: Int, responseListener: InitiateCallResponseListener? = null, parametersInput: HashMap<String, String>? = null) {
		activeLogger.log("Will call \$$calleeId, from $parametersInput after health check...")
		VideoChatConfigurationManager.getInstance().rtmHelper.checkHealth(object : AgoraRtmHelper.AgoraHealthCallbackListener {
			override fun onError() {
				activeLogger.log("Health check has failed before initiate call")
				sendUnexpectedError(UnexpectedError.DIRECT_CALL_CHECK_HEALTH_ERROR)
				responseListener?.onHealthCheckFailed()
				
				// Without this call, activeJob would stay InitiateCall and addJob would dismiss
				// every later request.
				onJobFinished(true)
			}
			
			override fun onSuccess() {
				activeLogger.log("Health check has succeeded before initiate call, will call $calleeId")
				try {
					activeLogger.log("Initiating call. Callee id: $calleeId")
					VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(
							RequestType.POST, "videochat/initiate_call", parametersInput,
							initiateCallListener(calleeId, this@VideoChatCallManager, responseListener)
					)
				} catch (e: Exception) {
					activeLogger.log("initiate_call http client exception: $calleeId")
					sendUnexpectedError(UnexpectedError.DIRECT_CALL_HTTP_CLIENT_EXCEPTION)
					// The queue is advanced before the listener hears about the exception, so a
					// new request from inside onExceptionOccurred can be admitted.
					onJobFinished(true)
					responseListener?.onExceptionOccurred(e)
					VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
				}
			}
		})
	}
	
	/**
	 * Error events are only sent when detailed logging is enabled
	 */
	private fun isEventEnabled(event: VideoChatServerEvent): Boolean {
		// && binds tighter than ||, so this reads as detailed logging OR (neither trivial nor
		// unexpected error). Example: UNEXPECTED_ERROR with detailed logging off gives false ||
		// false, so sendServerEvent returns without sending.
		return VideoChatConfigProviderSingleton.getInstance().config.isDetailedLoggingEnabled || event != VideoChatServerEvent.UNEXPECTED_TRIVIAL_ERROR && event != VideoChatServerEvent.UNEXPECTED_ERROR
	}
	
	/**
	 * Each call launches its own GlobalScope coroutine that clears the flag 2000 ms later. If a
	 * second call comes 1500 ms after the first, the first timer clears the flag only 500 ms after
	 * that second call.
	 */
	internal fun startingCallActivity() {
		synchronized(requestLock) {
			isStartingCallActivity = true
			
			GlobalScope.launch {
				delay(2000)
				activeLogger.log("Request Queue: Clearing startingCallActivity flag")
				synchronized(requestLock) { isStartingCallActivity = false }
			}
		}
	}
	
	/**
	 * Change search criteria
	 * @param gender
	 * @param region
	 * @param listener
	 */
	fun changeSearchCriteria(gender: Int, region: String?, listener: EntryResponseListener? = null) {
		// Gender is sent as its decimal string. Region is sent under the key "country", and only
		// when it is not null or empty.
		activeLogger.log("Changing search criteria to, [gender: $gender, region: $region]")
		val parameters = HashMap<String, String>()
		parameters["gender"] = gender.toString()
		if (!region.isNullOrEmpty()) {
			parameters["country"] = region
		}
		
		try {
			VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.POST, "videochat/change_search_criteria", parameters, object : VideoChatNetworkRequestListener {
				override fun onSuccess(response: JSONObject) {
					// when gender change is done we will request entry again and catch its callbacks to return back instead...
					activeLogger.log("Gender change is successful, requesting entry again before returning success")
					try {
						// The caller's listener is answered by the entry response, not by this
						// one. Because entry goes through addJob, it can be dismissed, and then
						// this listener gets no callback from here.
						randomVideoCallEntry(listener)
					} catch (e: Exception) {
						listener?.onExceptionOccurred(e)
						VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
					}
				}
				
				override fun onError() {
					listener?.onConnectionFailed()
				}
			})
		} catch (e: Exception) {
			listener?.onExceptionOccurred(e)
			VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
		}
	}
	
	/**
	 * Checks if there is an incoming call
	 * @param listener
	 */
	fun checkCall(listener: CheckCallResponseListener? = null) {
		activeLogger.log("Adding check call request to the queue")
		// If addJob rejects the request, the listener is never called.
		addJob(Request(RequestIdentifier.CheckCall, Runnable { doCheckCall(listener) }))
	}
	
	fun checkMute(channelName: String, userId: String, listener: ResponseListener?) {
		try {
			// On an exception the error is only recorded and the listener is not told.
			VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.GET, "stream/check_mute", hashMapOf("userId" to userId, "channelName" to channelName), checkMuteListener(listener))
		} catch (e: Exception) {
			VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
		}
	}
	
	/**
	 * Creates public stream
	 * @param tags
	 * @param listener
	 */
	fun createStream(tags: List<TagItem?> = emptyList<TagItem?>(), listener: ResponseListener?) {
		// Always a PUBLIC stream with no gift, starting at leftAttempt 0.
		createStream(StreamType.PUBLIC, tags, null, listener, 0)
	}
	
	/**
	 * Creates a [StreamType] stream
	 * @param streamType
	 * @param tags
	 * @param listener
	 */
	fun createStream(streamType: StreamType, tags: List<TagItem?> = emptyList<TagItem?>(), selectedGift: String? = null, listener: ResponseListener?) {
		createStream(streamType, tags, selectedGift, listener, 0)
	}
	
	/**
	 * The callback receives leftAttempt and every argument, so it has what it needs to call
	 * createStream again.
	 */
	internal fun createStream(type: StreamType, channelTags: List<TagItem?> = emptyList<TagItem?>(), selectedGift: String? = null, listener: ResponseListener?, leftAttempt: Int) {
		try {
			// Tags are joined with commas. A null tag or key becomes the text "null" through the
			// nullable toString, for example [key 1, null] gives "1,null". An empty list gives "".
			val parameters = hashMapOf("tags" to channelTags.joinToString(",") { tag -> tag?.key.toString() }, "streamType" to type.type)
			if (type == StreamType.PREMIUM) {
				// PREMIUM needs a gift. A null selectedGift throws a NullPointerException, which
				// the catch below records, and no request is sent.
				parameters["selectedGift"] = selectedGift!!
			}
			VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.POST, "stream/create", parameters, createStreamListener(listener, leftAttempt, this, type, channelTags, selectedGift))
		}catch (e: Exception){
			VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
		}
	}
	
	/**
	 * Converts stream into premium stream
	 * @param selectedGift
	 * @param invitedIds
	 * @param listener
	 */
	fun convertToPremiumStream(selectedGift: String, invitedIds: ArrayList<String>?, listener: ResponseListener?) {
		try {
			// invitedUsers is added only for a non-null list. An empty list is sent as an empty
			// string.
			val parameters = hashMapOf("selectedGift" to selectedGift)
			if (invitedIds != null){
				parameters.put("invitedUsers", invitedIds.joinToString(","))
			}
			VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.POST, "stream/convert_to_premium", parameters, convertToPremiumListener(listener))
		}catch (e: Exception){
			VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
		}
	}
	
	/**
	 * Joins to a stream
	 * @param channelName
	 * @param referrerID
	 * @param listener
	 */
	fun joinStream(referrerID: String? = null, channelName: String, listener: ResponseListener?) {
		try {
			val parameters = hashMapOf("channelName" to channelName)
			// referrerId is sent only when it is not null or empty.
			if (!referrerID.isNullOrEmpty()){
				parameters["referrerId"] = referrerID
			}
			VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.POST, "stream/join", parameters, joinStreamListener(listener))
		}catch (e: Exception){
			VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
		}
	}
	
	fun kickUser(channelName: String, userId: String, listener: ResponseListener?) {
		try {
			VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.POST, "stream/kick", hashMapOf("channelName" to channelName, "kickUserId" to userId), kickUserListener(listener))
		}catch (e: Exception){
			VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
		}
	}
	
	/**
	 * Leaves the stream
	 * @param channelName
	 * @param listener
	 */
	fun leaveStream(channelName: String, listener: ResponseListener?) {
		try {
			val parameters = hashMapOf("channelName" to channelName)
			VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.POST, "stream/leave", parameters, leaveStreamListener(listener))
		}catch (e: Exception){
			VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
		}
	}
	
	fun lookForACall(listener: SearchResponseListener? = null, params: HashMap<String, String>? = null) {
		try {
			// The search request to videochat/search is made by the health callback, so nothing is
			// sent until the RTM health check answers.
			VideoChatConfigurationManager.getInstance().rtmHelper.checkHealth(lookForACallHealthListener(params, listener, "videochat/search", this))
		} catch (e: Exception) {
			// Only exceptions thrown synchronously by checkHealth reach here. Failures inside the
			// callback are handled there.
			sendUnexpectedError(UnexpectedError.SEARCH_CALL_MANAGER_CHECK_HEALTH_EXCEPTION)
			listener?.onExceptionOccurred(e)
			VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
		}
	}
	
	fun muteUser(channelName: String, userId: String, listener: ResponseListener?) {
		try {
			VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.POST, "stream/mute", hashMapOf("channelName" to channelName, "muteUserId" to userId), muteUserListener(listener))
		} catch (e: Exception) {
			VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
		}
	}
	
	fun ping(listener: PingResponseListener? = null) {
		try {
			// Sends no parameters.
			VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.POST, "videochat/ping", null, pingListener(listener))
		} catch (e: Exception) {
			listener?.onExceptionOccurred(e)
			VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
		}
	}
	
	/**
	 * Adds a random video call entry request to the queue
	 *
	 * @see lookForACall
	 *
	 * @param listener
	 */
	fun randomVideoCallEntry(listener: EntryResponseListener? = null) {
		// Entry jobs run only when no CheckCall or InitiateCall job is active, and an active Entry
		// job never causes others to be dismissed.
		addJob(Request(RequestIdentifier.Entry, Runnable { doRandomVideoCallEntry(listener) }))
	}
	
	/**
	 * leftAttempt goes to the callback along with this manager, so a retry can come back in
	 * through this method.
	 */
	internal fun streamPreview(listener: ResponseListener?, leftAttempt: Int) {
		try {
			VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.GET, "stream/prepare", null, streamPreviewListener(listener, leftAttempt, this))
		} catch (e: Exception) {
			VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
		}
	}
	
	fun reportStream(channelName: String, reason: String, block: Boolean, listener: ResponseListener?) {
		try {
			// block is sent as "true" or "false".
			val parameters = hashMapOf("channelName" to channelName, "reason" to reason, "block" to block.toString())
			VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.POST, "stream/report", parameters, reportStreamListener(listener))
		}catch (e: Exception){
			VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
		}
	}
	
	fun sendGiftToStream(channelName: String, giftType: String, listener: ResponseListener?){
		try {
			VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.POST, "stream/gift", hashMapOf("channelName" to channelName, "giftType" to giftType), sendGiftListener(listener))
		}catch (e: Exception){
			VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
		}
	}
	
	fun sendInitiateCallRequest(calleeId: Int, callTriggeredFrom: CallTriggeredFromType, responseListener: InitiateCallResponseListener? = null) {
		// A new map is passed because the other overload writes callee_id and the source flags
		// into the map it receives.
		sendInitiateCallRequest(calleeId, callTriggeredFrom, responseListener, HashMap<String, String>())
	}
	
	/**
	 * Calls another user
	 * @param calleeId
	 * @param callTriggeredFrom
	 * @param responseListener
	 * @param params
	 */
	fun sendInitiateCallRequest(calleeId: Int, callTriggeredFrom: CallTriggeredFromType, responseListener: InitiateCallResponseListener? = null, params: HashMap<String, String> = HashMap<String, String>()) {
		// Writes into the caller's map, so a reused map keeps the keys from earlier calls.
		params["callee_id"] = calleeId.toString()
		
		// Only PROFILE and GAZE_MATCH add a flag. Every other trigger type sends no source field.
		when (callTriggeredFrom) {
			CallTriggeredFromType.PROFILE -> params["from_profile"] = "1"
			CallTriggeredFromType.GAZE_MATCH -> params["from_gaze_match"] = "1"
			else -> {
			}
		}
		
		/**
		 * If you are trying to add another call request while in videochat, assume you might have got stuck
		 */
		if (VideoChatConfigurationManager.getInstance().isUserInVideoChat && System.currentTimeMillis() - VideoChatConfigurationManager.getInstance().userInVideoChatSetTs > 5000) {
			activeLogger.log("Request Queue: there is initiateCallRequest even if the user is in videochat, check if the last time the flag was set is older than 5 seconds ago, if so clear that flag, assume user got stuck, and add the job")
			VideoChatConfigurationManager.getInstance().isUserInVideoChat = false
		}
		
		// The trailing lambda becomes the Runnable that runNextJob executes.
		addJob(Request(RequestIdentifier.InitiateCall){
			doSendInitiateCallRequest(calleeId, responseListener, params)
		})
	}
	
	fun sendLiveStreamEvent(event: ServerEvent, channelName: String?, infoMap: HashMap<String, String>?, listener: ResponseListener? = null) {
		val parameters = HashMap<String, String>()
		parameters["action"] = event.label
		
		if (!channelName.isNullOrEmpty()) {
			parameters["channelName"] = channelName
		}
		
		// A JSONException from put is logged, and that entry is left out while the others are
		// still added.
		var jsonInfo = JSONObject()
		if (infoMap != null) {
			for ((key, value) in infoMap.entries) {
				try {
					jsonInfo.put(key, value)
				} catch (e: JSONException) {
					Log.e("SendLSServerEvent", e.message, e)
				}
			}
		}
		// info is always sent, as "{}" when infoMap is null.
		parameters["info"] = jsonInfo.toString()
		try {
			// Exceptions are logged and passed to the listener, but not recorded by
			// exceptionLogger.
			VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.POST, "stream/event", parameters, sendLiveStreamEventListener(listener))
		} catch (e: Exception) {
			Log.e("SendLSServerEvent", e.message, e)
			listener?.onExceptionOccurred(e)
		}
	}
	
	fun sendMessageToStream(channelName: String, message: String, listener: ResponseListener?){
		try {
			VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.POST, "stream/message", hashMapOf("channelName" to channelName, "message" to message), sendMessageListener(listener))
		}catch (e: Exception){
			VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
		}
	}
	
	/**
	 * rtmChannelCode is not sent to the server. It goes only to the callback along with the
	 * translation listener.
	 */
	fun sendMessageToTranslation(videoChannel: String, rtmChannelCode: String?, messageBody: String, translationListener: VideoChatTranslationListener, listener: ResponseListener? = null) {
		val params = HashMap<String, String>()
		params["video_channel_name"] = videoChannel
		params["translate"] = messageBody
		
		VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.POST, "videochat/translate", params, sendMessageTranslationListener(translationListener, rtmChannelCode, listener))
	}
	
	fun sendPromotionDialogSeenEvent(url: String) {
		// The url is passed as the request path with no parameters and no callback, so the result
		// is ignored.
		VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.GET, url, null, null)
	}
	
	fun sendServerEvent(event: VideoChatServerEvent, wingmanId: String?, videoChannelName: String?, rtmChannelCode: String?, extraInfoMap: HashMap<String, String>?, listener: VideoChatNetworkRequestListener?) {
		// Error events are dropped here unless detailed logging is on, which also silences every
		// sendUnexpectedError and sendUnexpectedTrivialError call.
		if (!isEventEnabled(event)) {
			return
		}
		
		val parameters = HashMap<String, String>()
		parameters["action"] = event.label
		if (!wingmanId.isNullOrEmpty()) {
			// Optional ids are sent only when they are not null or empty.
			parameters["other_id"] = wingmanId
		}
		if (!videoChannelName.isNullOrEmpty()) {
			parameters["video_channel_name"] = videoChannelName
		}
		
		if (!rtmChannelCode.isNullOrEmpty()) {
			parameters["rtm_channel_code"] = rtmChannelCode
		}
		
		val info = JSONObject()
		if (extraInfoMap != null) {
			for ((key, value) in extraInfoMap.entries) {
				if (key != null) {
					try {
						info.put(key, value)
					} catch (e: JSONException) {
						Log.e("SendServerEvent", e.message, e)
					}
				}
			}
		}
		// Always present, as "{}" when there is no extra info or every put failed.
		parameters["info"] = info.toString()
		try {
			// The callback receives this manager. An exception from makeRequest is only logged,
			// and the listener is not told.
			VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.POST, "videochat/event", parameters, sendServerEventListener(listener, this))
		} catch (e: Exception) {
			Log.e("SendServerEvent", e.message, e)
		}
	}
	
	fun sendServerEvent(event: VideoChatServerEvent, wingmanId: String?, videoChannelName: String?, rtmChannelCode: String?, extraInfoMap: HashMap<String, String>?) {
		sendServerEvent(event, wingmanId, videoChannelName, rtmChannelCode, extraInfoMap, null)
	}
	
	fun sendUnexpectedError(error: UnexpectedError) {
		sendUnexpectedError(error, null, null, null, null)
	}
	
	/**
	 * Reports an unexpected error to server. Unexpected errors are important errors that must be checked as soon as possible
	 * You can report an unexpected event manually by directly using [VideoChatServerEvent.UNEXPECTED_ERROR]
	 */
	fun sendUnexpectedError(error: UnexpectedError, wingmanId: String? = null, videoChannelName: String? = null, rtmChannelCode: String? = null, extraInfo: HashMap<String, String>? = null) {
		// The caller's extra entries are added after cause, so an extraInfo key named "cause"
		// replaces error.type.
		val map = hashMapOf("cause" to error.type)
		if (extraInfo != null) {
			map.putAll(extraInfo)
		}
		
		sendServerEvent(VideoChatServerEvent.UNEXPECTED_ERROR, wingmanId, videoChannelName, rtmChannelCode, map)
	}
	
	/**
	 * Reports an unexpected error to server. Unexpected errors are important errors that must be checked as soon as possible
	 * You can report an unexpected event manually by directly using [VideoChatServerEvent.UNEXPECTED_ERROR]
	 */
	fun sendUnexpectedError(error: UnexpectedError, extraParams: HashMap<String, String>) {
		// Same report with no wingman, channel or RTM code.
		sendUnexpectedError(error, null, null, null, extraParams)
	}
	
	/**
	 * Same as sendUnexpectedError but for trivial errors, reported as [VideoChatServerEvent.UNEXPECTED_TRIVIAL_ERROR]
	 */
	internal fun sendUnexpectedTrivialError(error: UnexpectedTrivialError, wingmanId: String? = null, videoChannelName: String? = null, rtmChannelCode: String? = null, extraInfo: HashMap<String, String>? = null) {
		// Sent as UNEXPECTED_TRIVIAL_ERROR, so it is filtered by isEventEnabled in the same way.
		// An extraInfo "cause" entry again replaces error.type.
		val map = hashMapOf("cause" to error.type)
		if (extraInfo != null) {
			map.putAll(extraInfo)
		}
		
		sendServerEvent(VideoChatServerEvent.UNEXPECTED_TRIVIAL_ERROR, wingmanId, videoChannelName, rtmChannelCode, map)
	}
	
	fun sendWarningDialogSeen() {
		try {
			// Sends no parameters. An exception is only recorded.
			VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.POST, "videochat/report_warning_dialog_seen", null, sendWarningDialogSeenListener())
		}catch (e: Exception){
			VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
		}
	}
	
	/**
	 * Prepares a premium stream
	 * @param listener
	 */
	fun startPremiumStream(listener: ResponseListener?) {
		try {
			VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.GET, "stream/prepare_premium", null, startPremiumListener(listener))
		}catch (e: Exception){
			VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
		}
	}
	
	
	fun stopSearching(listener: ResponseListener? = null) {
		activeLogger.log("Stopping searching for a match")
		try {
			// Sends no parameters. Besides being recorded, an exception is logged and passed to
			// the listener.
			VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.POST, "videochat/cancel_search", null, stopSearchingListener(listener))
		} catch (e: Exception) {
			activeLogger.log("Stopping searching for a match: seems a failure because of the exception caught: " + e.message)
			listener?.onExceptionOccurred(e)
			VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
		}
	}
	
	/**
	 * Requests the stream preparation
	 * @param listener
	 */
	fun streamPreview(listener: ResponseListener?) {
		// Starts the internal overload at leftAttempt 0.
		streamPreview(listener, 0)
	}
	
	fun streamProfile(userId: String, channelName: String, listener: ResponseListener) {
		// userId and channelName are put into the path as given, with no encoding.
		val url = "stream/profile/$userId/$channelName"
		
		try {
			VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.GET, url, null, streamProfileListener(listener))
		} catch (e: Exception) {
			// The listener is non-null here, so an exception always reaches it.
			listener.onExceptionOccurred(e)
			VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
		}
	}
	
	fun streamViewers(channelName: String, listener: ResponseListener?) {
		val url = "stream/viewers/$channelName"
		try {
			VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.GET, url, null, streamViewersListener(listener))
		} catch (e: Exception) {
			VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
		}
	}
	
	/**
	 * Switches stream
	 * @param oldChannelName
	 * @param newChannelName
	 * @param listener
	 */
	fun switchStream(oldChannelName: String, newChannelName: String, listener: ResponseListener?) {
		try {
			// The current channel is sent as oldChannelName and the target channel under
			// "channelName".
			VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.POST, "stream/switch", hashMapOf("oldChannelName" to oldChannelName, "channelName" to newChannelName), switchStreamListener(listener))
		}catch (e: Exception){
			VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
		}
	}
	
	fun unmuteUser(channelName: String, userId: String, listener: ResponseListener?) {
		try {
			VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.POST, "stream/unmute", hashMapOf("channelName" to channelName, "unmuteUserId" to userId), unmuteUserListener(listener))
		}catch (e: Exception){
			VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
		}
	}

	fun sendLocalLogs(){
		// Fire-and-forget: the coroutine runs in GlobalScope and nothing waits for it or handles
		// its result.
		GlobalScope.launch {
			collectLocalLogs()
		}
	}
	
	/**
	 * Joins to a stream
	 * @param channelName
	 * @param listener
	 */
	fun joinPremiumStream(channelName: String, listener: ResponseListener?) {
		try {
			val parameters = hashMapOf("channelName" to channelName)
			VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(RequestType.POST, "stream/join_premium", parameters, joinPremiumListener(listener))
		}catch (e: Exception){
			VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
		}
	}
	
	
	companion object {
		@Volatile private var cachedInstance: VideoChatCallManager? = null
		
		fun getInstance(): VideoChatCallManager = instance
		
		/**
		 * Java code sees the getter under the name instance().
		 */
		@get:JvmName("instance")
		val instance: VideoChatCallManager
			get() = cachedInstance ?: synchronized(this) {
				// The second check under the lock stops two threads from both constructing an
				// instance. The !! is needed because a mutable property cannot be smart-cast to
				// non-null.
				cachedInstance ?: run {
					cachedInstance = VideoChatCallManager()
					cachedInstance
				}
			}!!
	}
}
