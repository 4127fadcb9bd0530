/*
 * Shows the progress of a story upload while looping playback of the file being uploaded. A
 * FileUploadInterceptor, created with this activity as listener, delivers upload events to the
 * onUpload callbacks, which update the status text and the progress bar. The activity also binds
 * to StoryUploadService; once connected, it plays the file URI from the latest progress entry on a
 * repeating ExoPlayer. Pause and resume toggle playback, and onDestroy releases the player before
 * unbinding the service.
 */
package mobi.valremex.story.nd;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Objects;

import mobi.valremex.R;
import mobi.valremex.nd.CoreFragmentActivity;
import mobi.valremex.util.uploadservice.StoryUploadService;

import tr.com.pelmelin.support.uploadmanager.FileUploadInterceptor;
import tr.com.pelmelin.support.uploadmanager.FileUploadService;

public class NdStoryUploadingActivity extends CoreFragmentActivity implements FileUploadInterceptor.FileUploadListener {
    public TextView statusText;
    public StyledPlayerView playerView;
    public ProgressBar progressBar;
    public FileUploadInterceptor uploadInterceptor;
    public FileUploadService.FileUploadBinder uploadBinder;
    public ServiceConnection serviceConnection;
    public static void start(final Context context) {
        context.startActivity(new Intent(context, NdStoryUploadingActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The interceptor receives the activity's lifecycle calls by hand: onCreate here,
        // onDestroy in onDestroy.
        uploadInterceptor = new FileUploadInterceptor(this, this);
        uploadInterceptor.onCreate(savedInstanceState);
        setContentView(R.layout.nd_activity_story_upload);
        progressBar = findViewById(R.id.progress);
        statusText = findViewById(R.id.status_text);
        playerView = findViewById(R.id.player_view);

        // Turns the horizontal bar into a vertical one; the angle is mirrored for right-to-left
        // languages.
        progressBar.setRotation(getResources().getBoolean(R.bool.left_to_right_languages) ? 90.f : -90.f);

        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        playerView.setUseController(false);
        // Only playerView holds the player; the lifecycle methods reach it again through
        // playerView.getPlayer().
        ExoPlayer newPlayer = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(newPlayer);

        View.OnClickListener onclickListener = view -> {onViewClicked(view);};
        findViewById(R.id.close_button).setOnClickListener(onclickListener);

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                uploadBinder = (FileUploadService.FileUploadBinder) service;
                if (uploadBinder == null) {
                    return;
                }
                // An empty or missing progress list means there is no upload to preview, so
                // nothing plays.
                if (uploadBinder.getProgressList() != null && uploadBinder.getProgressList().size() > 0) {
                    // The last entry in the list is taken as the current upload.
                    FileUploadService.FileUploadProgress uploadProgress = uploadBinder.getProgressList().get(uploadBinder.getProgressList().size() - 1);
                    Uri file = uploadProgress.getIntent().getExtras().getParcelable("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_FILE_URI");
                    if (file == null) {
                        return;
                    }
                    newPlayer.setMediaItem(MediaItem.fromUri(file));
                    // With repeat mode and playWhenReady set, the preview loops as soon as prepare
                    // finishes.
                    newPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
                    newPlayer.setPlayWhenReady(true);
                    newPlayer.prepare();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

        };
        Intent intent = new Intent(this, StoryUploadService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, so the connection can arrive
        // with no uploads listed.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void onViewClicked(View view) {
        if (view.getId() == R.id.close_button) {
            closeScreen();
        }
    }

    @Override
    public void onDestroy() {
        uploadInterceptor.onDestroy();
        try {
            // requireNonNull turns a missing player into an exception that is recorded rather than
            // thrown, so unbindService below still runs.
            Objects.requireNonNull(playerView.getPlayer()).stop();
            Objects.requireNonNull(playerView.getPlayer()).release();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            // The preview pauses with the activity, and onResume starts it again.
            Objects.requireNonNull(playerView.getPlayer()).setPlayWhenReady(false);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Objects.requireNonNull(playerView.getPlayer()).setPlayWhenReady(true);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public final void closeScreen() {
        finish();
    }


    @Override
    public void onUploadStarted(String uploadId, Bundle params) {
        statusText.setText(getString(R.string.story_status_start));
    }

    @Override
    public void onUploadProgress(String uploadId, int progress, Bundle params) {
        // The same percentage drives the bar and is formatted into the status text.
        progressBar.setProgress(progress);
        statusText.setText(getString(R.string.story_status_progress, progress));
    }

    @Override
    public void onUploadCompleted(String uploadId, String downloadUrl, Bundle params) {
        statusText.setText(getString(R.string.story_status_completed));
    }

    @Override
    public void onUploadError(String uploadId, Exception error, Bundle params) {
        statusText.setText(getString(R.string.story_status_error));
    }

    @Override
    public void onUploadPending(String uploadId, Bundle params) {
        statusText.setText(getString(R.string.story_status_pending));
    }
}
