// Stand-in for io.agora.rtc2.video.BeautyOptions of the Agora RTC SDK 4.x. Not the real SDK: the
// SDK's constructors and fields, handed to RtcEngine.setBeautyEffectOptions, which only keeps them.
package io.agora.rtc2.video;

public class BeautyOptions {

	public static final int LIGHTENING_CONTRAST_LOW = 0;
	public static final int LIGHTENING_CONTRAST_NORMAL = 1;
	public static final int LIGHTENING_CONTRAST_HIGH = 2;

	public int lighteningContrastLevel = LIGHTENING_CONTRAST_NORMAL;
	public float lighteningLevel;
	public float smoothnessLevel;
	public float rednessLevel;
	public float sharpnessLevel;

	public BeautyOptions() {
	}

	public BeautyOptions(int contrastLevel, float lightening, float smoothness, float redness, float sharpness) {
		this.lighteningContrastLevel = contrastLevel;
		this.lighteningLevel = lightening;
		this.smoothnessLevel = smoothness;
		this.rednessLevel = redness;
		this.sharpnessLevel = sharpness;
	}
}
