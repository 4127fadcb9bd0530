package tr.com.pelmelin.videochat.livestream.rtc;

import io.agora.rtc2.video.BeautyOptions;

/**
 * Process-wide state of the shared RTC engine's local devices, kept across calls and streams:
 * camera and microphone on, front or back camera, beauty effects, and whether a stream is being
 * watched. A new engine starts on the front camera with beauty effects off.
 */
public class EngineConfig {

    public static final BeautyOptions DEFAULT_BEAUTY_OPTIONS = new BeautyOptions();

    public static boolean isCameraOn = true;

    public static boolean isMicrophoneOn = true;

    public static boolean isFrontCamera = true;

    public static boolean isBeautyEffectsEnabled = false;

    public static boolean isCurrentlyWatchingAChannel = false;
}
