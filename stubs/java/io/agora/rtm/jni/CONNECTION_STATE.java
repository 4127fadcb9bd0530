// Stand-in for io.agora.rtm.jni.CONNECTION_STATE of the Agora RTM SDK 1.x (a SWIG enum). Not the real
// SDK: the states the app reads, with the SDK's values.
package io.agora.rtm.jni;

public enum CONNECTION_STATE {
	CONNECTION_STATE_DISCONNECTED(1),
	CONNECTION_STATE_CONNECTED(3),
	CONNECTION_STATE_RECONNECTING(4),
	CONNECTION_STATE_ABORTED(5);

	private final int swigValue;

	CONNECTION_STATE(int swigValue) {
		this.swigValue = swigValue;
	}

	public final int swigValue() {
		return swigValue;
	}
}
