package task;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread watchdog: every interval it posts a tick to the main thread and reports a
 * TaskException when the previous tick has not run yet. Repeating keeps it watching after a
 * report; otherwise it stops at the first one.
 */
public class PeriodicTask {
    public final long interval;
    public boolean repeating;
    public ErrorListener errorListener;
    public Thread thread;
    private volatile boolean ticked;

    public PeriodicTask(long interval) {
        this.interval = interval;
    }

    public PeriodicTask setRepeating(boolean repeating) {
        this.repeating = repeating;
        return this;
    }

    public PeriodicTask build() {
        return this;
    }

    public PeriodicTask setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        thread = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                ticked = false;
                main.post(() -> ticked = true);
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    return;
                }
                if (!ticked && errorListener != null) {
                    errorListener.onError(new TaskException("Main thread not responding for " + interval + " ms", Looper.getMainLooper().getThread().getStackTrace()));
                    if (!repeating) {
                        return;
                    }
                }
            }
        }, "PeriodicTask");
        thread.setDaemon(true);
        thread.start();
    }

    public interface ErrorListener {
        void onError(TaskException exception);
    }
}
