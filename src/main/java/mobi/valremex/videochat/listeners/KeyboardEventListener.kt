package mobi.valremex.videochat.listeners

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches the activity's content view and reports each time the soft keyboard appears or goes
 * away: the keyboard counts as shown while it covers more than 15% of the content height.
 */
class KeyboardEventListener(
    activity: Activity,
    private val callback: (isVisible: Boolean) -> Unit
) : ViewTreeObserver.OnGlobalLayoutListener {

    private val contentView: View = activity.findViewById(android.R.id.content)
    private var isKeyboardVisible = false

    init {
        contentView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val visibleFrame = Rect()
        contentView.getWindowVisibleDisplayFrame(visibleFrame)
        val height = contentView.rootView.height
        val visible = height > 0 && height - visibleFrame.bottom > height * 0.15
        if (visible != isKeyboardVisible) {
            isKeyboardVisible = visible
            callback(visible)
        }
    }
}
