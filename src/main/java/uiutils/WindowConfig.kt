package uiutils

import android.app.Activity
import android.view.WindowManager

/**
 * Keeps the screen on while the live stream is shown.
 */
fun Activity.configureWindow() {
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}
