/*
 * Inflates one view that holds both the match card and the connecting layout, and fills both from
 * the call info up front. Switching between the match state and the connecting state then only
 * swaps the visibility of two containers. Warnings appear as short snackbars on the fragment's
 * current view and are skipped once that view is gone. Both skip hooks return null, so no skip
 * animation exists.
 */
package callwaiting;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import mobi.valremex.R;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.core.view.NetworkImageView;

import tr.com.pelmelin.videochat.fragments.MatchFragment;

/**
 * Match screen of the random call, on the same card layout as the fake match: the matched user's
 * photo, name and info with accept and decline buttons, then the connecting view while both sides
 * accept.
 */
public class RandomCallMatchFragment extends MatchFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_connecting_fake_match, container, false);

        NetworkImageView callerImage = root.findViewById(R.id.caller_image);
        // The sharp photo goes on the match card. The blurred photo further down belongs to the
        // connecting layout. Both are loaded here, so a later state switch needs no network work.
        callerImage.setImageUrl(mVideoChatCallInfo.getPhoto720(), CoreApplication.getInstance().getImageLoader());
        ((TextView) root.findViewById(R.id.caller_name_text)).setText(mVideoChatCallInfo.getDisplayName());
        TextView description = root.findViewById(R.id.caller_description_text);
        // TextUtils.isEmpty covers both null and "", and in either case the description line is
        // removed from the layout rather than left blank.
        if (TextUtils.isEmpty(mVideoChatCallInfo.getExtraInfo())) {
            description.setVisibility(View.GONE);
        } else {
            description.setText(mVideoChatCallInfo.getExtraInfo());
        }
        // The accept and decline cards only delegate to the inherited handlers. No state change
        // happens here.
        root.findViewById(R.id.accept_card).setOnClickListener(v -> onAcceptCallButtonClicked());
        root.findViewById(R.id.decline_card).setOnClickListener(v -> onDeclineCallButtonClicked());

        NetworkImageView blurredImage = root.findViewById(R.id.blurred_user_image);
        blurredImage.setImageUrl(mVideoChatCallInfo.getPhoto720Blurred(), CoreApplication.getInstance().getImageLoader());
        ((TextView) root.findViewById(R.id.connecting_user_name)).setText(mVideoChatCallInfo.getDisplayName());
        return root;
    }

    @Override
    public void switchToMatchState() {
        showMatchCard(true);
    }

    @Override
    public void switchToConnectingState() {
        showMatchCard(false);
    }

    private void showMatchCard(boolean match) {
        View root = getView();
        // getView() is null before the view is created or after it is destroyed, and the
        // visibility switch is then skipped.
        if (root != null) {
            // The two containers are kept mutually exclusive. For example, match=false hides
            // searching_card and shows connecting_layout, and match=true does the reverse.
            root.findViewById(R.id.searching_card).setVisibility(match ? View.VISIBLE : View.GONE);
            root.findViewById(R.id.connecting_layout).setVisibility(match ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void showUserHasLeftWarningUI() {
        // The other user's display name fills the format argument of the warning string.
        showSnackbar(getResources().getString(R.string.the_other_side_has_left_leave_the_room, mVideoChatCallInfo.getDisplayName()));
    }

    @Override
    public void showConnectionError() {
        // The snackbar is built in a runnable posted to the main looper, so a caller on any thread
        // still ends up showing it on the UI thread.
        requestLifecycleSafeHandler(Looper.getMainLooper()).post(() -> showSnackbar(getResources().getString(R.string.connection_fail)));
    }

    private void showSnackbar(String text) {
        View root = getView();
        // With no view there is nothing to anchor the snackbar to, so the message is dropped.
        if (root != null) {
            Snackbar.make(root, text, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * No skip animation: a declined match closes at once.
     */
    @Override
    public Animation getSkipAnimation() {
        return null;
    }

    @Override
    public View getSkipAnimationView() {
        // There is no view to animate either, which matches the null animation above.
        return null;
    }
}
