package tr.com.pelmelin.videochat;

/**
 * Receives a requested screenshot of the remote video.
 */
public interface ScreenshotReadyListener {

    void onScreenshotReady(ScreenshotVideoFrame screenshotVideoFrame);
}
