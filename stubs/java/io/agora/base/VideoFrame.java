// Stand-in for io.agora.base.VideoFrame of the Agora RTC SDK 4.x. Not the real SDK: a frame holding a
// buffer and its rotation, with the buffer interfaces the app reads.
package io.agora.base;

import java.nio.ByteBuffer;

public class VideoFrame {

	public interface Buffer {
		int getWidth();

		int getHeight();

		I420Buffer toI420();

		void release();
	}

	public interface I420Buffer extends Buffer {
		ByteBuffer getDataY();

		ByteBuffer getDataU();

		ByteBuffer getDataV();

		int getStrideY();

		int getStrideU();

		int getStrideV();
	}

	private final Buffer buffer;
	private final int rotation;

	public VideoFrame(Buffer buffer, int rotation) {
		this.buffer = buffer;
		this.rotation = rotation;
	}

	public Buffer getBuffer() {
		return buffer;
	}

	public int getRotation() {
		return rotation;
	}

	public void release() {
		buffer.release();
	}
}
