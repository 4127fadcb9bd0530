package systembars

import android.app.Activity
import android.view.Window
import android.view.WindowManager
import androidx.core.view.WindowInsetsControllerCompat

// Window styling for edge-to-edge screens with light backgrounds.

/**
 * Dark status and navigation bar icons, readable over the light screen behind them.
 */
fun applySystemBarsStyle(activity: Activity) {
    val controller = WindowInsetsControllerCompat(activity.window, activity.window.decorView)
    controller.isAppearanceLightStatusBars = true
    controller.isAppearanceLightNavigationBars = true
}

/**
 * The window resizes for the keyboard, so the message input stays visible.
 */
fun applyWindowStyle(window: Window) {
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
}
