// Stand-in for io.agora.rtm.RtmStatusCode of the Agora RTM SDK 1.x. Not the real SDK: the codes the
// app reads and the stand-in client reports, with the SDK's values.
package io.agora.rtm;

public class RtmStatusCode {

	public interface ConnectionState {
		int CONNECTION_STATE_DISCONNECTED = 1;
		int CONNECTION_STATE_CONNECTING = 2;
		int CONNECTION_STATE_CONNECTED = 3;
		int CONNECTION_STATE_RECONNECTING = 4;
		int CONNECTION_STATE_ABORTED = 5;
	}

	public interface ConnectionChangeReason {
		int CONNECTION_CHANGE_REASON_LOGIN = 1;
		int CONNECTION_CHANGE_REASON_LOGIN_SUCCESS = 2;
		int CONNECTION_CHANGE_REASON_LOGOUT = 6;
		int CONNECTION_CHANGE_REASON_REMOTE_LOGIN = 8;
	}

	public interface LoginError {
		int LOGIN_ERR_INVALID_ARGUMENT = 3;
		int LOGIN_ERR_ALREADY_LOGIN = 8;
		int LOGIN_ERR_NOT_INITIALIZED = 101;
	}

	public interface LogoutError {
		int LOGOUT_ERR_NOT_INITIALIZED = 101;
		int LOGOUT_ERR_USER_NOT_LOGGED_IN = 102;
	}

	public interface LeaveChannelError {
		int LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL = 3;
		int LEAVE_CHANNEL_ERR_NOT_INITIALIZED = 101;
	}

	public interface ChannelMessageError {
		int CHANNEL_MESSAGE_ERR_FAILURE = 1;
		int CHANNEL_MESSAGE_ERR_INVALID_MESSAGE = 4;
		int CHANNEL_MESSAGE_ERR_NOT_INITIALIZED = 101;
		int CHANNEL_MESSAGE_ERR_USER_NOT_LOGGED_IN = 102;
	}
}
