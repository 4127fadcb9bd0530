/*
 * Chains two scale animations for a press effect. When the first ends, this listener installs the
 * stored bounce animation on the same view and starts it, so the view shrinks and returns.
 */
package mobi.valremex.nd

import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

internal class ScaleBounceListener(
    private val targetView: View,
    private val bounceAnimation: ScaleAnimation
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        targetView.animation = bounceAnimation
        bounceAnimation.start()
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
