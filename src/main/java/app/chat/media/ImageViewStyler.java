package app.chat.media;

import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * Shows or hides an ImageView and paints its shape with a fixed drawable and tint.
 */
public abstract class ImageViewStyler {
    public static void updateBackground(ImageView view, int status, int colorRes) {
        // 8 is View.GONE, so a status of 0 removes the view from layout.
        applyBackgroundState(view, status, colorRes, 8);
    }

    public static void updateImage(ImageView view, int status, int colorRes) {
        applyImageState(view, status, colorRes, 2131100527, 8);
    }

    // No status string is mapped to a value.
    public static int parseStatus(String value) {
        return -1;
    }

    /**
     * Status 0 hides the view with hiddenVisibility. Any other status, including -1 from
     * parseStatus, makes it visible (0 is View.VISIBLE) and uses the same drawable for background
     * and image. The tint is applied even while hidden.
     */
    public static void applyImageState(ImageView view, int status, int colorRes, int secondaryColorRes, int hiddenVisibility) {
        if (status == 0) {
            view.setVisibility(hiddenVisibility);
        } else {
            view.setVisibility(0);
            view.setBackgroundResource(2131231475);
            view.setImageResource(2131231475);
        }
        tintDrawable(view, colorRes);
    }

    public static void applyBackgroundState(ImageView view, int status, int colorRes, int hiddenVisibility) {
        if (status == 0) {
            view.setVisibility(hiddenVisibility);
        } else {
            view.setVisibility(0);
            view.setBackgroundResource(2131231475);
        }
        tintBackground(view, colorRes);
    }

    // The given color is not used; the drawable is always tinted with the same color resource.
    public static void tintDrawable(ImageView view, int colorRes) {
        // The current drawable must be a GradientDrawable or null, otherwise this cast throws.
        // When status is 0 no drawable is set, so whatever was there before is cast.
        GradientDrawable drawable = (GradientDrawable) view.getDrawable();
        if (drawable != null) {
            drawable.setColor(ContextCompat.getColor(view.getContext(),
                    2131100469));
        }
    }

    // The given color is not used; the background is always tinted with the same color resource.
    public static void tintBackground(ImageView view, int colorRes) {
        // The same cast rule applies to the background.
        GradientDrawable drawable =
                (GradientDrawable) view.getBackground();
        if (drawable != null) {
            drawable.setColor(ContextCompat.getColor(view.getContext(),
                    2131100469));
        }
    }
}
