/*
 * A network image view that clips its drawing to a rounded rectangle covering the whole view,
 * using either one radius for all corners or four per-corner radii. The radii come from attributes
 * at construction, where the per-corner array is fixed in the order Path expects, with left and
 * right swapped for right-to-left layouts. onDraw rebuilds the path from the current size on every
 * draw and clips before the superclass draws the image.
 */
package mobi.valremex.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;

import mobi.valremex.R;

import app.chat.media.RtlDrawableUtils;

public class NetworkRoundedRectImageView extends NetworkImageView {

    public float topLeftRadius;
    public float topRightRadius;
    public float bottomLeftRadius;
    public float bottomRightRadius;
    /**
     * Any nonzero value takes precedence over the per-corner radii.
     */
    public float radius;
    public Path clipPath;
    public RectF bounds;
    /**
     * Eight values, an x and a y radius per corner, in the order top-left, top-right,
     * bottom-right, bottom-left. The array is built once, so later changes to the four corner
     * fields never reach it.
     */
    public float[] cornerRadii;

    public NetworkRoundedRectImageView(Context context) {
        super(context);

        readStyledAttributes(context, null);
    }

    public NetworkRoundedRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readStyledAttributes(context, attrs);
    }

    public NetworkRoundedRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readStyledAttributes(context, attrs);

        // The three-argument constructor sets radius to 2 dp after the attributes are read, so
        // with it the per-corner radii apply only after setRadius(0).
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, getResources().getDisplayMetrics());
    }

    public final void readStyledAttributes(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NetworkRoundedRectImageView, 0, 0);
            radius = a.getDimension(2, Float.valueOf(0));
            topLeftRadius = a.getDimension(3, Float.valueOf(0));
            topRightRadius = a.getDimension(4, Float.valueOf(0));
            bottomLeftRadius = a.getDimension(0, Float.valueOf(0));
            bottomRightRadius = a.getDimension(1, Float.valueOf(0));

            a.recycle();
        }

        clipPath = new Path();
        bounds = new RectF();
        // For right-to-left layouts the array is mirrored. For example, a topLeftRadius of 8 with
        // the others at 0 lands in the top-right slot, so the corner at the layout's start is the
        // one rounded.
        if (RtlDrawableUtils.isRtl(context)) {
            cornerRadii = new float[]{
                    topRightRadius, topRightRadius,
                    topLeftRadius, topLeftRadius,
                    bottomLeftRadius, bottomLeftRadius,
                    bottomRightRadius, bottomRightRadius
            };
        } else {
            cornerRadii = new float[]{
                    topLeftRadius, topLeftRadius,
                    topRightRadius, topRightRadius,
                    bottomRightRadius, bottomRightRadius,
                    bottomLeftRadius, bottomLeftRadius
            };
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        // Resetting clears the previous frame's shape, so corners never accumulate across draws.
        clipPath.reset();
        if (radius != 0) {
            clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
        }
        // Clipping before the superclass draws means image pixels outside the rounded shape are
        // never painted.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    public float getRadius() {
        return this.radius;
    }

    public void setRadius(float radius) {
        // invalidate triggers onDraw, which rebuilds the path from the new radius.
        this.radius = radius;
        this.invalidate();
    }
}
