/*
 * Each matching broadcast's sender id is either passed to the Listener at once or, while the
 * paused flag is set, parked in the missed set and replayed on resume. Only pause and resume
 * change that flag, so the owning screen must call them from its own lifecycle.
 */
package te;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Local broadcast telling an open conversation that the user with EXTRA_USER_ID sent something.
 * While paused, the ids are kept and handed over on resume.
 */
public class ConversationEventReceiver extends BroadcastReceiver {
    public static final String ACTION = "mobi.valremex.CONVERSATION_EVENT";
    public static final String EXTRA_USER_ID = "user_id";
    public static final IntentFilter FILTER = new IntentFilter(ACTION);

    public final Listener listener;
    /**
     * Insertion-ordered set: an id that arrives twice while paused is replayed once, in
     * first-arrival order.
     */
    public final Set<String> missed = new LinkedHashSet<>();
    public boolean paused;

    public ConversationEventReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null extra gives a null id, which is stored and forwarded like any other.
        String userId = intent.getStringExtra(EXTRA_USER_ID);
        if (paused) {
            missed.add(userId);
        } else {
            listener.onConversationEvent(userId);
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        for (String userId : missed) {
            listener.onConversationEvent(userId);
        }
        // Cleared after the replay, so a second resume delivers nothing twice.
        missed.clear();
    }

    public interface Listener {
        void onConversationEvent(String userId);
    }
}
