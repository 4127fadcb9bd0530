/*
 * Callbacks through which the camera, microphone and beauty control fragments notify their host of
 * user taps.
 */
package livestream.controls;

public interface LiveStreamControlListener {
    public void onCameraToggled();
    public void onMicrophoneToggled();
    public void onBeautyEnabled();
    public void onBeautyDisabled();

    public void onCameraTurnedOff();
}
