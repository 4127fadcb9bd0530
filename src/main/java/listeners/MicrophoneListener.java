package listeners;

/**
 * Told when the live stream microphone was switched on or off.
 */
public interface MicrophoneListener {

    void onMicrophoneAction();
}
