// Stand-in for io.agora.rtc2.Constants of the Agora RTC SDK 4.x (native, can't run on the JVM).
// Not the real SDK: only the constants the app and the stand-in engine use, with the SDK's values.
package io.agora.rtc2;

public class Constants {

	public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
	public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

	public static final int CLIENT_ROLE_BROADCASTER = 1;
	public static final int CLIENT_ROLE_AUDIENCE = 2;

	public static final int CONNECTION_STATE_DISCONNECTED = 1;
	public static final int CONNECTION_STATE_CONNECTING = 2;
	public static final int CONNECTION_STATE_CONNECTED = 3;
	public static final int CONNECTION_STATE_RECONNECTING = 4;
	public static final int CONNECTION_STATE_FAILED = 5;

	public static final int CONNECTION_CHANGED_CONNECTING = 0;
	public static final int CONNECTION_CHANGED_JOIN_SUCCESS = 1;
	public static final int CONNECTION_CHANGED_LEAVE_CHANNEL = 5;

	public static final int LOCAL_VIDEO_STREAM_STATE_STOPPED = 0;
	public static final int LOCAL_VIDEO_STREAM_STATE_CAPTURING = 1;
	public static final int LOCAL_VIDEO_STREAM_STATE_ENCODING = 2;
	public static final int LOCAL_VIDEO_STREAM_STATE_FAILED = 3;
	public static final int LOCAL_VIDEO_STREAM_ERROR_OK = 0;

	public static final int REMOTE_VIDEO_STATE_STOPPED = 0;
	public static final int REMOTE_VIDEO_STATE_STARTING = 1;
	public static final int REMOTE_VIDEO_STATE_DECODING = 2;
	public static final int REMOTE_VIDEO_STATE_FAILED = 4;

	public static final int REMOTE_VIDEO_STATE_REASON_INTERNAL = 0;
	public static final int REMOTE_VIDEO_STATE_REASON_NETWORK_RECOVERY = 2;
	public static final int REMOTE_VIDEO_STATE_REASON_LOCAL_MUTED = 3;
	public static final int REMOTE_VIDEO_STATE_REASON_LOCAL_UNMUTED = 4;
	public static final int REMOTE_VIDEO_STATE_REASON_REMOTE_MUTED = 5;
	public static final int REMOTE_VIDEO_STATE_REASON_REMOTE_UNMUTED = 6;
	public static final int REMOTE_VIDEO_STATE_REASON_REMOTE_OFFLINE = 7;

	public static final int REMOTE_AUDIO_STATE_STOPPED = 0;
	public static final int REMOTE_AUDIO_STATE_STARTING = 1;
	public static final int REMOTE_AUDIO_STATE_DECODING = 2;

	public static final int REMOTE_AUDIO_REASON_INTERNAL = 0;
	public static final int REMOTE_AUDIO_REASON_NETWORK_RECOVERY = 2;
	public static final int REMOTE_AUDIO_REASON_LOCAL_MUTED = 3;
	public static final int REMOTE_AUDIO_REASON_LOCAL_UNMUTED = 4;
	public static final int REMOTE_AUDIO_REASON_REMOTE_MUTED = 5;
	public static final int REMOTE_AUDIO_REASON_REMOTE_UNMUTED = 6;
	public static final int REMOTE_AUDIO_REASON_REMOTE_OFFLINE = 7;

	public static final int USER_OFFLINE_QUIT = 0;
	public static final int USER_OFFLINE_BECOME_AUDIENCE = 2;

	public static final int VIDEO_MIRROR_MODE_AUTO = 0;

	public static final int ERR_OK = 0;
	public static final int ERR_INVALID_ARGUMENT = 2;
	public static final int ERR_NOT_INITIALIZED = 7;
	public static final int ERR_JOIN_CHANNEL_REJECTED = 17;

	/**
	 * Only the primary camera is listed here; the SDK's VideoSourceType also has further sources,
	 * such as a second camera and screen sharing, each with its own value.
	 */
	public enum VideoSourceType {
		VIDEO_SOURCE_CAMERA_PRIMARY(0);

		private final int value;

		VideoSourceType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * LogLevel has only the error level here; the SDK's enum also has none, info, warn and fatal
	 * levels.
	 */
	public enum LogLevel {
		LOG_LEVEL_ERROR(4);

		private final int value;

		LogLevel(int value) {
			this.value = value;
		}

		public static int getValue(LogLevel level) {
			return level.value;
		}
	}
}
