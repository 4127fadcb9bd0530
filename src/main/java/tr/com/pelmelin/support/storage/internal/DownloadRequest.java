/*
 * Downloads the resource at the first URL passed to execute into memory on a background thread and
 * reports whole-percent progress to a ProgressListener. On the main thread it then saves the bytes
 * through StorageManager.saveToInternal and hands the saved file's path to onSuccess. An exception
 * during the download is stored rather than thrown, and onPostExecute reports it through onError.
 * A failure while saving also goes to onError.
 */
package tr.com.pelmelin.support.storage.internal;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import tr.com.pelmelin.support.storage.ProgressListener;
import tr.com.pelmelin.support.storage.StorageManager;

public class DownloadRequest extends AsyncTask<String, Integer, byte[]> {
    /**
     * Set only by the catch in doInBackground. onPostExecute reads it to choose between saving and
     * reporting an error, and AsyncTask runs onPostExecute after doInBackground has finished.
     */
    private Exception exception;
    private final Context context;
    private ProgressListener progressListener;

    public DownloadRequest(Context context, ProgressListener progressListener) {
        this.context = context;
        this.progressListener = progressListener;
    }

    @Override
    public byte[] doInBackground(String... urls) {
        try {
            ByteArrayOutputStream contentAsByteArrayOutputStream = new ByteArrayOutputStream();
            URL url = new URL(urls[0]);
            URLConnection urlConnection = url.openConnection();

            // URLConnection returns -1 here when the server declares no length.
            int contentSize = urlConnection.getContentLength();
            int maxBufferSize = 4096;
            byte[] chunkBuffer = new byte[maxBufferSize];

            int totalBytesRead = 0;
            int bytesRead = 0;
            int percentage = 0;
            int percentageTracker = 0;

            InputStream inputStream = urlConnection.getInputStream();

            // Reading stops on a read of 0 or -1. Progress is measured against the declared
            // content length: 2048 of 8192 bytes gives 25. Without a declared length no progress
            // is reported.
            while ((bytesRead = inputStream.read(chunkBuffer)) > 0) {
                totalBytesRead += bytesRead;
                // The float cast keeps the fraction. In int arithmetic, 2048 / 8192 would give 0
                // for every chunk before the last one.
                percentage = Math.round((float) totalBytesRead / contentSize * 100);
                // The listener fires only when the rounded percentage changes, so several chunks
                // inside the same percent produce one call, on the main thread.
                if (contentSize > 0 && percentageTracker != percentage) {
                    publishProgress(percentage);
                    percentageTracker = percentage;
                }
                contentAsByteArrayOutputStream.write(chunkBuffer, 0, bytesRead);
            }
            byte[] contentAsByteArray = contentAsByteArrayOutputStream.toByteArray();

            inputStream.close();
            contentAsByteArrayOutputStream.close();

            return contentAsByteArray;
        } catch (Exception e) {
            this.exception = e;
            // The null result still reaches onPostExecute, but the stored exception sends it down
            // the error branch, so the null bytes are never saved.
            return null;
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        // publishProgress is called with one value at a time, so only index 0 is present.
        progressListener.onProgress(values[0]);
    }

    @Override
    public void onPostExecute(byte[] bytes) {
        if (exception == null) {
            try {
                // Saving runs here on the main thread, after the background work has finished. An
                // IOException from it is passed to the same onError callback as a download
                // failure.
                String imagePath = StorageManager.saveToInternal(context, bytes).getPath();
                progressListener.onSuccess(imagePath);
            } catch (IOException e) {
                progressListener.onError(e);
            }
        } else {
            progressListener.onError(this.exception);
        }
    }

    /**
     * Stays null unless the download threw.
     */
    public Exception getException() {
        return exception;
    }


}
