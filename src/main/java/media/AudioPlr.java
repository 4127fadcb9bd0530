package media;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import java.util.ArrayList;

import app.chat.media.Playlist;
import mobi.valremex.app.CoreApplication;

/**
 * Voice message player of the chat screen: plays one track of the conversation's playlist and
 * remembers which message it is and whether the user sent it.
 */
public class AudioPlr extends PlayerController {

    public String playingId;
    public boolean ownAudio;

    public AudioPlr(Context context) {
        super(context);
    }

    /**
     * Stops whatever is playing and loads the track at position; playback starts once the player
     * reports ready and the screen calls startTracking.
     */
    public void play(Context context, int position, int audioStreamType, String url, String duration,
                     ArrayList playlist, int idleSeconds, boolean offline, boolean userAction) {
        if (player != null) {
            stop();
        }
        Object item = playlist != null && position >= 0 && position < playlist.size() ? playlist.get(position) : null;
        if (item instanceof Playlist.Track) {
            Playlist.Track track = (Playlist.Track) item;
            playingId = track.id;
            String userId = CoreApplication.getInstance().getUserAuthenticationData().getUserId();
            ownAudio = userId != null && userId.equals(track.getFromId());
        } else {
            playingId = null;
            ownAudio = false;
        }
        this.index = position;
        this.url = url;
        this.title = playingId;
        this.offline = offline;

        player = new ExoPlayer.Builder(this.context).build();
        player.addMediaItem(MediaItem.fromUri(url));
        player.addListener(playerListener);
        player.prepare();
        state = stateLoading;
        if (listener != null) {
            listener.onPrepared();
        }
    }

    /**
     * Starts a ready track, or restarts the progress ticks of one already playing.
     */
    public void startTracking() {
        if (isReady()) {
            play();
        } else if (isPlaying()) {
            startTimer();
        }
    }

    public boolean isFinished() {
        return isEnded();
    }

    public boolean isOwnAudio() {
        return ownAudio;
    }

    public String getPlayingId() {
        return playingId;
    }

    @Override
    public void stop() {
        super.stop();
        playingId = null;
        ownAudio = false;
    }
}
