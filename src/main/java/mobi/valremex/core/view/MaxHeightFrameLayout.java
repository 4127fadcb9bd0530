/*
 * A frame layout that caps its measured height at maxHeight by rewriting the height measure spec
 * before normal measuring. A maxHeight of zero, which results from the one-argument constructor or
 * a missing attribute, leaves measuring unchanged.
 */
package mobi.valremex.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mobi.valremex.R;

public class MaxHeightFrameLayout extends FrameLayout {

    /**
     * The cap in pixels, read only at construction. Zero or less means no cap.
     */
    public int maxHeight;

    public MaxHeightFrameLayout(@NonNull Context context) {
        super(context);
        readStyledAttributes(context, null, 0, 0);
    }

    public MaxHeightFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readStyledAttributes(context, attrs, 0, 0);
    }

    public MaxHeightFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyledAttributes(context, attrs, defStyleAttr, 0);
    }

    public final void readStyledAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Null attributes skip reading, so maxHeight keeps its default of 0.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightFrameLayout, defStyleAttr, defStyleRes);
            if (a != null) {
                maxHeight = a.getDimensionPixelSize(0, 0);
                a.recycle();
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, with a cap of 300, an EXACTLY 500 spec becomes AT_MOST 300. The layout then
        // wraps its children up to 300 instead of being forced to 500, and an AT_MOST 200 spec is
        // left as it is.
        if (maxHeight > 0) {
            //read measure spec of height (parent layout's constraints)
            int hMeasureSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            // A spec larger than the cap, or an UNSPECIFIED one, is replaced. A smaller bounded
            // one passes through unchanged.
            if (hMeasureSpecSize > maxHeight || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                //limit height to maximum
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }

        // Children and the layout's own size are all measured against the possibly rewritten spec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
