/*
 * Chooses the blur method and video surface for a video chat and caches the choice in the shared
 * volatile preferences singleton. A cached pair is returned as is; otherwise a pair is worked out
 * from device capability and written back, so later calls return it without checking the device
 * again.
 */
package tr.com.pelmelin.videochat.helpers;

import android.content.Context;

import tr.com.pelmelin.videochat.VideoChatPreferencesVolatile;
import tr.com.pelmelin.videochat.enumerations.VideoBlurType;
import tr.com.pelmelin.videochat.enumerations.VideoSurfaceType;
import tr.com.pelmelin.videochat.imageprocessors.BlurUtilsKt;
import tr.com.pelmelin.videochat.utils.DeviceUtils;

public class VideoSurfaceDecider {

    /**
     * Mutable pair holding the chosen blur type and surface type. As a non-static inner class it
     * can only be created through a VideoSurfaceDecider instance.
     */
    public class Decision {
        private VideoBlurType videoBlurType;
        private VideoSurfaceType videoSurfaceType;

        public VideoBlurType getVideoBlurType() {
            return videoBlurType;
        }

        public VideoSurfaceType getVideoSurfaceType() {
            return videoSurfaceType;
        }


        public void setVideoBlurType(VideoBlurType videoBlurType) {
            this.videoBlurType = videoBlurType;
        }

        public void setVideoSurfaceType(VideoSurfaceType videoSurfaceType) {
            this.videoSurfaceType = videoSurfaceType;
        }
    }

    /**
     * Both fields of the returned Decision are non-null on every path, and the label lookups just
     * before the return rely on that.
     */
    public Decision decideSurfaceAndBlurOptions(Context context) {

        final boolean isLowRamDevice = DeviceUtils.isLowRamDevice(context);

        Decision decision = new VideoSurfaceDecider.Decision();

        VideoBlurType videoBlurType = VideoChatPreferencesVolatile.getInstance().getVideoBlurType();
        VideoSurfaceType videoSurfaceType = VideoChatPreferencesVolatile.getInstance().getVideoSurfaceType();
        // The cached pair is reused only when both halves are set; if only one is set, both are
        // worked out again and overwrite it.
        if (videoBlurType != null && videoSurfaceType != null) {
            decision.setVideoBlurType(videoBlurType);
            decision.setVideoSurfaceType(videoSurfaceType);
        } else {
            // Without real-time blur support, or on a low-RAM device, the overlay blur is used.
            // Both computed branches pick SURFACEVIEW, so only the blur type depends on the
            // device.
            if (!BlurUtilsKt.isRealtimeBlurAvailable() || isLowRamDevice) {
                decision.setVideoBlurType(VideoBlurType.OVERLAY);
                decision.setVideoSurfaceType(VideoSurfaceType.SURFACEVIEW);
            } else {
                int processors = DeviceUtils.getAvailableProcessors();
                int memory = DeviceUtils.getMemoryAvailableForApp(context);
                new StringBuilder()
                        .append("Processors: ")
                        .append(processors)
                        .append(" , Available memory: ")
                        .append(memory);

                // Default Blurring Method
                decision.setVideoBlurType(VideoBlurType.REAL_BLUR);
                decision.setVideoSurfaceType(VideoSurfaceType.SURFACEVIEW);
            }
            // Storing the result makes the next call take the cached branch above.
            VideoChatPreferencesVolatile.getInstance().setVideoBlurType(decision.getVideoBlurType());
            VideoChatPreferencesVolatile.getInstance().setVideoSurfaceType(decision.getVideoSurfaceType());
        }
        new StringBuilder()
                .append("Blur Type: ")
                .append(decision.getVideoBlurType().getLabel())
                .append(" , Surface Type: ")
                .append(decision.getVideoSurfaceType().getLabel());
        return decision;
    }
}
