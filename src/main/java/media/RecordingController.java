/*
 * Tracks one recording session through idle, recording and stopped states, running an
 * AacEncoderTask on its own thread and counting elapsed time with a timer. start2 builds the task
 * and thread and starts the timer. stop2 interrupts the thread and cancels the timer but leaves
 * the controller active. finish2 stops and returns to idle with the length reset, and each timer
 * tick adds 100 ms under the controller's lock and calls the listener's onStart.
 */
package media;

import android.net.Uri;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecordingController {
    
    public static int STATE_IDLE = 0;
    public static int STATE_RECORDING = 1;
    public static int STATE_STOPPED = 2;
    
    private PlayerEventListener errorListener;
    
    private long maxLength;
    private Thread recordingThread;
    private int state = STATE_IDLE;
    private Timer timer = null;
    /**
     * Starts at -100 because the first tick runs without delay, so the count reads 0 right after
     * start and 1000 after ten more ticks.
     */
    private long elapsedMillis = -100;
    private AacEncoderTask encoderTask;
    
    public RecordingController(long maxLength) {
        this.maxLength = maxLength;
    }
    
    private void cancelTimer() {
        if (timer == null) {
            return;
        }
        timer.cancel();
        timer.purge();
        timer = null;
    }
    
    /**
     * Resetting the length before stopping means getLength returns 0 afterwards, so callers must
     * read it first. Calling this from the stopped state works because stop2 returns early there.
     */
    public synchronized void finish2() {
        if (state == STATE_IDLE) {
            throw new IllegalStateException("finish() cannot be called while not recording.");
        }
        elapsedMillis = 0;
        stop2();
        
        state = STATE_IDLE;
    }
    
    private void startTimer() {
        if (timer != null) {
            cancelTimer();
        }
        // A new Timer is built each time because a cancelled one cannot schedule again.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (RecordingController.this) {
                    elapsedMillis += 100;
                }
                // The field is read on every tick, so a listener set after start takes effect
                // here.
                if(errorListener == null) {
                    return;
                }
                
                errorListener.onStart();
            }
        }, 0, 100);
    }
    
    /**
     * Only a non-null thread blocks a restart. The listener reaches the task once, at
     * construction, so it must be set before this call to get encoder errors.
     */
    public synchronized void start2(Uri outputUri) throws IOException {
        if (recordingThread != null) {
            throw new IllegalStateException("start() cannot be called while already recording.");
        }
        try {
            encoderTask = new AacEncoderTask(outputUri, errorListener);
            recordingThread = new Thread(encoderTask);
            recordingThread.setName("AudioRecordingThread");
            recordingThread.start();
        } catch (Exception e) {
            // A failed task constructor leaves the thread null and no timer running.
            state = STATE_IDLE;
            throw e;
        }
        elapsedMillis = -100;
        startTimer();
        state = STATE_RECORDING;
    }
    
    public void stop2() {
        if (!isActive()) {
            throw new IllegalStateException("stop() cannot be called while not recording.");
        }
    
        if(state == STATE_STOPPED) {
            return;
        }
        
        try {
            // The interrupt ends the encoder loop at its next check, and the thread then releases
            // its own resources; it is not joined here.
            recordingThread.interrupt();
            recordingThread = null;
        } catch (Exception e) {
            state = STATE_IDLE;
            cancelTimer();
            throw e;
        }
        
        cancelTimer();
        state = STATE_STOPPED;
    }
    
    /**
     * Caps the count at the length given at construction: with the default of 180000, 181000
     * becomes 180000. The timer itself keeps counting past it.
     */
    public synchronized long getLength() {
        return Math.min(elapsedMillis, maxLength);
    }
    
    /**
     * Needs a task from an earlier successful start2; VoiceRecorder calls it only while active.
     */
    public int getAmplitude() {
        return  encoderTask.consumePeak();
    }
    
    public int getState() {
        return state;
    }
    
    public boolean isActive() {
        return state != STATE_IDLE;
    }
    
    public void setErrorListener(PlayerEventListener errorListener) {
        this.errorListener = errorListener;
    }
}
