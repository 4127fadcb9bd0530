package app.chat.media;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Small view animations: fades, scaling, press feedback and progress bar sweeps. Null views are
 * skipped.
 */
public abstract class ViewAnimations {

    public static final float PRESSED_SCALE = 0.95f;

    /**
     * Makes the views visible from transparent and fades them in together; the listener hears
     * the whole group once.
     */
    public static void showViews(long duration, Animator.AnimatorListener listener, View... views) {
        List<Animator> animators = new ArrayList<>();
        for (View view : views) {
            if (view == null) continue;
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            animators.add(ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f));
        }
        playTogether(animators, duration, listener);
    }

    /**
     * Fades the views out together; hiding them is left to the listener.
     */
    public static void hideViews(long duration, Animator.AnimatorListener listener, View... views) {
        List<Animator> animators = new ArrayList<>();
        for (View view : views) {
            if (view == null) continue;
            animators.add(ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 0f));
        }
        playTogether(animators, duration, listener);
    }

    public static void animateIn(long duration, Animator.AnimatorListener listener, View... views) {
        showViews(duration, listener, views);
    }

    public static void animateOut(long duration, Animator.AnimatorListener listener, View... views) {
        hideViews(duration, listener, views);
    }

    private static void playTogether(List<Animator> animators, long duration, Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    public static void scale(View view, long duration, float scaleX, float scaleY, Animator.AnimatorListener listener) {
        if (view == null) return;
        view.animate().scaleX(scaleX).scaleY(scaleY).setDuration(duration).setListener(listener).start();
    }

    public static void fadeIn(View view, long duration, Animator.AnimatorListener listener) {
        if (view == null) return;
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).setListener(listener).start();
    }

    /**
     * Takes either listener kind: an Animation.AnimationListener runs a view animation, anything
     * else (an Animator.AnimatorListener or null) a property animation.
     */
    public static void fadeOut(View view, long duration, Object listener) {
        if (view == null) return;
        if (listener instanceof Animation.AnimationListener) {
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(duration);
            animation.setAnimationListener((Animation.AnimationListener) listener);
            view.startAnimation(animation);
        } else {
            view.animate().alpha(0f).setDuration(duration).setListener((Animator.AnimatorListener) listener).start();
        }
    }

    /**
     * Press feedback: a press shrinks the view a little, a release grows it back and then tells
     * the listener, a cancel grows it back silently.
     */
    public static void animateTouch(View view, MotionEvent event, Animator.AnimatorListener listener) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(100).setListener(null).start();
                break;
            case MotionEvent.ACTION_UP:
                view.animate().scaleX(1f).scaleY(1f).setDuration(100).setListener(listener).start();
                break;
            case MotionEvent.ACTION_CANCEL:
                view.animate().scaleX(1f).scaleY(1f).setDuration(100).setListener(null).start();
                break;
        }
    }

    public static void animateProgress(ProgressBar progressBar, int from, int to, long duration) {
        if (progressBar == null) return;
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", from, to);
        animator.setDuration(duration);
        animator.start();
    }
}
