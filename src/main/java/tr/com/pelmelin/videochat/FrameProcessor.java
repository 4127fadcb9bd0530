package tr.com.pelmelin.videochat;

/**
 * Takes sampled video frames; frames are handed over only while isActive is true.
 */
public interface FrameProcessor<T> {

    boolean isActive();

    void analyze(T frame);
}
