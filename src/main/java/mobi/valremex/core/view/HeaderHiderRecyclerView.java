/*
 * A RecyclerView that shows or hides caller-supplied header views by animating them as the list
 * scrolls. The scroll listener reduces each scroll event to coarse signals taken from the first
 * visible position. applyScroll combines those signals with an accumulated offset to decide
 * visibility, and setHeaderVisible animates only when that decision changes. The layout manager
 * must be a LinearLayoutManager, and the caller adds the views to animate to animatedViews.
 */
package mobi.valremex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Header hiding RecyclerView
 */

public class HeaderHiderRecyclerView extends RecyclerView {
    public boolean initialized = false;
    /**
     * scrollRange caps each step and is the offset at which the header reappears. While lastPos is
     * below showThreshold the header stays visible. scrollOffset is a running total that restarts
     * whenever the scroll direction flips.
     */
    public int scrollRange = 0,
            showThreshold = 0,
            scrollOffset = 0;
    public boolean headerVisible = true;
    /**
     * Holds the views moved by animateChildren, which casts each element to View.
     */
    public final ArrayList animatedViews = new ArrayList();
    public final OnScrollListener scrollListener = new OnScrollListener() {

        public int lastVisiblePosition = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // This cast requires a LinearLayoutManager, and it runs on every scroll event.
            int currentVisiblePosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            // lastPos is 0 within positions 0 to 3 and MAX_VALUE beyond them. dy is MIN_VALUE when
            // the first visible position moved back toward the start, MAX_VALUE when it moved
            // forward and 0 when it is unchanged. applyScroll then clamps dy to plus or minus
            // scrollRange, so only its direction matters.
            forwardScroll(HeaderHiderRecyclerView.this,
                    (currentVisiblePosition <= 3) ? 0 : Integer.MAX_VALUE,
                    (lastVisiblePosition - currentVisiblePosition > 0) ? Integer.MIN_VALUE :
                            ((lastVisiblePosition == currentVisiblePosition) ? 0 : Integer.MAX_VALUE));
            lastVisiblePosition = currentVisiblePosition;
        }
    };
    public static void forwardScroll(HeaderHiderRecyclerView recyclerView, int lastPos, int dy) {
        recyclerView.applyScroll(lastPos, dy);
    }
    public HeaderHiderRecyclerView(Context context) {
        super(context);
        initialize();
    }

    public HeaderHiderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public HeaderHiderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public void setHeaderVisible(boolean visible) {
        if (visible != headerVisible) {
            headerVisible = visible;
            animateChildren(visible);
        }
    }

    public final void initialize() {
        initialized = true;

        // Both thresholds are read in pixels from dimension resources.
        showThreshold = getResources().getDimensionPixelSize(2131165271);
        scrollRange = getResources().getDimensionPixelSize(2131165272);

        // registers the scroll listener
        addOnScrollListener(scrollListener);
    }

    public void animateChildren(boolean show) {
        // The animations run whether or not a view is already in its target state, so a repeated
        // call simply re-targets the same values.
        for (View view : (ArrayList<View>) animatedViews) {
            if (show) {
                view.animate().translationY(0.0F)
                        .alpha(1.0F).setDuration(300L)
                        .setInterpolator(new DecelerateInterpolator());
            } else {
                // Translating by minus the view's bottom coordinate moves its bottom edge to the
                // parent's top, so the view leaves the visible area entirely.
                view.animate().translationY(-((float) view.getBottom()))
                        .alpha(0.0F).setDuration(300L)
                        .setInterpolator(new DecelerateInterpolator());
            }
        }

    }

    public final void applyScroll(int lastPos, int dy) {
        // For example, with scrollRange 100, a dy of MAX_VALUE becomes 100 and a dy of MIN_VALUE
        // becomes -100.
        dy = (dy > scrollRange) ? scrollRange : ((dy < -scrollRange) ? -scrollRange : dy);
        // The product is negative only when both values are nonzero and of opposite sign. For
        // example, with a range of 100, two forward steps give an offset of 200, and one backward
        // step restarts it at -100, which shows the header.
        if (Math.signum((float) dy) * Math.signum((float) scrollOffset) < (float) 0) {
            scrollOffset = dy;
        } else {
            scrollOffset += dy;
        }

        // The header is shown near the top of the list, when showThreshold is positive and lastPos
        // is 0, or once the offset has reached minus scrollRange. Otherwise it is hidden.
        setHeaderVisible((lastPos < showThreshold) || (scrollOffset <= -scrollRange));
    }

    public void setTopClearance(int clearance) {
        // Only the top padding changes; the other three sides keep their current values.
        setPadding(getPaddingLeft(), clearance, getPaddingRight(), getPaddingBottom());
    }
}
