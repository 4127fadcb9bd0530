/*
 * Tests the video-chat core in Robolectric against the test backend. It covers the RTM health
 * check with and without a session or ping answer, and the direct-call handshake, in which a
 * second RTM client acts as the callee and sends HMAC-signed join and accept messages to the
 * signed-in caller. It also covers call logs written through the active logger into the database,
 * uploaded when the backend's reply asks for them, and pruned at start when older than a week.
 * Every wait is bounded, either by waitUntil or by the ten-second limits on RTM futures.
 */
package mobi.valremex.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import backend.RandomCallEndpoints;
import backend.Store;
import backend.VideoChatEndpoints;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;
import mobi.valremex.R;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.support.AppHarness;
import mobi.valremex.videochat.activities.nd.NdVideoChatDirectCallActivity;
import tr.com.pelmelin.videochat.VideoChatConfigurationManager;
import tr.com.pelmelin.videochat.agora.AgoraRtmHelper;
import tr.com.pelmelin.videochat.db.DBLogRecord;
import tr.com.pelmelin.videochat.db.VideoChatDatabase;
import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent;
import tr.com.pelmelin.videochat.helpers.VideoChatCallManager;
import tr.com.pelmelin.videochat.livestream.messaging.DirectCallHandshakeManager;
import tr.com.pelmelin.videochat.logger.LogLevel;
import tr.com.pelmelin.videochat.logger.LogRecord;
import tr.com.pelmelin.videochat.logger.LoggerKt;
import tr.com.pelmelin.videochat.pojos.VideoChatCallConfiguration;
import tr.com.pelmelin.videochat.pojos.VideoChatCallInfo;
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCalleeInfo;
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCallerInfo;

/** Video-chat core: the RTM health check, the signed direct-call handshake, J-5 call logs. */
@RunWith(RobolectricTestRunner.class)
public class VideoChatCoreTest extends AppHarness {
	/**
	 * Test-side RTM clients created by peer(). They are collected here so releaseRtm can release
	 * them.
	 */
	private final List<RtmClient> peers = new ArrayList<>();

	/**
	 * Runs both before and after each test, so no peer login or video-chat configuration carries
	 * over between tests.
	 */
	@Before
	@After
	public void releaseRtm() {
		peers.forEach(RtmClient::release);
		VideoChatConfigurationManager.getInstance().clearVideoChatConfigurations();
	}

	@Test
	public void healthCheckLogsInWithTheBackendsSignalingDataAndGetsThePingBack() throws Exception {
		VideoChatConfigurationManager manager = VideoChatConfigurationManager.getInstance();
		CoreApplication app = CoreApplication.getInstance();
		// These values come from the app's own start-up, not from this test.
		assertSame(app, manager.getApplicationContext());
		assertEquals(app.getString(R.string.agora_app_id), manager.getAgoraAppId());
		assertEquals(NdVideoChatDirectCallActivity.class, manager.getDirectCallActivityClass());
		Store.User user = backend.store.createUser("alice", "secret1");
		signIn(user);

		assertEquals("success", checkHealth());
	}

	@Test
	public void healthCheckFailsWithoutSessionAndWhenThePingIsNotAnswered() throws Exception {
		assertEquals("error", checkHealth());

		signIn(backend.store.createUser("alice", "secret1"));
		// With a session but no answered ping, the check must still report an error.
		VideoChatEndpoints.silenceHealthChecker(backend);
		assertEquals("error", checkHealth());
	}

