/*
 * Draws one dot per ViewPager page and fills the dot of the current page, following both the pager
 * and its adapter. Nothing appears until setViewPager is called. That call records the current
 * item and listens for page selection to move the filled dot. It also registers dataObserver on
 * the adapter, and on any adapter swapped in later, so a change in page count re-measures and
 * redraws the view. onMeasure and onDraw both read the count through getPageCount, which gives 0
 * while there is no pager or adapter.
 */
package mobi.valremex.pagerIndicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of dots under a ViewPager, one per page, the current page's dot filled. Nothing is drawn for
 * fewer than two pages.
 */
public class PageIndicator extends View {

    public ViewPager viewPager;
    public int current;
    public final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels, fixed at construction from 3 dp; for example, at display density 2.0
     * it is 6 px.
     */
    public final float radius;
    /**
     * Distance between the centres of neighbouring dots, three radii, so the empty gap between two
     * dots is one radius (18 px between centres at density 2.0).
     */
    public final float spacing;

    /**
     * Kept in a field so the same instance that was registered can be unregistered from an adapter
     * that gets replaced.
     */
    public final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        spacing = radius * 3;
        selectedPaint.setColor(Color.WHITE);
        normalPaint.setColor(Color.WHITE);
        // Alpha 100 out of 255 dims the unselected dots while they keep the same white as the
        // selected one.
        normalPaint.setAlpha(100);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        current = pager.getCurrentItem();
        // Stores the selected position and redraws; only onDraw reads current.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // When the pager's adapter is swapped, moves dataObserver from the old adapter to the new
        // one so count changes keep reaching this view, then re-measures for the new count.
        pager.addOnAdapterChangeListener((viewPager, oldAdapter, newAdapter) -> {
            if (oldAdapter != null) oldAdapter.unregisterDataSetObserver(dataObserver);
            if (newAdapter != null) newAdapter.registerDataSetObserver(dataObserver);
            requestLayout();
            invalidate();
        });
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) return 0;
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Width is count diameters plus count-1 gaps of spacing minus one diameter; for example, 3
        // dots with r = 6 give 36 + 2 * 6 = 48 px plus padding. With count 0, the max call keeps
        // the gap count from going negative, so the width is padding only.
        int width = (int) (count * radius * 2 + Math.max(count - 1, 0) * (spacing - radius * 2)) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count < 2) return;
        float total = (count - 1) * spacing;
        // Centres the row in the full view width, so padding affects only the measured size; with
        // width 48 and no padding, total = 36 and the first dot centre sits at 6, exactly one
        // radius in.
        float startX = getWidth() / 2f - total / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, cy, radius, i == current ? selectedPaint : normalPaint);
        }
    }
}
