/*
 * Extends a Volley circular network image view with a one-shot listener that hears either the
 * first loaded bitmap or a timeout. setImageUrl stores the listener, starts the load through the
 * superclass, then posts a delayed timeout runnable. setImageBitmap hands the bitmap over and
 * drops the listener, so a timeout that runs afterwards finds no listener and does nothing. Each
 * new setImageUrl first removes the timeout still pending from the previous call.
 */
package mobi.valremex.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;

public class CircularNetworkImageView extends com.android.volley.view.CircularNetworkImageView {

    public interface CircularLoadListener {
        void onBitmapLoaded(Bitmap bitmap);

        void onTimeout();
    }

    private static final long DEFAULT_LOAD_TIMEOUT_MS = 3000L;
    public CircularLoadListener loaderListener;
    /**
     * Timeout used by the next load, in milliseconds. A value of zero or less posts no timeout.
     * The four-argument setImageUrl overwrites it, and the value then carries over to later
     * three-argument calls.
     */
    public long delayMillis = DEFAULT_LOAD_TIMEOUT_MS;
    private Handler timeoutHandler;
    /**
     * A single instance is kept so that removeCallbacks can find and cancel the runnable posted by
     * an earlier load.
     */
    private final Runnable timeoutRunnable = () -> CircularNetworkImageView.this.onLoadTimeout();

    public CircularNetworkImageView(Context context) {
        super(context);
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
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
        // A null bitmap is ignored entirely, so it neither clears the image nor uses up the
        // listener.
        if (bm == null) {
            return;
        }
        super.setImageBitmap(bm);
        if (loaderListener != null) {
            loaderListener.onBitmapLoaded(bm);

            // Clearing the listener makes it one-shot, so later bitmaps for the same view do not
            // notify it again.
            loaderListener = null;
        }
    }

    public void setImageLoaderListener(final CircularLoadListener listener) {
        loaderListener = listener;
        // A null listener resets the delay to the 3000 ms default, which also overrides a delay
        // just passed to the four-argument overload.
        if (loaderListener == null) {
            delayMillis = DEFAULT_LOAD_TIMEOUT_MS;
        }
    }

    public void setImageUrl(final String url, final ImageLoader imageLoader, CircularLoadListener listener, final long delayMillis) {
        this.delayMillis = delayMillis;
        setImageUrl(url, imageLoader, listener);
    }

    public void setImageUrl(String url, ImageLoader imageLoader, CircularLoadListener listener) {
        if (timeoutHandler != null) {
            // Cancels the previous load's pending timeout so it cannot fire against the listener
            // about to be installed.
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        setImageLoaderListener(listener);
        // The listener is installed before the superclass call, so any bitmap delivered during
        // that call already reaches it.
        super.setImageUrl(url, imageLoader);

        if (delayMillis > 0) {
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, normally the main thread.
            timeoutHandler = new Handler();
            timeoutHandler.postDelayed(timeoutRunnable, delayMillis);
        } // otherwise, operation completes whenever it wants to
    }
}
