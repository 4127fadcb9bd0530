/*
 * Shows a network image through a matrix with two parts. baseMatrix fits the drawable centred in
 * the view, and zoomMatrix holds the user's pinch scale and drag translation, applied after the
 * fit. The ScaleGestureDetector updates scale and zoomMatrix, onTouchEvent adds one-finger drags
 * while zoomed, and applyMatrix combines both into the image matrix after each change. A new
 * drawable or a new view size calls resetZoom, which drops the zoom and recomputes the fit.
 */
package mobi.valremex.core.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Full-screen network image that can be pinch-zoomed (1x to 4x) and dragged while zoomed. A new
 * image starts fitted to the view.
 */
public class ZoomableNetworkImageView extends NetworkImageView {

    /**
     * Upper limit of scale relative to the fitted size; the lower limit of 1 is fixed in onScale.
     */
    public static final float MAX_SCALE = 4f;

    public final Matrix baseMatrix = new Matrix();
    public final Matrix zoomMatrix = new Matrix();
    /**
     * Total zoom on top of the fit, kept in step with zoomMatrix so clamping works on the
     * cumulative value.
     */
    public float scale = 1f;
    /**
     * Last pointer position, used to turn each move into a delta.
     */
    public float lastX, lastY;
    public ScaleGestureDetector scaleDetector;
    /**
     * Set once a finger lifts while others stay down, so the end of that gesture is not taken as a
     * tap.
     */
    private boolean multiTouch;

    public ZoomableNetworkImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomableNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The image matrix is used only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the product, then applies only the ratio to the matrix. For example,
                // scale 3.5 and factor 1.5 give 5.25, which is clamped to 4, so the matrix is
                // scaled by 4/3.5 ≈ 1.143 around the focus point.
                float newScale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
                float factor = newScale / scale;
                scale = newScale;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Reset after super, so getDrawable already returns the new drawable.
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so it is recomputed here.
        resetZoom();
    }

    /**
     * Fits the drawable inside the view, centred, at scale 1.
     */
    public void resetZoom() {
        scale = 1f;
        zoomMatrix.reset();
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        // Without a drawable or a size, baseMatrix stays the identity.
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(0, 0, getWidth(), getHeight());
            baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        Matrix matrix = new Matrix(baseMatrix);
        // postConcat applies the zoom after the fit, so zoomMatrix works in view coordinates,
        // matching the gesture focus and the touch deltas.
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first, so isInProgress is current for the move check below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                multiTouch = false;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                multiTouch = true;
                // The remaining finger's position becomes the reference, so the next drag doesn't
                // jump; if index 0 lifts, index 1 is used.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only when zoomed in, not pinching and with one finger. lastX and lastY
                // update on every move anyway, so a later drag starts from the current spot.
                if (scale > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the unzoomed image is a click.
                if (scale == 1f && !multiTouch) {
                    performClick();
                }
                break;
        }
        // Returning true keeps the view receiving the whole gesture.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
