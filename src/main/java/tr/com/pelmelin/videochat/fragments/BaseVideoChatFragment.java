package tr.com.pelmelin.videochat.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base of the video-chat screens' fragments; the host activity asks the current one whether back
 * may close it.
 */
public abstract class BaseVideoChatFragment extends Fragment {

    /**
     * Returns true when the activity may close.
     */
    public abstract boolean onBackPressed();
}
