/*
 * Draws a ring progress indicator: a full background circle, then a foreground arc from twelve
 * o'clock sweeping clockwise by the progress percent. The arc can use a two-color sweep gradient,
 * and an optional bitmap marker sits at its tip. Progress is set directly, animated with
 * ObjectAnimator, or driven by a timer that onDraw advances from the from value to the to value
 * over duration milliseconds. The timer's state is changed by start, pause, stop and onDraw, and
 * it survives recreation through SavedState.
 */
package tr.com.pelmelin.views.circularprogressbar;

import mobi.valremex.R;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class CircularProgressBar extends View {
    /**
     * Timer states; only STATE_RUNNING makes onDraw advance progress, and STATE_COMPLETED marks a
     * run that reached duration.
     */
    private static final int STATE_STOPPED = 0;
    private static final int STATE_PAUSED = 1;
    private static final int STATE_RUNNING = 2;
    private static final int STATE_COMPLETED = 3;

    private int backgroundColor = 0xFF888888;
    private float backgroundStrokeWidth
        = getResources().getDimension(R.dimen.default_background_stroke_width);
    private float progress = 0f;
    private int color = 0xFF000000;
    /**
     * -2 means unset: a gradient is built only when both colorStart and colorEnd differ from -2,
     * otherwise the single color is used.
     */
    private int colorStart = -2;
    private int colorEnd = -2;
    private float strokeWidth = getResources().getDimension(R.dimen.default_stroke_width);
    private float from = 0f;
    private float to = 100f;
    private long duration = 1000;
    private boolean immediate = false;
    private FinishListener finishListener;

    private Paint backgroundPaint;
    private Paint foregroundPaint;
    private RectF rectF;
    /**
     * Wall-clock start of the current run, shifted back on resume; timeElapsed is the run time
     * last computed by onDraw.
     */
    private long startedTime;
    private long timeElapsed;
    private int state;
    private int size;
    private Bitmap bitmap;

    public CircularProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void calculate() {
        // Linear interpolation by elapsed fraction: from 0, to 100, duration 1000 and 250 ms
        // elapsed give 25. With duration 0 and 0 ms elapsed the ratio is NaN, which setProgress
        // turns into 100 because NaN <= 100 is false.
        setProgress(from + ((to - from) * ((float) timeElapsed / duration)));
    }

    private void init(Context context, AttributeSet attrs) {
        rectF = new RectF();

        // Without attributes only the default paints are set up; no indicator bitmap is loaded and
        // immediate is not honored.
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CircularProgressBar, 0, 0);

            backgroundColor
                = a.getInt(R.styleable.CircularProgressBar_cpb__background_progressbar_color,
                backgroundColor);
            backgroundStrokeWidth
                = a.getDimension(
                R.styleable.CircularProgressBar_cpb__background_progressbar_width,
                backgroundStrokeWidth);
            progress = a.getFloat(R.styleable.CircularProgressBar_cpb__progress, progress);
            color = a.getInt(R.styleable.CircularProgressBar_cpb__progressbar_color, color);
            colorStart
                = a.getColor(R.styleable.CircularProgressBar_cpb__progressbar_color_start,
                colorStart);
            colorEnd = a.getColor(R.styleable.CircularProgressBar_cpb__progressbar_color_end,
                colorEnd);

            bitmap = BitmapFactory.decodeResource(
                getResources(), a.getResourceId(
                    R.styleable.CircularProgressBar_cpb__progressbar_indicator, 0));

            strokeWidth
                = a.getDimension(R.styleable.CircularProgressBar_cpb__progressbar_width,
                strokeWidth);
            from = a.getFloat(R.styleable.CircularProgressBar_cpb__from, from);
            to = a.getFloat(R.styleable.CircularProgressBar_cpb__to, to);
            duration = a.getInt(R.styleable.CircularProgressBar_cpb__duration, (int) duration);
            immediate = a.getBoolean(R.styleable.CircularProgressBar_cpb__immediate, immediate);
            a.recycle();

            // Runs before layout, while getWidth() and getHeight() are still 0; onSizeChanged runs
            // setup again with real sizes so the gradient is centered.
            setup();

            if (immediate) {
                start();
            }
        } else {
            setup();
        }
    }

    private void setup() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(backgroundStrokeWidth);

        foregroundPaint = new Paint();
        foregroundPaint.setAntiAlias(true);
        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStrokeWidth(strokeWidth);

        // Both ends must be set for a gradient; the shader then takes over from the paint's color,
        // so setColor has no visible effect while a gradient is active.
        if (colorStart != -2 && colorEnd != -2) {
            float start;
            if (isInEditMode()) {
                start = 0;
            } else {
                start = getWidth() / 2f;
            }

            Shader shader = new SweepGradient(getWidth() / 2f, getHeight() / 2f, colorStart,
                colorEnd);
            Matrix gradientMatrix = new Matrix();
            // SweepGradient begins at three o'clock; rotating 270 degrees moves its start to
            // twelve o'clock, where the arc starts at -90. Half the width serves as both pivot
            // coordinates because onMeasure keeps the view square.
            gradientMatrix.preRotate(270, start, start);
            shader.setLocalMatrix(gradientMatrix);
            foregroundPaint.setShader(shader);
        } else {
            foregroundPaint.setColor(color);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc covers the background oval from the top, e.g. progress 25 gives a 90-degree
        // sweep ending at three o'clock.
        canvas.drawOval(rectF, backgroundPaint);
        float angle = 360 * progress / 100;
        canvas.drawArc(rectF, -90, angle, false, foregroundPaint);

        // While running, each frame recomputes elapsed time from the wall clock, and calculate's
        // setProgress calls invalidate, which schedules the next frame; this loop animates the
        // timer.
        if (state == STATE_RUNNING) {
            timeElapsed = System.currentTimeMillis() - startedTime;

            // Clamps to the end, switches to completed and notifies the listener once per run;
            // calculate still runs once more so progress lands exactly on to.
            if (timeElapsed >= duration) {
                timeElapsed = duration;
                state = STATE_COMPLETED;
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
            calculate();
        }

        if (bitmap != null && progress != 0) {
            // Radius of the stroke's center line; because drawBitmap takes the top-left corner and
            // size excludes the bitmap height, the marker ends up centered on the ring: side 200,
            // bitmap 40, strokes 10 give radius 75, and at angle 90 the bitmap spans x 155 to 195
            // around the ring's rightmost point 175.
            double radius = (size / 2.f) - Math.max(strokeWidth, backgroundStrokeWidth) / 2;

            float cx = (float) ((size / 2f) + (radius * Math.cos(Math.toRadians(angle - 90))));
            float cy = (float) ((size / 2f) + (radius * Math.sin(Math.toRadians(angle - 90))));
            canvas.drawBitmap(bitmap, cx, cy, foregroundPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is always measured square, using the smaller of the two suggested sizes.
        int defaultHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int defaultWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int min = Math.min(defaultWidth, defaultHeight);

        int bitmapSize = 0;
        if (bitmap != null) {
            bitmapSize = bitmap.getHeight() / 2;
        }

        size = min - (bitmapSize * 2);

        setMeasuredDimension(min, min);

        float maxStroke = Math.max(strokeWidth, backgroundStrokeWidth);
        // Leaves half the bitmap's height on each side for the marker, and insets by half the
        // thicker stroke so both centered strokes stay inside.
        rectF.set(0 + bitmapSize + (maxStroke / 2),
            0 + bitmapSize + (maxStroke / 2),
            min - (maxStroke / 2) - bitmapSize,
            min - (maxStroke / 2) - bitmapSize);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        // Only timer state is restored; a run saved as running keeps its old startedTime, so time
        // spent during recreation counts as elapsed.
        super.onRestoreInstanceState(ss.getSuperState());
        this.state = ss.state;
        startedTime = ss.startTime;
        timeElapsed = ss.timeElapsed;
        calculate();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        ss.state = state;
        ss.startTime = startedTime;
        ss.timeElapsed = timeElapsed;
        return ss;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds both paints so the gradient center uses the new width and height.
        setup();
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        backgroundPaint.setColor(backgroundColor);
        invalidate();
        requestLayout();
    }

    public void setBackgroundProgressBarWidth(float width) {
        this.backgroundStrokeWidth = width;
        backgroundPaint.setStrokeWidth(width);
        // Layout is requested because rectF's inset depends on the thicker of the two strokes.
        requestLayout();
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        foregroundPaint.setColor(color);
        invalidate();
        requestLayout();
    }

    public void setDuration(long duration) {
        this.duration = duration;
        invalidate();
    }

    public void setFrom(float from) {
        this.from = from;
        invalidate();
    }

    public void setProgress(float progress) {
        // Only the top is clamped: 150 becomes 100, while values below 0 are kept as given.
        this.progress = progress <= 100 ? progress : 100;
        invalidate();
    }

    public void setProgressBarWidth(float width) {
        this.strokeWidth = width;
        foregroundPaint.setStrokeWidth(width);
        requestLayout();
        invalidate();
    }

    public void setProgressColorEnd(int color) {
        this.colorEnd = color;
        // setup rebuilds both paints from the fields, switching to the gradient once both ends are
        // set.
        setup();
        invalidate();
    }

    public void setProgressColorStart(int color) {
        this.colorStart = color;
        setup();
        invalidate();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setProgressWithAnimation(float progress, int duration) {
        // ObjectAnimator drives the progress property through setProgress, starting from
        // getProgress(); it runs apart from the start/onDraw timer.
        ObjectAnimator animation = ObjectAnimator.ofFloat(this, "progress", progress);
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();
    }

    public void setTo(float to) {
        this.to = to;
        invalidate();
    }

    /**
     * Calling start() while already running does nothing. startedTime 0 or a completed run means
     * a fresh start.
     * Otherwise the start is moved back by the elapsed time so a paused run resumes, e.g. a run
     * paused at 400 ms gets now - 400.
     */
    public void start() {
        if (state == STATE_RUNNING) {
            return;
        }
        if (startedTime == 0 || state == STATE_COMPLETED) {
            startedTime = System.currentTimeMillis();
        } else {
            startedTime = System.currentTimeMillis() - timeElapsed;
        }
        state = STATE_RUNNING;
        invalidate();
    }

    public void stop() {
        // Resets progress to from; startedTime is left as is, but with timeElapsed 0 the next
        // start begins at now.
        state = STATE_STOPPED;
        timeElapsed = 0;
        calculate();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public float getBackgroundProgressBarWidth() {
        return backgroundStrokeWidth;
    }

    public int getColor() {
        return color;
    }

    public long getDuration() {
        return duration;
    }

    public FinishListener getFinishListener() {
        return finishListener;
    }

    public float getFrom() {
        return from;
    }

    public float getProgress() {
        return progress;
    }

    public float getProgressBarWidth() {
        return strokeWidth;
    }

    public int getProgressColorEnd() {
        return colorEnd;
    }

    public int getProgressColorStart() {
        return colorStart;
    }

    public float getTo() {
        return to;
    }

    /**
     * No invalidate here: timeElapsed keeps the value from the last frame, which start uses to
     * resume.
     */
    public void pause() {
        this.state = STATE_PAUSED;
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public interface FinishListener {
        void onFinish();
    }

    /**
     * Parcels state, startTime and timeElapsed; writeToParcel and the Parcel constructor must keep
     * the same field order.
     */
    public static class SavedState extends View.BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        private int state;
        private long timeElapsed;
        private long startTime;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            state = in.readInt();
            startTime = in.readLong();
            timeElapsed = in.readLong();
        }

        public SavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(state);
            out.writeLong(startTime);
            out.writeLong(timeElapsed);
        }
    }
}
