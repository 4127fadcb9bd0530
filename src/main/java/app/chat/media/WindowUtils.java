/*
 * Sets status and navigation bar colours on an activity window and lets content draw behind the
 * bars and the display cutout. setSystemBarsColor does the full setup and ends by calling
 * setCutoutModeAlways. The other methods only change colours or read one.
 */
package app.chat.media;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class WindowUtils {

    public static int getNavigationBarColor(Activity activity) {
        Window window = activity.getWindow();
        // A missing window reads as colour 0.
        return window != null ? window.getNavigationBarColor() : 0;
    }

    public static void setSystemBarsColor(Activity activity, int color) {
        final Window window = activity.getWindow();
        int oldFlags;
        // Bar colours take effect only when the window draws the system bar backgrounds and the
        // translucent flags are off, so both flag changes must come before the colours are set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        oldFlags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        // Replaces the window's current system UI visibility flags rather than adding to them, and
        // lays content out behind both bars with stable insets.
        window.getDecorView().setSystemUiVisibility(oldFlags);

        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);

        setCutoutModeAlways(activity);
    }

    public static void setNavigationBarColor2(Activity activity, int color) {
        activity.getWindow().setNavigationBarColor(color);
    }

    public static void setSystemBarsColorRes(Activity activity, int colorRes) {
        final Window window = activity.getWindow();
        // Resolves the colour resource with no theme and applies it to both bars, leaving the
        // window flags unchanged.
        window.setStatusBarColor(androidx.core.content.res.ResourcesCompat.getColor(
            activity.getResources(),
            colorRes,
            null
        ));
        window.setNavigationBarColor(androidx.core.content.res.ResourcesCompat.getColor(
            activity.getResources(),
            colorRes,
            null
        ));
    }

    public static void setCutoutModeAlways(Activity activity) {
        // The cutout mode field exists only from API 28; the window's own attributes object is
        // changed in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutoutUtils.setLayoutInDisplayCutoutMode(
                activity.getWindow().getAttributes(),
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            );
        }
    }
}
