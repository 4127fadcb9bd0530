/*
 * Forwards an animator's end event to the fragment given at construction by calling its onRetry.
 * Start, cancel and repeat events do nothing, so a cancelled animation never triggers a retry.
 */
package mobi.valremex.core.recyclerview;

import android.animation.Animator;

public class AnimationEndListener implements Animator.AnimatorListener {
    public final CoreRecyclerViewFragment fragment;

    public AnimationEndListener(CoreRecyclerViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.onRetry();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
