/*
 * Plays one video full screen from a URL passed as the "videoUrl" extra through launch.
 * readIntentExtras stores the URL, and onCreate finds the views and then calls initPlayer, which
 * uses that URL. onResume starts a 50 ms timer whose background ticks post updateProgress onto the
 * UI thread, and onPause cancels that timer and pauses playback. The player is released only when
 * the activity is finishing.
 */
package mobi.valremex.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.Timer;
import java.util.TimerTask;

import mobi.valremex.R;
import mobi.valremex.nd.CoreFragmentActivity;

public class NdPrivateVideoPlayerActivity extends CoreFragmentActivity {

    public View rootView;
    public String videoUrl;
    public StyledPlayerView playerView;
    public Timer timer;
    public ProgressBar progressBar;

    public static void launch(Context context, String url) {

        Intent intent = new Intent(context, NdPrivateVideoPlayerActivity.class);
        intent.putExtra("videoUrl", url);
        context.startActivity(intent);

    }

    /**
     * Reuses a player already attached to the view; otherwise it builds one that starts playing on
     * its own and loops forever.
     */
    public final void initPlayer() {

        ExoPlayer player = (ExoPlayer) playerView.getPlayer();
        if (player == null) {
            player = new ExoPlayer.Builder(this).build();
            player.setPlayWhenReady(true);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            playerView.setPlayer(player);
        }
        // The controller is hidden, so the user cannot seek, and the only control is the close
        // button.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        playerView.setUseController(false);

        // With a null URL the player exists but has no media, so the progress bar stays
        // indeterminate.
        if(videoUrl != null)
        {
            player.setMediaItem(MediaItem.fromUri(videoUrl));
            player.prepare();
        }
    }

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        videoUrl = intent.getStringExtra("videoUrl");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blur_video_player_layout);
        rootView = findViewById(R.id.parent_container);
        progressBar = findViewById(R.id.progress);
        playerView = findViewById(R.id.video_view);

        // This must come after playerView is found, because initPlayer reads it straight away.
        initPlayer();
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onPause() {
        // Stops the ticks while the screen is paused; onResume creates a new Timer, since a
        // cancelled Timer cannot be scheduled again.
        timer.cancel();
        timer = null;
        if (playerView != null) {
            Player player = playerView.getPlayer();
            if (player != null) {
                player.setPlayWhenReady(false);
                // When the activity is only pausing, the player is kept so that onResume can
                // continue playback; it is released only when finishing.
                if (isFinishing()) {
                    playerView.getPlayer().release();
                }
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the progress bar every 50 ms while the screen is visible
        timer = new Timer();
        // The task runs on the Timer's own thread. Catching exceptions keeps a failing tick from
        // ending that thread and stopping later ticks.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    tickProgress(NdPrivateVideoPlayerActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 50, 50);
        if (playerView != null) {
            Player player = playerView.getPlayer();
            // Starts playback again after onPause set playWhenReady to false.
            if (player != null && !player.isPlaying())
                player.setPlayWhenReady(true);
        }
    }

    public static void tickProgress(NdPrivateVideoPlayerActivity ndPrivateVideoPlayerActivity) {
        ndPrivateVideoPlayerActivity.postProgressUpdate();
    }

    /**
     * Views may only be touched on the UI thread, so the update is posted through rootView instead
     * of running on the timer thread.
     */
    public final void postProgressUpdate()
    {rootView.post(() -> updateProgress());}

    private void updateProgress()
    {
        Player player = playerView.getPlayer();
        // The bar shows an indeterminate spinner when there is no player, when it is loading at
        // position 0, or when the duration is 0; the last check also prevents dividing by zero
        // below.
        if(player==null || (player.isLoading() && player.getCurrentPosition()==0) || player.getDuration()==0)
            progressBar.setIndeterminate(true);
        else
        {
            progressBar.setIndeterminate(false);
            // Scales the position to thousandths of the duration: 15000 ms into a 60000 ms video
            // gives 15000*1000/60000 = 250.
            progressBar.setProgress((int)(player.getCurrentPosition()*1000/player.getDuration()));
        }
    }
}
