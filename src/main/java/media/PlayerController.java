/*
 * Wraps one ExoPlayer instance that plays a single URL, and tracks playback in its own int state
 * apart from the player's. preparePlayer builds the player, stores the resampled waveform and
 * moves to loading; the player's ready event moves it to ready, after which play, pause, resume,
 * replay and stop move between states and notify the PlayerListener. While playing, a Timer calls
 * onProgress at an interval derived from the duration. Methods that touch the player assume it
 * exists, so they need preparePlayer first.
 */
package media;

import android.content.Context;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PlayerController {

    public final Context context;
    public PlayerListener listener;
    public final int stateIdle = 0;
    public final int statePlaying = 1;
    public final int statePaused = 2;
    public final int stateLoading = 3;
    public final int stateReady = 4;
    public final int stateEnded = 5;
    /**
     * Changed only by transitions in this class; callers read it through the isX methods.
     */
    public int state = stateIdle;
    public ExoPlayer player;
    public String url, title;
    /**
     * barWidth is passed as the number of waveform bars when resampling; index is stored as given
     * and reset to 0 by stop.
     */
    public int index, barWidth;
    public boolean offline;
    /**
     * Bar heights in pixels produced by SampleMath.resampleAndScale.
     */
    public ArrayList waveform;

    /**
     * Non-null only while a progress schedule is active.
     */
    public Timer progressTimer;

    public PlayerController(Context context) {
        this.context = context;
    }

    public final void cancelTimer() {
        if (progressTimer == null) { return; }
        // A cancelled Timer cannot be reused, so after cancel and purge the field is nulled and
        // startTimer builds a new one.
        progressTimer.cancel();
        progressTimer.purge();
        progressTimer = null;
    }

    public void resume() {
        // Playing returns unchanged, ended restarts from 0 through replay, paused continues; idle,
        // loading and ready throw.
        if (this.isPlaying()) { return; }
        else if (this.isEnded()) { this.replay(); return; }
        if (this.isPaused()) {
            player.setPlayWhenReady(true);
            state = statePlaying;
            startTimer();
            if(listener != null){
                listener.onResume();
            }
            return;
        }

        throw new IllegalStateException("The method continuePlaying cannot be called while media player is not paused.");
    }

    public void stop() {

        // Frees the player; every other field is reset even when no player exists, and the
        // listener still gets onStop.
        if(player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.release();
            player = null;
        }
        state = stateIdle;
        index = 0;
        title = "";
        offline = false;
        this.cancelTimer();

        if(listener != null){
            listener.onStop();
        }
    }

    public int getProgress() {
        // Idle reports 100; otherwise position over duration as a whole percent, e.g. 30000 ms of
        // 120000 ms gives 25.
        if (isIdle()){
            return 100;
        }
        return (int) ((float)player.getCurrentPosition() /(float)getDuration() * 100f);
    }

    public int getDuration() {
        // Returns 1 when idle instead of asking the player, which stop leaves null.
        if(isIdle())
            return 1;

        return  (int)(player.getDuration() * 1f);
    }

    public String getTimeText(){

        // When idle it formats 1 ms plus 500, i.e. 501 ms, printing 00:00; otherwise the current
        // position, e.g. 95000 ms prints 01:35.
        int value = isIdle() ? this.getDuration() + 500 : (int)player.getCurrentPosition();

        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes((long) value),
                TimeUnit.MILLISECONDS.toSeconds((long) value) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) value)))
        ;
    }

    public void pause() {

        // Already paused returns at once, ended cancels the timer and goes on, idle throws; only a
        // playing controller becomes paused, but onPause is also sent for ended, loading and
        // ready.
        if (this.isPaused()){ return; }
        else if(this.isEnded()){
            // cancels the timer
            this.cancelTimer();
        }

        if (this.isIdle()) {
            throw new IllegalStateException("The method pausePlaying cannot be called while media player is offline.");
        }

        if(state == statePlaying) {
            player.setPlayWhenReady(false);
            state = statePaused;
            this.cancelTimer();
        }

        if(listener != null){
            listener.onPause();
        }
    }

    public void preparePlayer(Context context, int index, int barWidth, String title
                               ,String url, ArrayList waveform,
                              int targetHeight, boolean sameKey, boolean isOffline) {

        // Only the playing state is stopped before a new player is built; any other old player is released.
        if (this.isPlaying()) { this.stop();  }
        // Any remaining player is released before the new one is built, so the controller never
        // holds two.
        if (player != null) { player.release(); player = null; }
        this.index = index;
        this.title = title;
        this.barWidth = barWidth;
        this.offline = isOffline;
        // The display density converts bar heights to pixels; sameKey makes SampleMath.resample
        // use 30 bars instead of barWidth.
        this.waveform = SampleMath.resampleAndScale(context.getResources().getDisplayMetrics().density
                        ,this.barWidth
                        ,targetHeight
                        ,waveform
                        ,sameKey);

        this.url = url;
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this.context);
        DefaultLoadControl loadControl = new DefaultLoadControl();

        player = new ExoPlayer.Builder(this.context)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();

        MediaItem mediaItem = MediaItem.fromUri(url);
        player.addMediaItem(mediaItem);
        // This listener drives the change from loading to ready and from playing to ended.
        player.addListener(playerListener);
        player.prepare();

        // setListener must have been called first, since onPrepared is called on it directly.
        state = stateLoading;
        listener.onPrepared();
    }

    public void replay() {

        // Only an ended controller replays, from position 0; playing returns and other states
        // throw, and the listener receives onEnded rather than onStart.
        if(this.isPlaying()){ return; }
        else if (!this.isEnded()){
            throw new IllegalStateException("The method continuePlaying cannot be called while media player is not ended.");
        }

        player.seekTo(0);
        player.setPlayWhenReady(true);
        state = statePlaying;
        this.startTimer();

        if(listener != null){
            listener.onEnded();
        }

    }

    /**
     * Ready only moves states other than playing and paused to ready, so the player reporting
     * ready again mid-play keeps them. Ended is set before pause, so pause cancels the timer and
     * sends onPause, then onComplete follows.
     */
    public final Player.Listener playerListener = new Player.Listener() {

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (playbackState == Player.STATE_READY) {
                // Media file is prepared and ready to be played
                if(state != statePlaying && state != statePaused) {
                    state = stateReady;
                    listener.onReady();
                }
            } else if (playbackState == Player.STATE_ENDED) {
                // Media file playback has ended
                state = stateEnded;
                pause();
                if(listener != null){
                    listener.onComplete();
                }
            }

        }
    };

    public final void startTimer() {
        // Cancelling first keeps a single schedule; the task runs on the Timer's own background
        // thread, so onProgress arrives off the caller's thread, first with no delay.
        if(progressTimer != null){ this.cancelTimer();  }
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(listener != null){
                    listener.onProgress();
                }
            }
        }, 0, this.getUpdateInterval());
    }

    public final int getUpdateInterval(){
        // A two hundredth of the duration with a 20 ms floor: 180000 ms gives 900 ms, while 3000
        // ms gives 15 and is raised to 20.
        int durationInterval = this.getDuration()/200;
        // never tick faster than every 20 ms
        return durationInterval < 20 ? 20 : durationInterval;
    }

    public void play() {
        // Only the ready state may start playback; every other state, paused and ended included,
        // throws.
        if(!this.isReady()){
            throw new IllegalStateException("The method startPlaying cannot be called before calling method preparePlayer");
        }

        // already prepared
        if(this.isReady()){
            player.setPlayWhenReady(true);
            state = statePlaying;
            this.startTimer();
        }

        if(listener != null){
            listener.onStart();
        }
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnded(){
        return  state == stateEnded;
    }
    public boolean isIdle() {
        return state == stateIdle;
    }

    public boolean isPaused() {
        return state == statePaused;
    }

    public boolean isReady() { return state == stateReady; }

    public boolean isPlaying() {
        return state == statePlaying;
    }

    public boolean isOffline(){ return offline; }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void seekTo(int progress) {
        // progress is a percent of the player's duration: 50 on a 200000 ms track seeks to 100000
        // ms.
        player.seekTo((int)(player.getDuration() * ((float) progress / 100f)));
    }

    /**
     * Callbacks for the controller's state changes; onProgress comes from the timer thread.
     */
    public interface PlayerListener{
        void onStart();
        void onStop();
        void onPause();
        void onResume();
        void onReady();
        void onEnded();
        void onPrepared();
        void onComplete();
        void onProgress();
    }
}
