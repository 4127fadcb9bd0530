/*
 * Plays a second user in a live stream. The user either hosts through `goLive` or watches through
 * `join`. Both paths call the backend over HTTP and, on success, `enter` logs in to RTM and joins
 * the stream's channel. Channel messages are parsed into `heard`, and the `heard` method waits
 * until a matching one arrives. `say` and `gift` send HTTP requests for the current `channel`, so
 * they need a successful `goLive` or `join` first.
 */
package mobi.valremex.livestream;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import backend.Store;
import backend.StreamEndpoints;
import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import mobi.valremex.randomcall.RandomCallHarness;
import mobi.valremex.support.AppHarness;
import tr.com.pelmelin.videochat.VideoChatConfigurationManager;

/** The other user's phone in a stream: its own session with the backend and RTM client in the channel. */
class Party implements RtmClientListener, RtmChannelListener {
	final Store.User user;
	/**
	 * Written on RTM's callback thread and scanned by the test thread, hence a copy-on-write list.
	 */
	final List<JSONObject> heard = new CopyOnWriteArrayList<>();
	private final Backend backend;
	private RtmClient rtm;
	/**
	 * Set only by `enter`. It stays null after a refused join.
	 */
	String channel;

	Party(Backend backend, Store.User user) {
		this.backend = backend;
		this.user = user;
	}

	/** Lets the user host and opens a stream as the library's create request does, and joins its channel. */
	JSONObject goLive() throws Exception {
		StreamEndpoints.allowLive(user);
		return enter(http("stream/create", Map.of("tags", "music", "streamType", "public")));
	}

	/** Joins a stream as a viewer's join request does, and joins its channel when let in. */
	JSONObject join(String channelName) throws Exception {
		JSONObject answer = http("stream/join", Map.of("channelName", channelName));
		// A refused join returns the backend's answer unchanged, with its `failCode`, and no RTM
		// login takes place.
		return answer.optBoolean("success") ? enter(answer) : answer;
	}

	/** Sends camera and microphone into the stream's video channel, as the host's engine does. */
	void broadcast() throws Exception {
		RtcEngineConfig config = new RtcEngineConfig();
		config.mAppId = VideoChatConfigurationManager.getInstance().getAgoraAppId();
		config.mEventHandler = new IRtcEngineEventHandler() {
		};
		RtcEngine rtc = RtcEngine.create(config);
		rtc.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
		rtc.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
		rtc.enableVideo();
		// Joins the `channel` set by `enter`, with the numeric user id as RTC uid.
		rtc.joinChannel("", channel, "", Integer.parseInt(user.id));
	}

	JSONObject say(String text) throws Exception {
		return http("stream/message", Map.of("channelName", channel, "message", text));
	}

	JSONObject gift(String type) throws Exception {
		return http("stream/gift", Map.of("channelName", channel, "giftType", type));
	}

	/** Waits for a channel message of that type that satisfies the check. */
	JSONObject heard(String type, String text) {
		JSONObject[] found = new JSONObject[1];
		RandomCallHarness.await("a " + type + " message", () -> {
			for (JSONObject message : heard) {
				// The text is matched against the whole message's JSON. Messages are never
				// removed, so a message seen once also satisfies any later wait for it.
				if (message.optString("type").equals(type) && message.toString().contains(text)) {
					found[0] = message;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private JSONObject enter(JSONObject answer) throws Exception {
		channel = answer.getString("channelName");
		rtm = RtmClient.createInstance(ApplicationProvider.getApplicationContext(), "party", this);
		// Login and channel join pass null callbacks, so `enter` returns before either completes.
		rtm.login(answer.getString("rtmToken"), answer.getString("rtmUsername"), null);
		RtmChannel joined = rtm.createChannel(channel, this);
		joined.join(null);
		return answer;
	}

	JSONObject http(String path, Map<String, String> params) throws Exception {
		// Every request is a POST signed in as this user.
		return AppHarness.request(backend, user, "POST", path, params);
	}

	void release() {
		// Null when the user never got into a stream.
		if (rtm != null) {
			rtm.release();
		}
	}

	@Override
	public void onMessageReceived(RtmMessage message, RtmChannelMember member) {
		try {
			// Every channel message must be a JSON object. Any other text is rethrown as
			// `AssertionError`.
			heard.add(new JSONObject(message.getText()));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public void onMessageReceived(RtmMessage message, String peerId) {
	}

	@Override
	public void onMemberCountUpdated(int count) {
	}

	@Override
	public void onAttributesUpdated(List<RtmChannelAttribute> attributes) {
	}

	@Override
	public void onMemberJoined(RtmChannelMember member) {
	}

	@Override
	public void onMemberLeft(RtmChannelMember member) {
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
