/*
 * A seek bar that draws a voice clip as a row of rounded vertical bars while playing, and as a
 * flat centred line otherwise. Bar width, gap, radius, colours and the initial playing flag come
 * from styled attributes, while barHeights is filled by the caller with pixel heights. While
 * playing, bars that start left of thumbRect.right use the highlight paint and the rest use the
 * base paint. The normal seek bar drawing is then painted over the bars.
 */
package mobi.valremex.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.ArrayList;

import mobi.valremex.R;

public class CustomVoicePlayerSeekBar extends AppCompatSeekBar {

    public float barWidth;
    public float barGap;
    public float barRadius;
    public int highlightColor;
    public int highlightTint;
    public int baseColor;
    public int baseTint;
    public boolean playing;
    /**
     * A raw list that onDraw reads back as Integer pixel heights, so elements of any other type
     * throw a ClassCastException there. When the list is empty nothing at all is drawn.
     */
    public ArrayList barHeights = new ArrayList();
    public RectF barRect = new RectF();
    public Paint playedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint unplayedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Only the right edge is read, as the boundary between played and unplayed bars.
     * setThumbRectToStart resets it to zero, so no bar starts to its left and every bar is drawn
     * unplayed.
     */
    public Rect thumbRect = new Rect(0, 0, 0, 0);

    public CustomVoicePlayerSeekBar(Context context) {
        super(context);
        loadAttributes(context, null);
    }

    public CustomVoicePlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadAttributes(context, attrs);
    }

    public CustomVoicePlayerSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadAttributes(context, attrs);
    }

    public final void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray arr = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CustomVoicePlayerSeekBar, 0, 0);

        // When no attributes are available, sizes stay at 0, colours stay 0 and the paints keep
        // their default colour.
        if (arr != null && arr.length() > 0) {
            try {

                barWidth = arr.getDimensionPixelSize(1, 0);
                barGap = arr.getDimensionPixelSize(5, 0);
                barRadius = arr.getDimensionPixelSize(0, 0);

                highlightColor = arr.getColor(3, Color.WHITE);
                highlightTint = arr.getColor(6, Color.WHITE);
                baseColor = arr.getColor(4, Color.WHITE);
                baseTint = arr.getColor(7, Color.WHITE);

                playing = arr.getBoolean(2, false);

                playedPaint.setColor(highlightColor);
                unplayedPaint.setColor(baseColor);
                linePaint.setColor(baseColor);

            } finally {
                arr.recycle();
            }
        }

    }

    @Override
    public void onDraw(Canvas canvas) {

        setPadding(0, 0, 0, 0);

        // An empty list skips the bars, the line and the superclass drawing alike.
        if (barHeights.size() > 0) {

            if (playing) {
                float left = 0;

                for (int i = 0; i < barHeights.size(); i++) {

                    // Bars that start past the right edge are skipped, but left keeps advancing
                    // through the rest of the list.
                    if (left < getWidth()) {
                        // Each bar is centred vertically using integer division. For example, a
                        // view height of 40 and a bar height of 10 give a top of 15 and a bottom
                        // of 25.
                        barRect.set(left, (getHeight() - (Integer) barHeights.get(i)) / 2, left + barWidth, (getHeight() - (Integer) barHeights.get(i)) / 2 + (Integer) barHeights.get(i));

                        // For example, with barWidth 4 and barGap 2, bar i starts at 6i. A thumb
                        // right edge of 20 then highlights bars 0 to 3, which start at 0, 6, 12
                        // and 18.
                        if (barRect.left < thumbRect.right) {
                            canvas.drawRoundRect(barRect, barRadius, barRadius, playedPaint);
                        } else {
                            canvas.drawRoundRect(barRect, barRadius, barRadius, unplayedPaint);
                        }
                    }

                    left += barWidth + barGap;
                }
                // The superclass draws after the bars, so the progress and thumb appear on top of
                // them.
                super.onDraw(canvas);
            } else {
                // The line uses linePaint, which setLinePaintColor can recolour independently of
                // the unplayed bars.
                canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, linePaint);
            }
        }
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;

        // invalidate schedules a redraw, so the switch between bars and line shows up on the next
        // frame.
        this.invalidate();
    }

    public void setLinePaintColor(int color) {

        this.linePaint.setColor(color);

        this.invalidate();
    }

    public void setThumbRectToStart() {
        thumbRect = new Rect(0, 0, 0, 0);

        this.invalidate();
    }
}
