/*
 * Turns touches on a view into tap, long-press and horizontal drag-to-seek events for subclasses.
 * A press starts a delayed long-press task; lifting before it fires is a tap, otherwise the press
 * is held and horizontal movement is reported as a percentage measured from the parent's edge.
 * Dragging past half the width enters a seek zone and dragging back leaves it, and on release the
 * zone chooses between onSeekRelease and onTapRelease. removeLongPress resets the flags after each
 * gesture.
 */
package media;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public abstract class SeekTouchListener implements View.OnTouchListener {

    public boolean moved = false;
    public boolean held = false;
    public boolean cancelled = false;
    public int progress = 0;
    public long downTime = 0;

    /**
     * Measured from the touched view's parent on each press; startX is that parent's right edge,
     * or its left edge in right-to-left layout.
     */
    public float startX, viewWidth, viewHeight, startY;

    /**
     * Handler() binds to the constructing thread's looper, so this listener must be built on a
     * looper thread, and the long-press task runs there.
     */
    public final Handler handler = new Handler();
    public final Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            // Once the delay passes with the finger still down, the press becomes held and
            // progress restarts at 0, reported right away.
            held = true; progress = 0;
            onLongPressStart();
            onProgressChanged(progress);
        }
    };

    public final int getEdgeX(View v) {
        if (v.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) { return (int) v.getLeft(); }
        return v.getRight();
    }

    public final int percentOf(float value, float base) {
        return (int) (value / base * 100f);
    }

    public final int progressFromTouch(MotionEvent e) {
        // Horizontal distance from the parent's edge as a percent of its width: an edge at 500 px,
        // a touch at 380 px and a width of 200 px give 60.
        return percentOf(Math.abs(startX - e.getRawX()), viewWidth);
    }

    public final void removeLongPress() {
        // Clears the pending long-press task and every gesture flag so the next press starts
        // fresh.
        handler.removeCallbacks(longPressTask);
        downTime = 0; cancelled = false; held = false; moved = false;
    }

    public final void markCancelled() {
        // cancels the events...
        this.cancelled = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        new StringBuilder().append("onTouch: ").append(event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // An inactive view reports onDisabledTouch and returns false, declining the
                // gesture so its later events do not arrive here.
                if (!v.isActivated()) { onDisabledTouch(); markCancelled(); return false; }
                downTime = System.currentTimeMillis();
                cancelled = false;

                View icon = (View) v.getParent();
                viewWidth = icon.getWidth();
                viewHeight = icon.getHeight();
                startX = getEdgeX(icon);
                startY = event.getRawY();

                // Checks and flags for a long press event...
                handler.postDelayed(longPressTask, getLongPressDelay());
                // Returning true claims the gesture so the move and up events reach this listener.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (held && !cancelled) {
                    float differenceFromInitalTouchY = Math.abs(event.getRawY() - startY);
                    // Updates only when the percent changed and the finger stays within one view
                    // height of its starting vertical position.
                    if (Math.abs(progress - progressFromTouch(event)) > 0  && Math.abs(differenceFromInitalTouchY) < viewHeight) {
                        progress = progressFromTouch(event);
                        onProgressChanged(progress);
                    }

                    // Crossing above 50 percent enters the seek zone; moved stops the callback
                    // repeating until the finger comes back to 50 or below.
                    if (!moved && progress > 50 && Math.abs(differenceFromInitalTouchY) < viewHeight) {
                        moved = true;
                        onEnterSeekZone();
                    }
                    // dragged back to half the width or less
                    if (moved && progress <= 50 && Math.abs(differenceFromInitalTouchY) < viewHeight) {
                        moved = false;
                        onLeaveSeekZone();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture resets without any release callback.
                removeLongPress();
                return false;
            case MotionEvent.ACTION_UP:
                // Lifting before the long-press delay is a tap, a cancelled held press ends
                // silently, and otherwise the seek zone picks the release callback.
                if (!held) {
                    onTap();
                    removeLongPress();
                } else if (cancelled) {
                    removeLongPress();
                } else {
                    if (moved) {
                        onSeekRelease();
                    } else {
                        onTapRelease();
                    }
                    removeLongPress();
                }
                return false;
        }
        return false;
    }

    public abstract long getLongPressDelay();

    public abstract void onDisabledTouch();

    public abstract void onLongPressStart();


    // progress as a percentage of the view width
    public abstract void onProgressChanged(int progress);


    // released after dragging past half the width
    public abstract void onSeekRelease();

    // released after a long press without dragging past half the width
    public abstract void onTapRelease();

    // released before the long press started
    public abstract void onTap();

    public abstract void onEnterSeekZone();

    public abstract void onLeaveSeekZone();
}
