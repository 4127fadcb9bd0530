/*
 * Reads the EXIF orientation of an image given by a content URI, and resolves such URIs to streams
 * or file paths. getExifOrientation first tries a stream from openStream, and only when that is
 * null does it ask getRealPath. getRealPath reads the "_data" column of the URI itself and falls
 * back to DocumentPathResolver. Missing or unreadable EXIF data gives orientation 1.
 */
package app.chat.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import androidx.exifinterface.media.ExifInterface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ImageFileUtils {
    /**
     * Shared instance through which the static method reaches the instance helpers.
     */
    public static final ImageFileUtils INSTANCE = new ImageFileUtils();

    static public int getExifOrientation(Context context, Uri uri) {
        // Get the InputStream
        InputStream inputStream = ImageFileUtils.INSTANCE.openStream(context, uri);

        // Get the path of the file from its uri
        String path = inputStream == null ? ImageFileUtils.INSTANCE.getRealPath(context, uri) : null;

        ExifInterface exif = null;
        try {
            // From API 24 on, EXIF comes from the stream or the resolved path. On older versions
            // only the raw path part of the URI is tried, and the stream opened above is simply
            // closed in finally.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (inputStream != null) {
                    exif = new ExifInterface(inputStream);
                } else if (path != null) {
                    exif = new ExifInterface(path);
                }
            } else {
                if (uri != null) {
                    String uriPath = uri.getPath();
                    if (uriPath != null) {
                        exif = new ExifInterface(uriPath);
                    }
                }
            }

            if (exif == null) {
                return 1;
            }

            // Reads the orientation tag, giving 1 when it is absent; ImageThumbnailLoader maps 3,
            // 6 and 8 to rotations.
            return exif.getAttributeInt("Orientation", 1);
        } catch (Exception e) {
            // Unreadable EXIF data falls back to the default orientation
        } finally {
            // Runs on every exit from the try, including the early return of 1, so a stream from
            // openStream is closed whichever branch ran.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // Closing failures are ignored
                }
            }
        }

        // Finally, return default orientation (1 = normal)
        return 1;
    }

    /**
     * Queries the URI with no projection or filter and reads the "_data" column of the first row.
     * A null cursor falls back to the URI's own path. A cursor without that column returns null,
     * which makes getRealPath try the document-id lookup instead.
     */
    public final String getDataColumn(Context context, Uri uri) {
        final Cursor cursor =
                context.getContentResolver().query(uri, null, null,
                        null, null);
        String filePath;
        if (cursor == null) {
            filePath = uri.getPath();
        } else {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex("_data");
            if (columnIndex == -1) {
                cursor.close();
                return null;
            } else {
                filePath = cursor.getString(columnIndex);
                cursor.close();
            }
        }
        return filePath;
    }

    public final String getRealPath(Context context, Uri uri) {
        String realPath = null;
        // A null context or URI skips both lookups and returns null.
        if (context != null && uri != null) {
            realPath = ImageFileUtils.INSTANCE.getDataColumn(context, uri);
            if (realPath == null) {
                realPath = DocumentPathResolver.getPathFromDocumentUri(context, uri);
            }
        }
        return realPath;
    }

    /**
     * Returns null when the URI or context is null, when there is no resolver, or when the file
     * can't be found; the last case is also reported to Crashlytics. A returned stream is the
     * caller's to close.
     */
    public final InputStream openStream(Context context, Uri uri) {
        InputStream stream = null;
        if (uri != null && context != null) {
            try {
                ContentResolver resolver = context.getContentResolver();
                if (resolver != null) {
                    stream = resolver.openInputStream(uri);
                }
            } catch (FileNotFoundException exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
        }
        return stream;
    }
}
