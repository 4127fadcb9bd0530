/*
 * Makes the status and navigation bar icons of an activity's window light, for dark content behind
 * them.
 */
package ui;

import android.app.Activity;

import androidx.core.view.WindowInsetsControllerCompat;

/**
 * System bars over a dark full-screen camera: light icons.
 */
public abstract class SystemBars {

    public static void configure(Activity activity) {
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(activity.getWindow(), activity.getWindow().getDecorView());
        // false means not light bars, which gives light icons.
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }
}
