// Stand-in for io.agora.rtc2.video.VideoEncoderConfiguration of the Agora RTC SDK 4.x. Not the real
// SDK: the constructor and constants the app uses, with the SDK's values.
package io.agora.rtc2.video;

public class VideoEncoderConfiguration {

	public static final VideoDimensions VD_1280x720 = new VideoDimensions(1280, 720);
	public static final int STANDARD_BITRATE = 0;

	public VideoDimensions dimensions;
	public int frameRate;
	public int bitrate;
	public ORIENTATION_MODE orientationMode;

	public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate, ORIENTATION_MODE orientationMode) {
		this.dimensions = dimensions;
		this.frameRate = frameRate.getValue();
		this.bitrate = bitrate;
		this.orientationMode = orientationMode;
	}

	public static class VideoDimensions {
		public int width;
		public int height;

		public VideoDimensions(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	public enum FRAME_RATE {
		FRAME_RATE_FPS_24(24);

		private final int value;

		FRAME_RATE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The SDK's enum also has adaptive and fixed-landscape modes, and FRAME_RATE has more rates;
	 * this stub keeps one value of each.
	 */
	public enum ORIENTATION_MODE {
		ORIENTATION_MODE_FIXED_PORTRAIT(2);

		private final int value;

		ORIENTATION_MODE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
