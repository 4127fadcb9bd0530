/*
 * Makes a view visible once its animation ends. The capture screen uses it after its fade-in
 * finishes.
 */
package mobi.valremex.nd

import android.view.View
import android.view.animation.Animation

internal class ViewShowListener(private val targetView: View) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        targetView.visibility = View.VISIBLE
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
