// Stand-in for io.agora.rtc2.video.IVideoFrameObserver of the Agora RTC SDK 4.x. Not the real SDK: the
// callbacks the app implements. The stand-in engine sends blank frames (see RtcEngine).
package io.agora.rtc2.video;

import io.agora.base.VideoFrame;

public interface IVideoFrameObserver {

	boolean onCaptureVideoFrame(int sourceType, VideoFrame videoFrame);

	boolean onPreEncodeVideoFrame(int sourceType, VideoFrame videoFrame);

	boolean onMediaPlayerVideoFrame(VideoFrame videoFrame, int mediaPlayerId);

	boolean onRenderVideoFrame(String channelId, int uid, VideoFrame videoFrame);

	int getVideoFrameProcessMode();

	int getVideoFormatPreference();

	boolean getRotationApplied();

	boolean getMirrorApplied();

	int getObservedFramePosition();
}
