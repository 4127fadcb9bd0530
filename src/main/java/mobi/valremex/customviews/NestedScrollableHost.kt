/*
 * Keeps a nested scrollable child usable inside a ViewPager2 by controlling whether ancestors may
 * intercept its touches. On each event it finds the nearest ViewPager2 ancestor and blocks
 * ancestor interception on ACTION_DOWN. Once a move passes the touch slop, it keeps that block
 * only while the gesture runs along the pager's axis and the first child can still scroll that
 * way. downX and downY carry the down position between calls.
 */
package mobi.valremex.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.absoluteValue
import kotlin.math.sign

class NestedScrollableHost : FrameLayout {

    private var touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet?) : super(context, attr)

    /**
     * Walks up the parent chain to the nearest ViewPager2, or returns null if there is none; it is
     * recomputed on every access.
     */
    private val parentViewPager: ViewPager2?
        get() {
            var v: View? = parent as? View
            while (v != null && v !is ViewPager2) {
                v = v.parent as? View
            }
            return v as? ViewPager2
        }

    private val child: View? get() = if (childCount > 0) getChildAt(0) else null

    fun canChildScroll(orientation: Int, delta: Float): Boolean {
        // A finger moving by a positive delta scrolls content toward its start, hence the negated
        // sign: a delta of 30 gives direction -1. The values 0 and 1 are ViewPager2's horizontal
        // and vertical orientations.
        val direction = -delta.sign.toInt()
        return when (orientation) {
            0 -> child?.canScrollHorizontally(direction) ?: false
            1 -> child?.canScrollVertically(direction) ?: false
            else -> throw IllegalArgumentException()
        }
    }

    fun handleTouchEvent(ev: MotionEvent) {
        val parentViewPager = parentViewPager ?: return
        val orientation = parentViewPager.orientation

        // Nothing to do if the child cannot scroll along the pager's axis at all.
        if (!canChildScroll(orientation, -1f) && !canChildScroll(orientation, 1f)) return

        if (ev.action == MotionEvent.ACTION_DOWN) {
            downX = ev.x
            downY = ev.y
            parent.requestDisallowInterceptTouchEvent(true)
        } else if (ev.action == MotionEvent.ACTION_MOVE) {
            val dx = ev.x - downX
            val dy = ev.y - downY
            // Movement along the pager's axis is weighted by half.
            val scaledDx = dx.absoluteValue * if (orientation == 0) 0.5f else 1f
            val scaledDy = dy.absoluteValue * if (orientation == 1) 0.5f else 1f

            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                if (orientation == 1) {
                    // Gesture perpendicular to the pager: let parents intercept.
                    if (scaledDy <= scaledDx)
                        parent.requestDisallowInterceptTouchEvent(false)
                    else {
                        if (canChildScroll(orientation, dy))
                            parent.requestDisallowInterceptTouchEvent(true)
                        else parent.requestDisallowInterceptTouchEvent(false)
                    }
                } else {
                    if (scaledDy > scaledDx)
                        parent.requestDisallowInterceptTouchEvent(false)
                    else {
                        if (canChildScroll(orientation, dx))
                            parent.requestDisallowInterceptTouchEvent(true)
                        else parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        handleTouchEvent(e)
        // Returns the superclass result, so the host never consumes the gesture itself; it only
        // changes whether its ancestors may intercept.
        return super.onInterceptTouchEvent(e)
    }

}