	@Test
	public void signedJoinIsAckedAndTheCalleesAcceptCompletesTheHandshake() throws Exception {
		Store.User alice = backend.store.createUser("alice", "secret1");
		Store.User bob = backend.store.createUser("bob", "secret2");
		signIn(alice);
		assertEquals("success", checkHealth());
		VideoChatEndpoints.UserState aliceRtm = VideoChatEndpoints.of(backend.store, alice);
		String bobName = VideoChatEndpoints.of(backend.store, bob).signalingUsername;
		Peer callee = peer(bobName);
		AtomicReference<VideoChatCallInfo> accepted = new AtomicReference<>();
		// Alice is the caller on the app side. Her signaling token signs the messages, and the
		// channel code rc-1 must come back in the ack.
		VideoChatDirectCallerInfo callerInfo = VideoChatDirectCallerInfo.getCallInfo(new JSONObject()
				.put("signalingUsername", aliceRtm.signalingUsername).put("signalingToken", aliceRtm.signalingToken)
				.put("rtmChannelCode", "rc-1").put("wait", 30).put("calleeData", new JSONObject().put("userId", bob.id)));
		DirectCallHandshakeManager handshake = new DirectCallHandshakeManager(callerInfo, null, new Listener(accepted));

		String data = new JSONObject().put("userId", bob.id).put("displayName", "bob")
				.put("matchedSignalingUsername", bobName).put("config", new JSONObject()).toString();
		// A tampered payload signed with another key must draw no reply. The first queued message
		// must already be the ack for the correctly signed join, and poll() at the end finds
		// nothing more queued.
		callee.send(aliceRtm.signalingUsername, "join_direct_call", signed(data.replace("bob", "eve"), "another key"));
		// Signed with the caller's own signaling token as the HMAC key.
		callee.send(aliceRtm.signalingUsername, "join_direct_call", signed(data, aliceRtm.signalingToken));
		// Queued messages read "sender: text". The split limit of 2 strips only the sender,
		// keeping any colons inside the JSON.
		JSONObject ack = new JSONObject(callee.next().split(": ", 2)[1]);
		assertEquals("join_direct_call_ack", ack.getString("type"));
		assertEquals("rc-1", ack.getString("rtmChannelCode"));

		callee.send(aliceRtm.signalingUsername, "accept_direct_call", "");
		assertEquals("accept_direct_call_ack", new JSONObject(callee.next().split(": ", 2)[1]).getString("type"));
		// The listener is called asynchronously, so the test polls instead of checking at once.
		waitUntil("the accepted call", () -> accepted.get() != null);
		assertEquals("bob", accepted.get().getDisplayName());
		assertNull(callee.received.poll());
		handshake.destroy();
	}

	@Test
	public void logWrittenThroughDbLoggerIsStoredThenUploadedWhenTheBackendAsks() throws Exception {
		Store.User user = backend.store.createUser("alice", "secret1");
		signIn(user);
		// nanoTime makes the message unique, so rows left by other tests cannot match.
		String line = "call log " + System.nanoTime();
		LoggerKt.getActiveLogger().log(line, LogLevel.WARNING);
		LoggerKt.getActiveLogger().log(line + " (2)", LogLevel.INFO);
		waitUntil("the logs in the database", () -> storedMessages().containsAll(List.of(line, line + " (2)")));

		RandomCallEndpoints.of(user).sendLocalLogs = true;
		// With sendLocalLogs set, the backend's answer to this server event asks the app to upload
		// its stored logs.
		VideoChatCallManager.Companion.getInstance().sendServerEvent(VideoChatServerEvent.ACCEPT_DIRECT_CALL, null, null, null, null);
		List<String> uploads = VideoChatEndpoints.of(backend.store, user).localLogs;
		waitUntil("the upload", () -> !uploads.isEmpty());
		JSONArray logs = new JSONArray(uploads.get(0));
		JSONObject sent = null;
		// Keeps the last entry whose message equals the line.
		for (int i = 0; i < logs.length(); i++) {
			if (logs.getJSONObject(i).getString("message").equals(line)) {
				sent = logs.getJSONObject(i);
			}
		}
		assertNotNull(sent);
		assertEquals("WARNING", sent.getString("level"));
		String last = logs.getJSONObject(logs.length() - 1).getString("message");
		// After a successful upload, the sent rows are deleted. The last uploaded message stands
		// for the whole batch.
		waitUntil("the last sent log deleted", () -> !storedMessages().contains(last));
	}

