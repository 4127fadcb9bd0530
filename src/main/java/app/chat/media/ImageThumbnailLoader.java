/*
 * Builds a thumbnail bitmap from an image URI with its EXIF rotation applied. loadThumbnail reads
 * the orientation through ImageFileUtils and decodes the full image from a fresh stream. It then
 * crops and scales the image to the requested size with ThumbnailUtils and rotates the result with
 * rotateBitmap.
 */
package app.chat.media;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.io.InputStream;

public final class ImageThumbnailLoader {
    public static final ImageThumbnailLoader INSTANCE = new ImageThumbnailLoader();

    public static Bitmap loadThumbnail(Context context, Uri uri, int width, int height) {
        Bitmap thumbnail = null;
        try {
            // Detect rotation
            int rotation = ImageFileUtils.getExifOrientation(context, uri);
            // EXIF orientations 6 and 8 are turned by 90 degrees, so the target size is swapped
            if (rotation == 6 || rotation == 8) {
                // For a 200x100 request with orientation 6, the crop is made at 100x200, and the
                // 90-degree turn later makes it 200x100.
                int newWidth = height;
                height = width;
                width = newWidth;
            }

            ContentResolver resolver;
            InputStream stream;
            if (context != null && (resolver = context.getContentResolver()) != null) {
                stream = resolver.openInputStream(uri);
            } else {
                stream = null;
            }
            Bitmap thumbImage;
            try {
                // The stream is closed in finally even when decoding or scaling throws.
                thumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(stream), width, height);
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
            thumbnail = INSTANCE.rotateBitmap(thumbImage, rotation);
        } catch (IOException e) {
            // An I/O failure is logged with the URI and reported, and the method then returns
            // null.
            FirebaseCrashlytics.getInstance().log("uri: " + uri);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return thumbnail;
    }

    /**
     * Turns EXIF orientation codes into a rotation matrix. Any other code, including 1, leaves the
     * matrix as identity, and a null source gives null.
     */
    public final Bitmap rotateBitmap(Bitmap source, int angle) {
        Matrix matrix = new Matrix();

        // EXIF orientation values: 3 = 180, 6 = 90, 8 = 270 degrees
        if (angle != 3) {
            if (angle != 6) {
                if (angle == 8) {
                    matrix.postRotate(270.0F);
                }
            } else {
                matrix.postRotate(90.0F);
            }
        } else {
            matrix.postRotate(180.0F);
        }

        // Applies the matrix to the whole source with filtering on, so the output keeps the full
        // image in its rotated shape.
        return source != null
                ? Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true)
                : null;
    }
}
