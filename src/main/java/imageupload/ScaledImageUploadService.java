/*
 * Adds a downscale pass to the preview step: after the parent builds its preview, the image at the
 * intent's file URI is decoded again at a power-of-two sample size, written as JPEG quality 95 to
 * a new file, and the intent is pointed at that file. computeSampleSize reads only the image
 * bounds to choose the sample size, and the same divisor shrinks any focus coordinates in the post
 * parameters so they match the smaller image. loadBitmap supplies the parent's preview from the
 * original file, which works because super.onBeforeUpload runs before the file URI is replaced.
 */
package imageupload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tr.com.pelmelin.support.storage.StorageManager;

public abstract class ScaledImageUploadService extends ImageUploadService {

    /**
     * Picks a power of two near the ratio of the longest side to 1920 by rounding the base-0.5
     * logarithm of that ratio. Example: 4000x3000 gives ratio 0.48, logarithm about 1.06, rounded
     * to 1, so 2 and a 2000-pixel long side; an 8000-pixel side gives 0.24, about 2.06, so 4.
     * Images with both sides at or under 1920 get 1.
     */
    public static int computeSampleSize(Context context, Uri file) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(file);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeQuietly(in);
        }

        int maxSize = 1920;

        if(options.outHeight > maxSize || options.outWidth > maxSize) {
            int max = Math.max(options.outHeight, options.outWidth);
            double scale = (double)maxSize / max;
            return (int) Math.pow(2, (int) Math.round(Math.log(scale) / Math.log(0.5)));
        }
        return 1;
    }

    /**
     * Closing errors are swallowed so they do not hide the decode result or an exception already
     * in flight.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Any failure restores the original URI in the intent, so the upload proceeds with the
     * unscaled file.
     */
    public final void compressUploadImage(Intent intent){
        Uri uri = null;

        try {
            uri = intent.getParcelableExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_FILE_URI");
            int scale = computeSampleSize(this, uri);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;

            Bitmap bmp;
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                bmp = BitmapFactory.decodeStream(in, null, options);
            } finally {
                closeQuietly(in);
            }

            File f = StorageManager.getNewFile(this);
            // The intent is pointed at the new file before it is written; the catch block undoes
            // this if writing or anything later fails.
            intent.putExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_FILE_URI", Uri.fromFile(f));
            FileOutputStream out = new FileOutputStream(f);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                out.close();
            }

            Bundle params = intent.getBundleExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_POST_PARAMS");
            // Focus values are rescaled only when a non-zero focus_width exists; each is divided
            // by the sample size with integer division and stored back as a string, e.g. focus_x
            // 1000 at scale 2 becomes "500".
            if(params.getInt("focus_width", 0) != 0){
                params.putString("focus_x", String.valueOf(
                        params.getInt("focus_x", 0) / scale));
                params.putString("focus_y", String.valueOf(
                        params.getInt("focus_y", 0) / scale));
                params.putString("focus_width", String.valueOf(
                        params.getInt("focus_width", 0) / scale));

                intent.putExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_POST_PARAMS", params);
            }

        } catch (Exception e) {
            if(uri != null){
                intent.putExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_FILE_URI", uri);
                FirebaseCrashlytics.getInstance().log("uri: " + uri.toString());
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onBeforeUpload(Intent intent) {
        // The parent runs first so its preview is decoded from the original URI before
        // compressUploadImage swaps in the scaled file.
        super.onBeforeUpload(intent);

        compressUploadImage(intent);
    }

    @Override
    public Bitmap loadBitmap(Uri uri) throws FileNotFoundException {
        // Decodes a subsampled image, then scales and centre-crops it to 150x150.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Subsampling before the thumbnail crop keeps the decoded bitmap near 1920 pixels on its
        // long side instead of full size.
        options.inSampleSize = computeSampleSize(this, uri);
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            return ThumbnailUtils.extractThumbnail(
                    BitmapFactory.decodeStream(in, null, options), 150, 150);
        } finally {
            closeQuietly(in);
        }
    }
}
