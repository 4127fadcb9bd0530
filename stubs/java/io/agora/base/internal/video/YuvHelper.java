// Stand-in for io.agora.base.internal.video.YuvHelper of the Agora RTC SDK 4.x (native there). Not
// the real SDK: the I420 to NV12 copy done in Java.
package io.agora.base.internal.video;

import java.nio.ByteBuffer;

public class YuvHelper {

	/**
	 * Writes the Y plane (stride dstWidth) and then the U and V samples interleaved (U first, stride
	 * dstWidth rounded up to even) into dst from index 0, leaving every buffer position unchanged.
	 */
	public static void I420ToNV12(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU,
			ByteBuffer srcV, int srcStrideV, ByteBuffer dst, int dstWidth, int dstHeight) {
		for (int row = 0; row < dstHeight; row++) {
			for (int col = 0; col < dstWidth; col++) {
				dst.put(row * dstWidth + col, srcY.get(row * srcStrideY + col));
			}
		}
		int chromaWidth = (dstWidth + 1) / 2;
		int chromaHeight = (dstHeight + 1) / 2;
		int uvStart = dstWidth * dstHeight;
		int uvStride = chromaWidth * 2;
		for (int row = 0; row < chromaHeight; row++) {
			for (int col = 0; col < chromaWidth; col++) {
				int out = uvStart + row * uvStride + col * 2;
				dst.put(out, srcU.get(row * srcStrideU + col));
				dst.put(out + 1, srcV.get(row * srcStrideV + col));
			}
		}
	}
}
