// Stand-in for io.agora.rtm.RtmChannel of the Agora RTM SDK 1.x. Not the real SDK: a channel of the
// in-process hub kept by the stand-in RtmClient. Members joined to the same channel id get each
// other's channel messages (not their own) and member joined/left/count events.
package io.agora.rtm;

import io.agora.rtm.jni.JOIN_CHANNEL_ERR;

import java.util.ArrayList;
import java.util.List;

public class RtmChannel {

	private final RtmClient client;
	private final String channelId;
	private final RtmChannelListener listener;
	private boolean joined;
	private volatile boolean released;

	RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
		this.client = client;
		this.channelId = channelId;
		this.listener = listener;
	}

	public void join(ResultCallback<Void> callback) {
		synchronized (RtmClient.LOCK) {
			if (released) {
				RtmClient.fail(callback, JOIN_CHANNEL_ERR.JOIN_CHANNEL_ERR_NOT_INITIALIZED.swigValue());
				return;
			}
			if (client.userId == null) {
				RtmClient.fail(callback, JOIN_CHANNEL_ERR.JOIN_CHANNEL_ERR_USER_NOT_LOGGED_IN.swigValue());
				return;
			}
			if (joined) {
				RtmClient.fail(callback, JOIN_CHANNEL_ERR.JOIN_CHANNEL_ERR_ALREADY_JOINED.swigValue());
				return;
			}
			List<RtmChannel> members = RtmClient.CHANNELS.computeIfAbsent(channelId, id -> new ArrayList<>());
			members.add(this);
			joined = true;
			RtmClient.succeed(callback, null);
			final RtmChannelMember member = new RtmChannelMember(client.userId);
			final int count = members.size();
			for (RtmChannel other : members) {
				if (other != this) {
					other.notifyListener(l -> l.onMemberJoined(member));
				}
				other.notifyListener(l -> l.onMemberCountUpdated(count));
			}
		}
	}

	public void leave(ResultCallback<Void> callback) {
		synchronized (RtmClient.LOCK) {
			if (released) {
				RtmClient.fail(callback, RtmStatusCode.LeaveChannelError.LEAVE_CHANNEL_ERR_NOT_INITIALIZED);
				return;
			}
			if (!joined) {
				RtmClient.fail(callback, RtmStatusCode.LeaveChannelError.LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL);
				return;
			}
			leaveIfJoined();
			RtmClient.succeed(callback, null);
		}
	}

	public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
		synchronized (RtmClient.LOCK) {
			if (released) {
				RtmClient.fail(callback, RtmStatusCode.ChannelMessageError.CHANNEL_MESSAGE_ERR_NOT_INITIALIZED);
				return;
			}
			if (client.userId == null) {
				RtmClient.fail(callback, RtmStatusCode.ChannelMessageError.CHANNEL_MESSAGE_ERR_USER_NOT_LOGGED_IN);
				return;
			}
			if (!joined) {
				RtmClient.fail(callback, RtmStatusCode.ChannelMessageError.CHANNEL_MESSAGE_ERR_FAILURE);
				return;
			}
			if (!RtmClient.isValidMessage(message)) {
				RtmClient.fail(callback, RtmStatusCode.ChannelMessageError.CHANNEL_MESSAGE_ERR_INVALID_MESSAGE);
				return;
			}
			final RtmChannelMember sender = new RtmChannelMember(client.userId);
			final String text = message.getText();
			// Delivery reaches only channel objects of this process. The SDK reaches channel
			// members through Agora's servers.
			for (RtmChannel other : RtmClient.CHANNELS.get(channelId)) {
				if (other != this) {
					other.notifyListener(l -> l.onMessageReceived(new RtmMessage(text), sender));
				}
			}
			RtmClient.succeed(callback, null);
		}
	}

	/** Leaves the channel if joined, without a callback of its own; drops the listener. */
	public void release() {
		synchronized (RtmClient.LOCK) {
			if (released) {
				return;
			}
			leaveIfJoined();
			released = true;
			if (client.channels.get(channelId) == this) {
				client.channels.remove(channelId);
			}
		}
	}

	/** Removes this member and tells the others. Holds RtmClient.LOCK. */
	void leaveIfJoined() {
		if (!joined) {
			return;
		}
		joined = false;
		List<RtmChannel> members = RtmClient.CHANNELS.get(channelId);
		members.remove(this);
		if (members.isEmpty()) {
			RtmClient.CHANNELS.remove(channelId);
		}
		final RtmChannelMember member = new RtmChannelMember(client.userId);
		final int count = members.size();
		for (RtmChannel other : members) {
			other.notifyListener(l -> l.onMemberLeft(member));
			other.notifyListener(l -> l.onMemberCountUpdated(count));
		}
	}

	private interface ListenerCall {
		void call(RtmChannelListener listener);
	}

	private void notifyListener(ListenerCall call) {
		RtmClient.post(() -> {
			if (!released && listener != null) {
				call.call(listener);
			}
		});
	}
}
