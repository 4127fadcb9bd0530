// Stand-in for io.agora.rtm.jni.JOIN_CHANNEL_ERR of the Agora RTM SDK 1.x (a SWIG enum). Not the real
// SDK: the codes the app reads and the stand-in channel reports, with the SDK's values.
package io.agora.rtm.jni;

public enum JOIN_CHANNEL_ERR {
	JOIN_CHANNEL_ERR_ALREADY_JOINED(6),
	JOIN_CHANNEL_ERR_NOT_INITIALIZED(101),
	JOIN_CHANNEL_ERR_USER_NOT_LOGGED_IN(102);

	private final int swigValue;

	JOIN_CHANNEL_ERR(int swigValue) {
		this.swigValue = swigValue;
	}

	public final int swigValue() {
		return swigValue;
	}
}
