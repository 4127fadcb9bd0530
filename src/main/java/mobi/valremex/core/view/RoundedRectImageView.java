/*
 * An image view that clips its drawable to a rounded rectangle spanning the view, with either a
 * single radius for every corner or separate radii per corner. Radii are read from attributes when
 * the view is built, and the per-corner array is laid out in Path order at that point, mirrored
 * for right-to-left layouts. Each onDraw rebuilds the path at the current size and applies the
 * clip before the image is drawn.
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
import androidx.appcompat.widget.AppCompatImageView;

import mobi.valremex.R;

import app.chat.media.RtlDrawableUtils;

public class RoundedRectImageView extends AppCompatImageView {

    public float topLeftRadius;
    public float topRightRadius;
    public float bottomLeftRadius;
    public float bottomRightRadius;
    /**
     * When nonzero, this single radius is used and the per-corner radii are ignored.
     */
    public float radius;
    public Path clipPath;
    public RectF bounds;
    /**
     * Holds x and y radii for each corner in the order top-left, top-right, bottom-right,
     * bottom-left. It is fixed at construction, so later edits to the corner fields have no effect
     * on it.
     */
    public float[] cornerRadii;

    public RoundedRectImageView(Context context) {
        super(context);

        readStyledAttributes(context, null);
    }

    public RoundedRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readStyledAttributes(context, attrs);
    }

    public RoundedRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readStyledAttributes(context, attrs);

        // With this constructor the radius becomes 2 dp, for example 2 px at density 1, overriding
        // the attribute. The per-corner radii then show only after setRadius(0).
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, getResources().getDisplayMetrics());
    }

    public final void readStyledAttributes(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedRectImageView, 0, 0);
            radius = a.getDimension(2, Float.valueOf(0));
            topLeftRadius = a.getDimension(3, Float.valueOf(0));
            topRightRadius = a.getDimension(4, Float.valueOf(0));
            bottomLeftRadius = a.getDimension(0, Float.valueOf(0));
            bottomRightRadius = a.getDimension(1, Float.valueOf(0));

            a.recycle();
        }

        clipPath = new Path();
        bounds = new RectF();
        // In right-to-left layouts the left and right radii trade places. For example, a
        // bottomRightRadius of 5 fills the bottom-left slot.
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
        // The path is reused and emptied on each draw, then rebuilt from the current width and
        // height, so a resized view clips correctly.
        clipPath.reset();
        if (radius != 0) {
            clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
        }
        // The clip is set before the superclass draws, so the drawable is cut to the rounded
        // shape.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    public float getRadius() {
        return this.radius;
    }

    public void setRadius(float radius) {
        // The new radius shows on the next draw, which invalidate requests.
        this.radius = radius;
        this.invalidate();
    }
}
