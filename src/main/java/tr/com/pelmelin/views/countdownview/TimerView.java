/*
 * Shows a countdown in a text view. start() cancels any running CountDownTimer, shows the from
 * value, then ticks once a second until the span from minus to has passed, each time writing to
 * plus the time left as mm:ss. At the end it shows to, drops its timer and calls the finish
 * listener. Detaching from the window cancels the timer instead. start() reads from, so set it
 * before; to is also read on every tick.
 */
package tr.com.pelmelin.views.countdownview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Text view counting down from one time to another (milliseconds), shown as mm:ss, then telling
 * its finish listener.
 */
public class TimerView extends AppCompatTextView {

    public interface FinishListener {
        void onFinish();
    }

    public long from;
    public long to;
    public FinishListener finishListener;
    public CountDownTimer timer;

    public TimerView(Context context) {
        super(context);
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public void setTo(long to) {
        this.to = to;
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Starts again from the beginning when already running.
     */
    public void start() {
        if (timer != null) {
            timer.cancel();
        }
        showTime(from);
        // The length is from minus to, never below 0. With from 90000 and to 0 it runs 90 s; with
        // to above from it has zero length and finishes at once.
        timer = new CountDownTimer(Math.max(from - to, 0), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished counts down to 0, so adding to puts the display on the
                // from..to scale: with to 30000 and 5000 ms left it reads 00:35.
                showTime(to + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                showTime(to);
                // Cleared before the listener runs, so a timer the listener starts through start()
                // is not wiped out afterwards.
                timer = null;
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        }.start();
    }

    private void showTime(long millis) {
        // Rounded up, so 1500 ms left reads 00:02 and 0 reads 00:00.
        long seconds = (millis + 999) / 1000;
        // Minutes are not capped at 59 or 99: 3725 seconds reads 62:05.
        setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A cancelled CountDownTimer sends no onFinish, so leaving the window never calls the
        // finish listener.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
