package support;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Picks the bitmap sample size that keeps a decoded image near the upload size.
 */
public abstract class ImageSampler {

    /**
     * The longer side is brought down to about this many pixels.
     */
    public static final int MAX_SIDE = 1280;

    /**
     * A power of two: a 4000 px wide photo gives 2 (2000 px), never below MAX_SIDE. Unreadable
     * images give 1.
     */
    public static int calculateInSampleSize(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return 1;
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longer / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
