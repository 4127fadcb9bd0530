/*
 * Adds aspect-ratio measuring to the rounded-rect network image view and keeps a second radius,
 * radius2, which getRadius reports. The superclass constructor reads its own attributes and builds
 * its clip path first, and this class then reads its own radius and ratio attributes. The clip
 * drawn by the superclass onDraw reads the superclass radius field, which setRadius keeps in step
 * through super.setRadius.
 */
package mobi.valremex.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import mobi.valremex.R;

public class NetworkRoundedAspectRatioImageView extends NetworkRoundedRectImageView {

    /**
     * The value returned by getRadius. It comes from this class's own attribute, or from the 2 dp
     * override in the three-argument constructor.
     */
    public float radius2;
    public float aspectRatio;

    public NetworkRoundedAspectRatioImageView(Context context) {
        super(context);

        readStyledAttributes2(context, null);
    }

    public NetworkRoundedAspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readStyledAttributes2(context, attrs);
    }

    public NetworkRoundedAspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readStyledAttributes2(context, attrs);

        // Only in this constructor, and after the attribute has been read, radius2 is replaced
        // with 2 dp converted by display density, for example 6 px at density 3. The superclass
        // constructor does the same to its own radius.
        radius2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, getResources().getDisplayMetrics());
    }

    private void readStyledAttributes2(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NetworkRoundedAspectRatioImageView, 0, 0);

            if (a != null) {
                // Both values default to 0 when their attributes are absent, and a ratio of 0
                // turns off the measuring adjustment.
                radius2 = a.getDimension(1, Float.valueOf(0));
                aspectRatio = a.getFloat(0, Float.valueOf(0));

                a.recycle();
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The adjustment applies only when exactly one side of the layout params is wrap_content,
        // and it requires layout params to be present.
        if (getAspectRatio() != 0 && getLayoutParams().width != getLayoutParams().height) {
            if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // For example, a measured height of 100 with a ratio of 2 gives a width of 200. In
                // the other branch, a width of 200 would give a height of 100.
                int width = (int) (getMeasuredHeight() * aspectRatio);
                setMeasuredDimension(width, getMeasuredHeight());
            } else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                int height = (int) (getMeasuredWidth() / aspectRatio);
                setMeasuredDimension(getMeasuredWidth(), height);
            }
        }
    }

    @Override
    public float getRadius() {
        return this.radius2;
    }

    @Override
    public void setRadius(float radius) {
        // Both radius fields are set, so the drawn clip and getRadius agree after this call.
        super.setRadius(radius);
        this.radius2 = radius;
        this.invalidate();
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        this.invalidate();
    }
}
