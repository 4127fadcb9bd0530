// Stand-in for com.google.mlkit.vision.common.InputImage of Google ML Kit (not served to this build).
// Not the real library: holds the image bytes and their description.
package com.google.mlkit.vision.common;

public class InputImage {

	public static final int IMAGE_FORMAT_NV21 = 17;

	private final byte[] bytes;
	private final int width;
	private final int height;
	private final int rotationDegrees;
	private final int format;

	private InputImage(byte[] bytes, int width, int height, int rotationDegrees, int format) {
		this.bytes = bytes;
		this.width = width;
		this.height = height;
		this.rotationDegrees = rotationDegrees;
		this.format = format;
	}

	public static InputImage fromByteArray(byte[] byteArray, int width, int height, int rotationDegrees, int format) {
		return new InputImage(byteArray, width, height, rotationDegrees, format);
	}
}
