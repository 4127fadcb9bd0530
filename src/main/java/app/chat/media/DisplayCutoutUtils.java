/*
 * Writes a display-cutout mode into a window's layout params; WindowUtils uses it on Android P and
 * later.
 */
package app.chat.media;

import android.view.WindowManager;

public abstract class DisplayCutoutUtils {
    public static void setLayoutInDisplayCutoutMode(
        WindowManager.LayoutParams layoutParams,
        int layoutInDisplayCutoutMode
    ) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }

}
