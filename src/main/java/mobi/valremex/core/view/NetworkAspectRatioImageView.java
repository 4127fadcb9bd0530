/*
 * A network image view that derives one measured side from the other using aspectRatio, defined as
 * width divided by height. The adjustment runs after normal measuring, and only when one side of
 * the layout params is wrap_content and the other is not.
 */
package mobi.valremex.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import mobi.valremex.R;

public class NetworkAspectRatioImageView extends NetworkImageView {

    /**
     * Width divided by height. It defaults to 0 when the attribute is absent, and 0 turns the
     * adjustment off.
     */
    public float aspectRatio;

    public NetworkAspectRatioImageView(Context context) {
        super(context);

        readStyledAttributes(context, null);
    }

    public NetworkAspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readStyledAttributes(context, attrs);
    }

    public NetworkAspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readStyledAttributes(context, attrs);
    }

    public final void readStyledAttributes(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NetworkAspectRatioImageView, 0, 0);
            this.aspectRatio = a.getFloat(0, Float.valueOf(0f));
            a.recycle();
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This requires layout params to be set. Equal params, such as both wrap_content or both
        // match_parent, skip the adjustment.
        if (getAspectRatio() != 0 && getLayoutParams().width != getLayoutParams().height) {
            if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // For example, a measured height of 200 with a ratio of 1.5 gives a width of 300,
                // truncated to an int.
                int width = (int) (getMeasuredHeight() * aspectRatio);
                setMeasuredDimension(width, getMeasuredHeight());
            } else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // For example, a measured width of 300 with a ratio of 1.5 gives a height of 200.
                // A ratio of 0.7 would give 428, because 428.57 is truncated.
                int height = (int) (getMeasuredWidth() / aspectRatio);
                setMeasuredDimension(getMeasuredWidth(), height);
            }
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // invalidate only redraws; the new ratio takes effect at the next measure pass.
        this.invalidate();
    }
}
