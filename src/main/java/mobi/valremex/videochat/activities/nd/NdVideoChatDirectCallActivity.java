/*
 * Direct video call screen built on DirectCallActivity, supplying its layout, container id, call
 * fragment and waiting fragment. On creation it starts loading report options and the gift list
 * when either cache is empty. It owns a looping ringtone player: playCallingSound stops any
 * earlier player before making a new one, stopSound stops and releases it, and stopCallSound posts
 * stopSound to the UI thread. A failed payment closes the call.
 */
package mobi.valremex.videochat.activities.nd;

import android.media.MediaPlayer;
import android.os.Bundle;

import app.callwaiting.CallScreenFragment;
import app.callwaiting.CallWaitingFragment;

import app.chat.media.GiftListCache;

import app.core.UserReportManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import mobi.valremex.R;

import tr.com.pelmelin.videochat.activities.DirectCallActivity;

public class NdVideoChatDirectCallActivity extends DirectCallActivity {

    /**
     * Null when no ringtone is playing. stopSound resets it to null after release, so a second
     * stop does nothing.
     */
    public MediaPlayer ringtonePlayer;

    public final void ensureStreamServiceRunning(){
        // A fetch starts only when the cache is null or empty; a cached list is kept.
        List gifts = GiftListCache.getInstance(this).getGifts();
        if (gifts == null || gifts.isEmpty()) {
            GiftListCache.fetch(this);
        }
    }

    public final void ensureMatchServiceRunning(){
        List matchReports = UserReportManager.getInstance().getReportOptions();
        if (matchReports == null || matchReports.isEmpty()) {
            UserReportManager.load(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureMatchServiceRunning();
        ensureStreamServiceRunning();
    }

    /**
     * Empty body, so this screen opens no coins screen.
     */
    @Override
    public void startCoinsActivity() {}

    @Override
    public int getBaseFragmentId() {
        return R.id.nd_fr_base;
    }

    @Override
    public int getLayoutId() {
        return 2131558821;
    }

    @Override
    public tr.com.pelmelin.videochat.fragments.CallFragment getVideoChatCallFragment() {
        return new CallScreenFragment();
    }

    @Override
    public tr.com.pelmelin.videochat.fragments.DirectCallWaitingFragment getDirectCallWaitingFragment() {
        return new CallWaitingFragment();
    }

    @Override
    public void playCallingSound() {
        // Stopping first releases any player from an earlier call, so repeated calls do not leave
        // two ringtones looping.
        stopSound();
        try {
            // MediaPlayer.create returns null when the resource cannot be prepared, so the field
            // can stay null and nothing plays.
            ringtonePlayer = MediaPlayer.create(this, 2131951616);
            if (ringtonePlayer != null) {
                this.ringtonePlayer.start();
                ringtonePlayer.setLooping(true);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * synchronized, so a stop posted by stopCallSound and a direct call cannot release the same
     * player at the same time.
     */
    @Override
    public synchronized void stopSound() {
        try {
            if (ringtonePlayer != null) {
                ringtonePlayer.stop();
                ringtonePlayer.release();
                ringtonePlayer = null;
            }
        } catch (Exception e) {
            // A failing stop or release is recorded and not rethrown, so ending the call goes on.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void stopCallSound() {
        runOnUiThread(this::stopSound);
    }

    @Override
    public void onPaymentFailed(int code, String message) {
        super.callClosed();
    }
}
