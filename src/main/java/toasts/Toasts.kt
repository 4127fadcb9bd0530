package toasts

import android.content.Context
import android.widget.Toast

// Toast helpers for Kotlin screens.

fun showToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/**
 * A toast placed by gravity, e.g. 80 (Gravity.BOTTOM).
 */
fun showGravityToast(context: Context, message: String, gravity: Int) {
    val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
    toast.setGravity(gravity, 0, 0)
    toast.show()
}
