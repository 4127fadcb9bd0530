// Stand-in for io.agora.rtm.RtmClient of the Agora RTM SDK 1.x, whose client is native and talks to
// Agora's signalling servers, so it can't run on the JVM. Not the real SDK.
// Clients of one process meet here instead: login makes a client reachable under its user id (a
// second login with the same id aborts the first, as a remote login does), a peer message reaches
// the logged-in client with that id or fails as unreachable, and RtmChannel passes channel messages
// and member events between the clients joined to the same channel id. Callbacks come on one
// background thread, in order.
package io.agora.rtm;

import android.content.Context;

import io.agora.rtm.jni.PEER_MESSAGE_ERR_CODE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtmClient {

	static final Object LOCK = new Object();
	/** Joined channel objects by channel id. */
	static final Map<String, List<RtmChannel>> CHANNELS = new HashMap<>();
	private static final Map<String, RtmClient> LOGGED_IN = new HashMap<>();
	private static final int MAX_ID_LENGTH = 64;
	private static final int MAX_MESSAGE_LENGTH = 32 * 1024;
	private static final ExecutorService CALLBACKS = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "agora-rtm-callbacks");
		thread.setDaemon(true);
		return thread;
	});

	private final RtmClientListener listener;
	private volatile boolean released;
	/** The logged-in user id, null while logged out. */
	String userId;
	/** Channels created by this client and not released, by channel id. */
	final Map<String, RtmChannel> channels = new HashMap<>();

	private RtmClient(RtmClientListener listener) {
		this.listener = listener;
	}

	public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
		if (appId == null || appId.isEmpty()) {
			throw new Exception("RtmClient: invalid app id");
		}
		return new RtmClient(listener);
	}

	public void login(String token, String userId, ResultCallback<Void> callback) {
		synchronized (LOCK) {
			if (released) {
				fail(callback, RtmStatusCode.LoginError.LOGIN_ERR_NOT_INITIALIZED);
				return;
			}
			if (!isValidId(userId)) {
				fail(callback, RtmStatusCode.LoginError.LOGIN_ERR_INVALID_ARGUMENT);
				return;
			}
			if (this.userId != null) {
				fail(callback, RtmStatusCode.LoginError.LOGIN_ERR_ALREADY_LOGIN);
				return;
			}
			RtmClient previous = LOGGED_IN.get(userId);
			if (previous != null) {
				previous.endSession();
				previous.notifyState(RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED,
						RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_REMOTE_LOGIN);
			}
			this.userId = userId;
			LOGGED_IN.put(userId, this);
			notifyState(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTING,
					RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN);
			notifyState(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED,
					RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS);
			succeed(callback, null);
		}
	}

	public void logout(ResultCallback<Void> callback) {
		synchronized (LOCK) {
			if (released) {
				fail(callback, RtmStatusCode.LogoutError.LOGOUT_ERR_NOT_INITIALIZED);
				return;
			}
			if (userId == null) {
				fail(callback, RtmStatusCode.LogoutError.LOGOUT_ERR_USER_NOT_LOGGED_IN);
				return;
			}
			endSession();
			notifyState(RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED,
					RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGOUT);
			succeed(callback, null);
		}
	}

	public RtmMessage createMessage(String text) {
		return new RtmMessage(text);
	}

	public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
		synchronized (LOCK) {
			if (released) {
				fail(callback, PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_NOT_INITIALIZED.swigValue());
				return;
			}
			if (userId == null) {
				fail(callback, PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN.swigValue());
				return;
			}
			if (!isValidId(peerId)) {
				fail(callback, PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_INVALID_USERID.swigValue());
				return;
			}
			if (!isValidMessage(message)) {
				fail(callback, PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_INVALID_MESSAGE.swigValue());
				return;
			}
			RtmClient peer = LOGGED_IN.get(peerId);
			if (peer == null) {
				fail(callback, PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_PEER_UNREACHABLE.swigValue());
				return;
			}
			final RtmMessage copy = new RtmMessage(message.getText());
			final String from = userId;
			peer.notifyListener(l -> l.onMessageReceived(copy, from));
			succeed(callback, null);
		}
	}

	/** Returns null for an invalid id or when this client already has a channel of that id. */
	public RtmChannel createChannel(String channelId, RtmChannelListener channelListener) {
		synchronized (LOCK) {
			if (released || !isValidId(channelId) || channels.containsKey(channelId)) {
				return null;
			}
			RtmChannel channel = new RtmChannel(this, channelId, channelListener);
			channels.put(channelId, channel);
			return channel;
		}
	}

	/** Logs out without callbacks and releases the client's channels. */
	public void release() {
		synchronized (LOCK) {
			if (released) {
				return;
			}
			if (userId != null) {
				endSession();
			}
			for (RtmChannel channel : new ArrayList<>(channels.values())) {
				channel.release();
			}
			released = true;
		}
	}

	/** Leaves every joined channel and drops the login. Holds LOCK. */
	private void endSession() {
		for (RtmChannel channel : channels.values()) {
			channel.leaveIfJoined();
		}
		if (LOGGED_IN.get(userId) == this) {
			LOGGED_IN.remove(userId);
		}
		userId = null;
	}

	private void notifyState(int state, int reason) {
		notifyListener(l -> l.onConnectionStateChanged(state, reason));
	}

	private interface ListenerCall {
		void call(RtmClientListener listener);
	}

	private void notifyListener(ListenerCall call) {
		post(() -> {
			if (!released && listener != null) {
				call.call(listener);
			}
		});
	}

	static void post(Runnable runnable) {
		CALLBACKS.execute(runnable);
	}

	static <T> void succeed(ResultCallback<T> callback, T result) {
		if (callback != null) {
			post(() -> callback.onSuccess(result));
		}
	}

	static void fail(ResultCallback<?> callback, int errorCode) {
		if (callback != null) {
			post(() -> callback.onFailure(new ErrorInfo(errorCode)));
		}
	}

	static boolean isValidId(String id) {
		return id != null && !id.isEmpty() && id.length() <= MAX_ID_LENGTH;
	}

	static boolean isValidMessage(RtmMessage message) {
		return message != null && message.getText() != null && message.getText().length() <= MAX_MESSAGE_LENGTH;
	}
}
