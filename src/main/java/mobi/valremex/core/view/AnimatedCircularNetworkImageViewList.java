/*
 * Cycles a circular network image through a list of photo URLs using a main-thread handler.
 * setPhotos sets the index to -1 and calls showNextPhoto, which shows the next URL (wrapping by
 * modulo) and, only while running, posts itself again after displayMs. onStart and onStop come
 * from a lifecycle owner the view has been added to as an observer. They switch running on and off
 * and add or remove the pending post, so the timer lives only between them.
 */
package mobi.valremex.core.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

import mobi.valremex.app.CoreApplication;

/**
 * Circular image that shows a list of photo URLs one after another, each for a set time, looping.
 * As a lifecycle observer it runs only while its owner is started.
 */
public class AnimatedCircularNetworkImageViewList extends CircularNetworkImageView implements DefaultLifecycleObserver {

    public final List<String> photoUrls = new ArrayList<>();
    public long displayMs;
    /**
     * Index of the photo on screen; -1 before the first is shown, so the first increment lands on
     * 0.
     */
    public int current;
    public boolean running;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks can find and cancel exactly the post made
     * with it.
     */
    public final Runnable nextPhoto = this::showNextPhoto;

    public AnimatedCircularNetworkImageViewList(Context context) {
        super(context);
    }

    public AnimatedCircularNetworkImageViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedCircularNetworkImageViewList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the list (copied) and starts again from its first photo.
     */
    public void setPhotos(List<String> urls, long displayMs) {
        photoUrls.clear();
        if (urls != null) {
            photoUrls.addAll(urls);
        }
        this.displayMs = displayMs;
        // With three URLs the increments give 0, 1, 2, 0 and so on.
        current = -1;
        handler.removeCallbacks(nextPhoto);
        showNextPhoto();
    }

    private void showNextPhoto() {
        // An empty list shows nothing new and schedules no post.
        if (photoUrls.isEmpty()) return;
        current = (current + 1) % photoUrls.size();
        setImageUrl(photoUrls.get(current), CoreApplication.getInstance().getImageLoader());
        // Cancelling first keeps at most one post pending, even when setPhotos runs while one is
        // queued.
        handler.removeCallbacks(nextPhoto);
        // One photo, a zero or negative delay, or a stopped view shows the photo once without
        // scheduling.
        if (running && displayMs > 0 && photoUrls.size() > 1) {
            handler.postDelayed(nextPhoto, displayMs);
        }
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        running = true;
        // Starting doesn't change the photo; it only schedules the next one a full displayMs
        // later.
        handler.removeCallbacks(nextPhoto);
        if (displayMs > 0 && photoUrls.size() > 1) {
            handler.postDelayed(nextPhoto, displayMs);
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        running = false;
        handler.removeCallbacks(nextPhoto);
    }
}
