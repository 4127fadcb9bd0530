package mobi.valremex.randomcall;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import backend.Backend;
import backend.Store;
import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;
import mobi.valremex.support.AppHarness;
import tr.com.pelmelin.videochat.VideoChatConfigurationManager;

/** The other user's phone: its own session with the backend, RTM client and RTC engine. */
class Phone implements RtmClientListener {
	final Store.User user;
	private final Backend backend;
	private final List<JSONObject> inbox = new CopyOnWriteArrayList<>();
	private RtmClient rtm;
	private RtcEngine rtc;
	private String signalingToken;
	private String rtmChannelCode;
	private String peer;

	Phone(Backend backend, Store.User user) {
		this.backend = backend;
		this.user = user;
	}

	/** Asks the backend for a match, as the search screen does, and logs in to RTM. */
	JSONObject search() throws Exception {
		JSONObject answer = http("GET", "videochat/search", Map.of("gender", "-1"));
		signalingToken = answer.getString("signalingToken");
		rtmChannelCode = answer.optString("rtmChannelCode");
		rtm = RtmClient.createInstance(ApplicationProvider.getApplicationContext(), VideoChatConfigurationManager.getInstance().getAgoraAppId(), this);
		rtm.login("", answer.getString("signalingUsername"), null);
		return answer;
	}

	/** Waits for the app's signed invitation, checks it, acks it, and returns what it says of the caller. */
	JSONObject answerInvitation() throws Exception {
		JSONObject invitation = next("call_invitation");
		peer = invitation.getString("from");
		JSONObject caller = new JSONObject(verified(invitation));
		send("call_invitation_ack", "");
		return caller;
	}

	/** Sends the invitation a search answer with a match carries, waits for the ack, and returns what it says of the callee. */
	JSONObject invite(JSONObject answer) throws Exception {
		peer = answer.getString("matchSignalingUsername");
		rtmChannelCode = answer.getString("rtmChannelCode");
		send("call_invitation", answer.getJSONObject("dialogData").getString("match"));
		next("call_invitation_ack");
		return new JSONObject(answer.getJSONObject("dialogData").getString("me"));
	}

	/** Accepts the match and joins the video channel, as the match screen's accept button does. */
	void accept(JSONObject other) throws Exception {
		send("call_invitation_accept", "");
		RtcEngineConfig config = new RtcEngineConfig();
		config.mAppId = VideoChatConfigurationManager.getInstance().getAgoraAppId();
		config.mEventHandler = new IRtcEngineEventHandler() {
		};
		rtc = RtcEngine.create(config);
		rtc.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
		rtc.enableVideo();
		rtc.joinChannel(other.getString("videoToken"), other.getString("videoChannel"), "", Integer.parseInt(user.id));
	}

	/** Sends a chat line as the call screen does. */
	void say(String text) throws Exception {
		send("message", new JSONObject().put("id", "p-" + System.nanoTime()).put("body", text).put("waitingTranslate", false).toString());
	}

	void send(String type, String body) throws Exception {
		String text = new JSONObject().put("type", type).put("body", body).put("rtmChannelCode", rtmChannelCode).toString();
		rtm.sendMessageToPeer(peer, rtm.createMessage(text), new SendMessageOptions(), null);
	}

	/** The first message of that type from the app not taken yet (the main looper runs meanwhile). */
	JSONObject next(String type) {
		JSONObject[] found = new JSONObject[1];
		RandomCallHarness.await("a " + type + " message", () -> {
			for (JSONObject message : inbox) {
				if (message.optString("type").equals(type)) {
					inbox.remove(message);
					found[0] = message;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The data of a signed message, checked against this phone's signalling token. */
	String verified(JSONObject message) throws Exception {
		JSONObject body = new JSONObject(message.getString("body"));
		assertEquals(hash(body.getString("data"), signalingToken), body.getString("hash"));
		return body.getString("data");
	}

	JSONObject http(String method, String path, Map<String, String> params) throws Exception {
		return AppHarness.request(backend, user, method, path, params);
	}

	void release() {
		if (rtc != null) {
			rtc.leaveChannel();
		}
		if (rtm != null) {
			rtm.release();
		}
	}

	private static String hash(String data, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	@Override
	public void onMessageReceived(RtmMessage message, String peerId) {
		try {
			inbox.add(new JSONObject(message.getText()).put("from", peerId));
		} catch (Exception e) {
			throw new AssertionError(e);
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
	public void onPeersOnlineStatusChanged(Map<String, Integer> status) {
	}
}
