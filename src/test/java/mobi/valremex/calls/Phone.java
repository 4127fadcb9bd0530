/*
 * Plays the other end of a one-to-one call against the test backend. It signs in to the backend's
 * HTTP API as one user and keeps its own RTM client for signalling. `start` fetches the signalling
 * identity and logs in, and it must run before any other step that sends. After that, `call` and
 * `ackAccept` act as the caller, and `answer` acts as the callee. Incoming peer messages are
 * parsed into the `received` queue, and `next` takes them off in arrival order. `send` and `event`
 * reuse the `peer` and `rtmChannelCode` that the earlier steps stored.
 */
package mobi.valremex.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.Store;
import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;
import mobi.valremex.support.AppHarness;
import tr.com.pelmelin.videochat.VideoChatConfigurationManager;
import tr.com.pelmelin.videochat.utils.VideoChatUtils;

/** A second user's phone the test runs: the backend's HTTP API as that user, and its own RTM client. */
public class Phone implements RtmClientListener {
	private final Backend backend;
	private final Store.User user;
	/**
	 * Filled from RTM's callback in `onMessageReceived` and drained by `next`, so messages stay in
	 * arrival order across both threads.
	 */
	final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
	RtmClient client;
	RtcEngine rtc;
	String signalingToken;
	/**
	 * Signalling name of the other phone. It is set by `answer` on the callee side or by `call` on
	 * the caller side, and `send` addresses every message to it.
	 */
	String peer;
	/**
	 * Copied into every outgoing signalling message and into `event` requests, so the backend can
	 * tie them to one call.
	 */
	String rtmChannelCode;
	String videoChannel;

	public Phone(Backend backend, Store.User user) {
		this.backend = backend;
		this.user = user;
	}

	/** Logs in to RTM under the user's signalling name. */
	private Phone login(String name) throws Exception {
		client = RtmClient.createInstance(ApplicationProvider.getApplicationContext(),
				VideoChatConfigurationManager.getInstance().getAgoraAppId(), this);
		CompletableFuture<Void> done = new CompletableFuture<>();
		client.login("", name, callback(done));
		// A failed login reaches the test as an `ExecutionException` wrapping the callback's
		// `AssertionError`, and no answer within 10 seconds as a `TimeoutException`.
		done.get(10, TimeUnit.SECONDS);
		return this;
	}

	/** Starts as a phone does: fetches its signalling identity and logs in to RTM with it. */
	public Phone start() throws Exception {
		// `signalingToken` is kept because `call` later checks the hash of the callee's join
		// message with it.
		JSONObject data = request("GET", "videochat/get_signaling_data", Map.of());
		signalingToken = data.getString("signalingToken");
		return login(data.getString("signalingUsername"));
	}

	/** Answers the call ringing for this user as the callee's app does: join, accept, then join the video channel. */
	void answer() throws Exception {
		// Unlike `initiate_call`, this response nests the call under `data`, and `dialogData`
		// holds further JSON encoded as strings.
		JSONObject data = request("POST", "videochat/check_call", Map.of()).getJSONObject("data");
		peer = data.getString("matchSignalingUsername");
		rtmChannelCode = data.getString("rtmChannelCode");
		// The callee's join carries the `match` string from `dialogData`, and each step waits for
		// its ack before the next message goes out.
		send("join_direct_call", data.getJSONObject("dialogData").getString("match"));
		assertEquals("join_direct_call_ack", next().getString("type"));
		send("accept_direct_call", "");
		assertEquals("accept_direct_call_ack", next().getString("type"));
		// `me` is itself a JSON string, parsed here for the caller's video token and channel.
		JSONObject caller = new JSONObject(data.getJSONObject("dialogData").getString("me"));
		// The engine is made on the first answer only and reused by later ones.
		if (rtc == null) {
			RtcEngineConfig config = new RtcEngineConfig();
			config.mAppId = VideoChatConfigurationManager.getInstance().getAgoraAppId();
			config.mEventHandler = new IRtcEngineEventHandler() {
			};
			rtc = RtcEngine.create(config);
			rtc.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
			rtc.enableVideo();
		}
		// Leaving first lets a second `answer` on the same phone switch to the new call's channel.
		rtc.leaveChannel();
		// The RTC uid is the numeric user id, so a non-numeric id throws `NumberFormatException`.
		rtc.joinChannel(caller.getString("videoToken"), caller.getString("videoChannel"), "", Integer.parseInt(user.id));
	}

