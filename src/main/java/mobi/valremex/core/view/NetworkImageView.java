/*
 * Extends Volley's NetworkImageView with a one-shot listener that hears either the first loaded
 * bitmap or a timeout. setImageUrl installs the listener, starts the load and posts a timeout. A
 * generation counter lets a timeout left over from an earlier load recognise itself and do
 * nothing.
 */
package mobi.valremex.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;

public class NetworkImageView extends com.android.volley.toolbox.NetworkImageView {

    public interface LoadListener {
        void onBitmapLoaded(Bitmap bitmap);

        void onTimeout();
    }

    private static final long DEFAULT_LOAD_TIMEOUT_MS = 3000L;
    public LoadListener loaderListener;
    public long delayMillis = DEFAULT_LOAD_TIMEOUT_MS;
    /**
     * Incremented on each setImageUrl call. A posted timeout acts only if the counter still equals
     * the value it captured. For example, after calls 1 and 2, the timeout from call 1 sees 2 and
     * returns.
     */
    private int loadGeneration;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void onLoadTimeout() {
        if (loaderListener != null) {
            setImageBitmap(null);
            loaderListener.onTimeout();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap is ignored, so it neither clears the image nor uses up the listener.
        if (bm == null) {
            return;
        }
        super.setImageBitmap(bm);
        if (loaderListener != null) {
            loaderListener.onBitmapLoaded(bm);

            // Clearing the listener makes it one-shot, and it also turns a later timeout for this
            // load into a no-op.
            loaderListener = null;
        }
    }

    public void setImageLoaderListener(final LoadListener listener) {
        loaderListener = listener;
    }

    public void setImageUrl(final String url, final ImageLoader imageLoader, LoadListener listener, final long delayMillis) {
        // The delay is stored in a field, so it carries over to later three-argument calls.
        this.delayMillis = delayMillis;
        setImageUrl(url, imageLoader, listener);
    }

    public void setImageUrl(String url, ImageLoader imageLoader, LoadListener listener) {
        setImageLoaderListener(listener);
        // The listener is installed before the superclass call, so any bitmap delivered during
        // that call already reaches it.
        super.setImageUrl(url, imageLoader);

        final int generation = ++loadGeneration;
        if (delayMillis > 0) {
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one. A delay of zero or less posts nothing.
            new Handler().postDelayed(() -> {
                if (generation == loadGeneration) {
                    NetworkImageView.this.onLoadTimeout();
                }
            }, delayMillis);
        } // otherwise, operation completes whenever it wants to
    }
}
