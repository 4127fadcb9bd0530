// Stand-in for com.google.android.renderscript.YuvFormat of the RenderScript Intrinsics Replacement
// Toolkit (not served to this build). Not the real library: the format the app uses.
package com.google.android.renderscript;

public enum YuvFormat {
	NV21(0x11);

	private final int value;

	YuvFormat(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