	/** Asks the backend for a call to the user. */
	void ring(Store.User callee) throws Exception {
		JSONObject caller = request("POST", "videochat/initiate_call", Map.of("callee_id", callee.id));
		// The whole response is the failure message, so a refused call shows the backend's reason.
		assertEquals(caller.toString(), true, caller.getBoolean("success"));
		rtmChannelCode = caller.getString("rtmChannelCode");
	}

	/** Calls the user as the caller's app does, and acks the callee's signed join. */
	public void call(Store.User callee) throws Exception {
		ring(callee);
		// The backend rings the callee, whose app sends `join_direct_call`, so this is expected to
		// be the first message queued.
		JSONObject join = next();
		assertEquals("join_direct_call", join.getString("type"));
		JSONObject body = new JSONObject(join.getString("body"));
		// The body is a JSON string holding `data` (another JSON string) and `hash`. The hash over
		// `data`, made with this phone's signalling token, must match.
		assertEquals(VideoChatUtils.hash(signalingToken, body.getString("data")), body.getString("hash"));
		// The callee's name and the video channel come from the signed data. `pay` needs
		// `videoChannel`, so it only works after `call`.
		peer = new JSONObject(body.getString("data")).getString("matchedSignalingUsername");
		videoChannel = new JSONObject(body.getString("data")).getString("videoChannel");
		send("join_direct_call_ack", "");
	}

	/** The callee accepted: ack it and tell the server, as the caller's app does. */
	public void ackAccept() throws Exception {
		assertEquals("accept_direct_call", next().getString("type"));
		send("accept_direct_call_ack", "");
		// The server learns of the acceptance only through this event, sent after the ack.
		event("accept_direct_call");
	}

	/** Pays a minute of the call, as the caller's app does. */
	void pay() throws Exception {
		JSONObject paid = request("POST", "videochat/payment", Map.of("video_channel_name", videoChannel));
		assertEquals(paid.toString(), true, paid.getBoolean("success"));
	}

	void event(String action) throws Exception {
		request("POST", "videochat/event", Map.of("action", action, "rtm_channel_code", rtmChannelCode, "info", "{}"));
	}

	public JSONObject next() throws InterruptedException {
		// Waits at most 10 seconds. A null result becomes an assertion failure instead of a null
		// return.
		JSONObject message = received.poll(10, TimeUnit.SECONDS);
		assertNotNull("no RTM message came", message);
		return message;
	}

	void send(String type, String body) throws Exception {
		// Every signalling message has this shape: type, a string body, and the call's channel
		// code.
		String text = new JSONObject().put("type", type).put("body", body).put("rtmChannelCode", rtmChannelCode).toString();
		CompletableFuture<Void> sent = new CompletableFuture<>();
		// Blocks until RTM reports delivery. A failure or a 10-second wait throws here, so the
		// next step never runs on a message that was not sent.
		client.sendMessageToPeer(peer, client.createMessage(text), new SendMessageOptions(), callback(sent));
		sent.get(10, TimeUnit.SECONDS);
	}

	/** One request to the backend signed in as this phone's user. */
	JSONObject request(String method, String path, Map<String, String> params) throws Exception {
		return AppHarness.request(backend, user, method, path, params);
	}

	public void release() {
		// Either part may be missing, since `rtc` exists only after `answer` and `client` only
		// after `start`.
		if (rtc != null) {
			rtc.leaveChannel();
		}
		if (client != null) {
			client.release();
		}
	}

	@Override
	public void onMessageReceived(RtmMessage message, String peerId) {
		// Only texts that look like JSON objects are queued, and any other peer text is dropped.
		// Text that starts with `{` but fails to parse is rethrown as `AssertionError`.
		if (message.getText().startsWith("{")) {
			try {
				received.add(new JSONObject(message.getText()));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}

	@Override
	public void onConnectionStateChanged(int state, int reason) {
	}

	@Override
	public void onTokenExpired() {
	}

	@Override
	public void onTokenPrivilegeWillExpire() {
	}

	@Override
	public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {
	}

	/**
	 * Turns RTM's success or failure callback into completion of the future that `login` and
	 * `send` wait on.
	 */
	private static ResultCallback<Void> callback(CompletableFuture<Void> done) {
		return new ResultCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				done.complete(null);
			}

			@Override
			public void onFailure(ErrorInfo error) {
				done.completeExceptionally(new AssertionError(error.toString()));
			}
		};
	}
}
