/*
 * Hides a view once its animation ends, setting it GONE so a fade-out leaves no empty space
 * behind.
 */
package mobi.valremex.nd

import android.view.View
import android.view.animation.Animation

internal class ViewHideListener(private val targetView: View) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        targetView.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
