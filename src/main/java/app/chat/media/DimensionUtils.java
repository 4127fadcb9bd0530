package app.chat.media;

import android.content.Context;
import android.util.TypedValue;

/**
 * Pixel conversions, plus the clean-up applied to profile texts before they are saved.
 */
public abstract class DimensionUtils {

    /**
     * Rounded to the nearest pixel: 4 dp at density 2.75 gives 11 px.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int toPixels(Context context, int dp) {
        return dpToPx(context, dp);
    }

    /**
     * The about-me text as saved: surrounding whitespace removed.
     */
    public static String convert(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * A display name as saved: trimmed, with runs of whitespace inside reduced to one space.
     */
    public static String sanitizeName(String name) {
        return name == null ? "" : name.trim().replaceAll("\\s+", " ");
    }
}
