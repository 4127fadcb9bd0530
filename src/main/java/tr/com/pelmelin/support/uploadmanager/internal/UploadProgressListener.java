package tr.com.pelmelin.support.uploadmanager.internal;

/**
 * Percent of a request body written so far.
 */
public interface UploadProgressListener {
    void onProgress(int progress);
}
