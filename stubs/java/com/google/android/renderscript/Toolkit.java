// Stand-in for com.google.android.renderscript.Toolkit of the RenderScript Intrinsics Replacement
// Toolkit (native there, not served to this build). Not the real library: yuvToRgbBitmap does the
// same NV21 to RGBA conversion (BT.601, video range, the toolkit's integer coefficients) in Java.
package com.google.android.renderscript;

import android.graphics.Bitmap;

public final class Toolkit {

	private Toolkit() {
	}

	/** Y plane of sizeX * sizeY bytes, then V and U interleaved at half resolution (V first). */
	public static Bitmap yuvToRgbBitmap(byte[] inputArray, int sizeX, int sizeY, YuvFormat format) {
		int[] pixels = new int[sizeX * sizeY];
		int uvStart = sizeX * sizeY;
		int uvStride = (sizeX + 1) / 2 * 2;
		for (int row = 0; row < sizeY; row++) {
			int uvRow = uvStart + (row / 2) * uvStride;
			for (int col = 0; col < sizeX; col++) {
				int y = (inputArray[row * sizeX + col] & 0xff) - 16;
				int uvIndex = uvRow + (col / 2) * 2;
				int v = (inputArray[uvIndex] & 0xff) - 128;
				int u = (inputArray[uvIndex + 1] & 0xff) - 128;
				int r = clamp((y * 298 + v * 409 + 128) >> 8);
				int g = clamp((y * 298 - u * 100 - v * 208 + 128) >> 8);
				int b = clamp((y * 298 + u * 516 + 128) >> 8);
				pixels[row * sizeX + col] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, sizeX, 0, 0, sizeX, sizeY);
		return bitmap;
	}

	private static int clamp(int value) {
		return value < 0 ? 0 : Math.min(value, 255);
	}
}
