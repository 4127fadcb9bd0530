// Stand-in for io.agora.rtc2.IAudioFrameObserver of the Agora RTC SDK 4.x. Not the real SDK: the app
// only passes null to RtcEngine.registerAudioFrameObserver, so no callback is declared.
package io.agora.rtc2;

public interface IAudioFrameObserver {
}
