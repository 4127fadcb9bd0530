package tr.com.pelmelin.support.storage;

import android.net.Uri;

/**
 * Result of copying a file into internal storage.
 */
public interface WriteInternalStorageListener {
    void onCompleted(Uri source, Uri destination);

    void onError();
}
