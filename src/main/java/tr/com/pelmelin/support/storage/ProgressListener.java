package tr.com.pelmelin.support.storage;

/**
 * Progress of a download into internal storage: percent steps, then the saved file's path or the
 * error.
 */
public interface ProgressListener {
    void onProgress(int percentage);

    void onSuccess(String path);

    void onError(Exception exception);
}
