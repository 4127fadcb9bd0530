/*
 * Copies the content behind a Uri, opened through the ContentResolver, into a file in an
 * app-private directory on a background thread. The directory and file names are fixed at
 * construction. On success the task returns the source Uri and a file Uri for the copy, and
 * onPostExecute passes both to onCompleted. A failure while opening, copying or closing the output
 * yields null and a call to onError.
 */
package tr.com.pelmelin.support.storage.internal;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tr.com.pelmelin.support.storage.WriteInternalStorageListener;

public class FileCopyTask extends AsyncTask<Uri, Uri, Uri[]> {

    private final Context mContext;
    private final WriteInternalStorageListener mListener;
    private final String mDestinationFolder;
    private final String mDestination;

    public FileCopyTask(Context context, String destinationFolder, String destination, WriteInternalStorageListener listener) {
        mContext = context;
        mDestinationFolder = destinationFolder;
        mDestination = destination;
        mListener = listener;
    }

    @Override
    public Uri[] doInBackground(Uri... uris) {

        File directory;
        Uri selectedImageUri = uris[0];

        String.valueOf(selectedImageUri);

        ContextWrapper cw = new ContextWrapper(mContext.getApplicationContext());
        // getDir creates the private directory if it does not exist yet, so the first copy needs
        // no setup.
        directory = cw.getDir(mDestinationFolder, Context.MODE_PRIVATE);
        // A FileOutputStream on an existing file truncates it, so a second copy to the same name
        // replaces the first.
        File mypath = new File(directory, mDestination);

        boolean error = false;

        InputStream inputStream = null;
        try {
            inputStream = mContext.getContentResolver().openInputStream(selectedImageUri);
            FileOutputStream output = new FileOutputStream(mypath);
            try {
                byte[] buffer = new byte[4 * 1024];
                int read;

                // Only -1 ends the loop. A read of 0 bytes just writes nothing and reads again.
                while ((read = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }

                output.flush();
            } finally {
                try {
                    // A failure while closing the output also marks the copy as failed, even if
                    // every write succeeded.
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    error = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
        } finally {
            // The input is closed on every path. Its close failure is ignored because the copy's
            // outcome is already decided.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                }
            }
        }

        if (error) {
            return null;
        } else {
            // Index 0 holds the source and index 1 the copy, and onPostExecute depends on this
            // order.
            return new Uri[]{uris[0], Uri.fromFile(mypath)};
        }

    }

    @Override
    public void onPostExecute(Uri[] uri) {
        super.onPostExecute(uri);

        if (uri != null) {
            mListener.onCompleted(uri[0], uri[1]);
        } else {
            mListener.onError();
        }
    }
}
