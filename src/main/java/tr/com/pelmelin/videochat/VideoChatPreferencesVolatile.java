package tr.com.pelmelin.videochat;

import tr.com.pelmelin.videochat.enumerations.VideoBlurType;
import tr.com.pelmelin.videochat.enumerations.VideoSurfaceType;

/**
 * In-memory video settings decided once per process (VideoSurfaceDecider); nothing is stored on
 * disk, so both start out null after every start.
 */
public class VideoChatPreferencesVolatile {

    private static VideoChatPreferencesVolatile mInstance;

    private VideoBlurType videoBlurType;
    private VideoSurfaceType videoSurfaceType;

    public static synchronized VideoChatPreferencesVolatile getInstance() {
        if (mInstance == null) {
            mInstance = new VideoChatPreferencesVolatile();
        }
        return mInstance;
    }

    public VideoBlurType getVideoBlurType() {
        return videoBlurType;
    }

    public void setVideoBlurType(VideoBlurType videoBlurType) {
        this.videoBlurType = videoBlurType;
    }

    public VideoSurfaceType getVideoSurfaceType() {
        return videoSurfaceType;
    }

    public void setVideoSurfaceType(VideoSurfaceType videoSurfaceType) {
        this.videoSurfaceType = videoSurfaceType;
    }
}
