/*
 * Places a TextView's compound drawables by resource id. Left and right are swapped when the
 * context's layout direction is right-to-left, so the left argument always lands at the start of
 * the text.
 */
package app.chat.media;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public abstract class RtlDrawableUtils {

    public static void setCompoundDrawablesRtl(
        Context context,
        TextView textView,
        int left,
        int top,
        int right,
        int bottom
    ) {
        if (isRtl(context)) {
            // Under RTL the right id goes into the left slot and the left id into the right slot;
            // top and bottom stay in place.
            textView.setCompoundDrawablesWithIntrinsicBounds(
                right,
                top,
                left,
                bottom
            );
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                left,
                top,
                right,
                bottom
            );
        }
    }

    /**
     * Reads the layout direction from the context's current resource configuration.
     */
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection()
            == View.LAYOUT_DIRECTION_RTL;
    }
}
