/*
 * Before an upload starts, decodes the queued image through the subclass's loadBitmap, turns it
 * upright using the orientation post parameter, re-encodes it as JPEG into internal storage and
 * attaches that file's URI to the broadcast echo bundle as a preview. onBeforeUpload drives this:
 * it runs the parent hook first, then reads the file URI and post parameters from the intent and
 * writes the echo bundle back into the same intent, so later code sees the preview. The toast
 * helpers post to the main looper so they can be called from any thread.
 */
package imageupload;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import tr.com.pelmelin.support.storage.StorageManager;
import tr.com.pelmelin.support.uploadmanager.FileUploadService;

public abstract class ImageUploadService extends FileUploadService {

    @Override
    public void onBeforeUpload(Intent intent) {
        super.onBeforeUpload(intent);

        // Declared outside the try so the catch block can log which URI failed; once the preview
        // is saved it holds the preview's URI instead of the source.
        Uri uri = null;
        try {
            uri = intent.getParcelableExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_FILE_URI");
            Bitmap bmp = loadBitmap(uri);
            // A null bitmap from loadBitmap skips all preview work without any message.
            if(bmp != null) {
                Bundle params = intent.getParcelableExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_POST_PARAMS");
                String or = params.getString("orientation");
                // Without an orientation value the bitmap is encoded as decoded; any value other
                // than 6, 3 or 8 leaves the matrix as identity, so the copy below has unchanged
                // pixels.
                if (or != null) {
                    Matrix matrix = new Matrix();
                    switch (or) {
                        case "6":   // Rotated 90'
                            matrix.postRotate(90);
                            break;
                        case "3":   // Rotated 180'
                            matrix.postRotate(180);
                            break;
                        case "8":   // Rotated 270'
                            matrix.postRotate(270);
                            break;
                    }
                    bmp = Bitmap.createBitmap(
                            bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] previewData = baos.toByteArray();
                baos.close();

                uri = StorageManager.saveToInternal(this, "tempfus", previewData);

                Bundle extras = intent.getBundleExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_BROADCAST_ECHO");
                // A fresh bundle is created when the caller sent no echo extras, so the preview
                // URI still has somewhere to go.
                if(extras == null){
                    extras = new Bundle();
                }

                extras.putParcelable(
                        "mobi.valremex.uploadservice.MediaUploadService.EXTRA_PREVIEW",
                        uri);

                // Writing the bundle back is what attaches a newly created bundle to the intent;
                // an existing one is written back the same way.
                intent.putExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_BROADCAST_ECHO", extras);

                showFailureMessage();
            }
        } catch (IOException e) {
            if(uri != null){
                FirebaseCrashlytics.getInstance().log("uri: " + uri.toString());
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showToast(String message){
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showFailureMessage(){
        showToastOnUiThread(getString(2132017820));
    }

    public abstract Bitmap loadBitmap(Uri uri) throws FileNotFoundException;

    /**
     * Toasts need a Looper thread, so posting to the main looper lets showFailureMessage be called
     * from a thread without one.
     */
    public void showToastOnUiThread(final String message){
        new Handler(Looper.getMainLooper()).post(()-> showToast(message));
    }
}
