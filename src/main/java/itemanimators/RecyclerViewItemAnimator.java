/*
 * Replaces the add animation of RecyclerView's default animator and leaves the other animations to
 * it. Each added item starts at 80% scale and fully transparent, then grows to full size and
 * opacity over the add duration with the given interpolator. A cancelled or ended animation sets
 * scale and alpha back to 1, so a recycled view is never left shrunk or invisible. endAnimation
 * cancels the running view animation before the default animator does its own bookkeeping.
 */
package itemanimators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item animator whose added items grow into place with the given interpolator; other changes
 * animate as in DefaultItemAnimator.
 */
public class RecyclerViewItemAnimator extends DefaultItemAnimator {

    public final TimeInterpolator interpolator;

    public RecyclerViewItemAnimator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        // Cancelling before the start values are set lets an earlier listener's reset run first
        // instead of overwriting them afterwards.
        view.animate().cancel();
        view.setScaleX(0.8f);
        view.setScaleY(0.8f);
        view.setAlpha(0f);
        dispatchAddStarting(holder);
        view.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(getAddDuration())
                .setInterpolator(interpolator)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        reset(view);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        reset(view);
                        dispatchAddFinished(holder);
                    }
                })
                .start();
        // Returning false tells RecyclerView that no runPendingAnimations pass is needed for this
        // add, since the animation was already started here.
        return false;
    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder item) {
        item.itemView.animate().cancel();
        reset(item.itemView);
        super.endAnimation(item);
    }

    private static void reset(View view) {
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setAlpha(1f);
    }
}
