/*
 * Clips a frame layout's children to a circle centred in the view, with a diameter equal to the
 * shorter side. onSizeChanged builds the circular path and dispatchDraw applies it only while the
 * children draw, so the layout's own background is not clipped.
 */
package mobi.valremex.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CircleFrameLayout extends FrameLayout {
    public Path clipPath;

    public CircleFrameLayout(Context context) {
        this(context, null, 0);
    }

    public CircleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            // The radius is half the shorter side. For example, 200 by 120 gives a centre of (100,
            // 60) and a radius of 60, so the circle touches only the top and bottom edges.
            int smallerDimension = Math.min(w, h);
            int cx = w / 2;
            int cy = h / 2;
            int radius = smallerDimension / 2;

            clipPath = new Path();
            clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Saving first and restoring to that count limits the clip to child drawing, so anything
        // drawn on this canvas afterwards is not cut to the circle.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