	@Test
	public void storedLogsOlderThanAWeekArePrunedAtStart() throws Exception {
		Date eightDaysAgo = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));
		// The inserts run on a pool thread, and get() blocks until both are done and rethrows any
		// failure.
		CompletableFuture.runAsync(() -> {
			VideoChatDatabase.Companion.getInstance().logDao().insert(DBLogRecord.create(LogLevel.INFO, "old log", eightDaysAgo));
			VideoChatDatabase.Companion.getInstance().logDao().insert(DBLogRecord.create(LogLevel.INFO, "fresh log", new Date()));
		}).get();

		// The app's own start prunes too, fire-and-forget, so the row may be gone before this call.
		CoreApplication.getInstance().initializeVideoChat();
		waitUntil("the old log pruned", () -> !storedMessages().contains("old log"));
		assertTrue(storedMessages().contains("fresh log"));
	}

	private static String checkHealth() throws Exception {
		AtomicReference<String> result = new AtomicReference<>();
		// Either callback fills the reference, and waitUntil polls it. The result is "success" or
		// "error".
		VideoChatConfigurationManager.getInstance().getRtmHelper().checkHealth(new AgoraRtmHelper.AgoraHealthCallbackListener() {
			@Override
			public void onSuccess() {
				result.set("success");
			}

			@Override
			public void onError() {
				result.set("error");
			}
		});
		waitUntil("the health check", () -> result.get() != null);
		return result.get();
	}

	private static List<String> storedMessages() {
		List<String> messages = new ArrayList<>();
		// The read runs on a pool thread, and join() waits for it.
		CompletableFuture.supplyAsync(() -> LoggerKt.getActiveLogger().getAllLogs()).join()
				.forEach((LogRecord record) -> messages.add(record.getMessage()));
		return messages;
	}

	/**
	 * HMAC-SHA256 over the UTF-8 data, keyed with the UTF-8 key bytes. %02x gives two lowercase
	 * hex digits per byte, so a byte of -1 becomes "ff" and the hash is 64 characters. The result
	 * is a JSON object with data and hash.
	 */
	private static String signed(String data, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return new JSONObject().put("data", data).put("hash", hex.toString()).toString();
	}

	private Peer peer(String name) throws Exception {
		Peer peer = new Peer();
		// An independent RTM client with the app's Agora app id, listening through the Peer
		// itself.
		peer.client = RtmClient.createInstance(ApplicationProvider.getApplicationContext(),
				VideoChatConfigurationManager.getInstance().getAgoraAppId(), peer);
		peers.add(peer.client);
		CompletableFuture<Void> login = new CompletableFuture<>();
		// Logs in with an empty token under the given name. A failure or a ten-second timeout
		// makes get() throw and fails the test.
		peer.client.login("", name, new Callback(login));
		login.get(10, TimeUnit.SECONDS);
		return peer;
	}

	private static class Peer implements RtmClientListener {
		final BlockingQueue<String> received = new LinkedBlockingQueue<>();
		RtmClient client;

		void send(String to, String type, String body) throws Exception {
			CompletableFuture<Void> sent = new CompletableFuture<>();
			// Every message carries the fixed channel code rc-1 alongside its type and body.
			String text = new JSONObject().put("type", type).put("body", body).put("rtmChannelCode", "rc-1").toString();
			client.sendMessageToPeer(to, client.createMessage(text), new SendMessageOptions(), new Callback(sent));
			sent.get(10, TimeUnit.SECONDS);
		}

		String next() throws InterruptedException {
			// Waits up to ten seconds, then fails the test if nothing has arrived.
			String message = received.poll(10, TimeUnit.SECONDS);
			assertNotNull(message);
			return message;
		}

		@Override
		public void onMessageReceived(RtmMessage message, String peerId) {
			received.add(peerId + ": " + message.getText());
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
	}

	/**
	 * Turns an RTM result callback into a future. A failure completes it with an AssertionError
	 * carrying the ErrorInfo.
	 */
	private static class Callback implements ResultCallback<Void> {
		private final CompletableFuture<Void> done;

		Callback(CompletableFuture<Void> done) {
			this.done = done;
		}

		@Override
		public void onSuccess(Void result) {
			done.complete(null);
		}

		@Override
		public void onFailure(ErrorInfo error) {
			done.completeExceptionally(new AssertionError(error));
		}
	}

	/**
	 * Records only the accepted call's info. The other handshake events are ignored.
	 */
	private static class Listener implements DirectCallHandshakeManager.DirectCallStateListener {
		private final AtomicReference<VideoChatCallInfo> accepted;

		Listener(AtomicReference<VideoChatCallInfo> accepted) {
			this.accepted = accepted;
		}

		@Override
		public void onRemoteUserAccepted(VideoChatCallInfo callInfo, VideoChatCallConfiguration callConfiguration, String signalingToken,
				int userCoin, String showType, String userPoints, String rtmChannelCode, boolean shouldUseRtmChannelCode) {
			accepted.set(callInfo);
		}

		@Override
		public void onCallerReady(VideoChatDirectCallerInfo callerInfo) {
		}

		@Override
		public void onCalleeReady(VideoChatDirectCalleeInfo calleeInfo) {
		}

		@Override
		public void onCallCancelled() {
		}

		@Override
		public void onCallTimedOut() {
		}

		@Override
		public void onCallDeclinedInternally() {
		}

		@Override
		public void onHandshakeFailed() {
		}
	}
}
