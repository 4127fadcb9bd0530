/*
 * Shows one of three lists for the user in the "user_id" extra, chosen by the "type" extra: 0
 * following, 1 followers, 2 friends. readIntentExtras stores both values, onCreate adds the
 * matching fragment to fragmentContainer, and setupToolbar, run on each resume, rebuilds a custom
 * toolbar whose title follows the same type. The toolbar's friends button opens another instance
 * of this activity with type 2, and the list fragments can hide that button through
 * setFriendsButtonVisible.
 */
package mobi.valremex.activities.nd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import ff.FollowCallbacks;

import mobi.valremex.R;
import mobi.valremex.friends.nd.NdFollowersFragmentCore;
import mobi.valremex.friends.nd.NdFollowingFragmentCore;
import mobi.valremex.friends.nd.NdFriendsFragmentCore;
import mobi.valremex.nd.CoreFragmentActivity;

import listeners.ClickListener;

public class NdFollowActivity extends CoreFragmentActivity implements View.OnClickListener, FollowCallbacks {

    public String userId;
    public int followType;
    public Toolbar followToolbar;
    public View friendsButton;

    /**
     * type picks the list; a value other than 0, 1 or 2 adds no fragment and leaves the toolbar
     * title unset.
     */
    public static void start(Activity activity, String userId, int type) {
        Intent intent = new Intent(activity, NdFollowActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    public int getLayoutId() {
        return R.layout.activity_nd_follow;
    }

    @Override
    public void setFriendsButtonVisible(boolean visible) {
        // Has no effect until setupToolbar has created the button.
        if (friendsButton != null) {
            friendsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        userId = intent.getStringExtra("user_id");
        followType = intent.getIntExtra("type", 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Each type gets its fragment under a tag: FollowFragment for 0 and 1, FriendsFragment for
        // 2.
        if (followType==0) transaction.add(R.id.fragmentContainer, NdFollowingFragmentCore.newInstance(userId), "FollowFragment");
        else if (followType==1) transaction.add(R.id.fragmentContainer, NdFollowersFragmentCore.newInstance(userId), "FollowFragment");
        else if (followType==2) transaction.add(R.id.fragmentContainer, NdFriendsFragmentCore.newInstance(userId), "FriendsFragment");
        // After recreation the fragment manager restores the earlier fragment, so the transaction
        // is built but not committed and no second copy is added.
        if (savedInstanceState == null) transaction.commit();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onNotificationCountCleared(int clearNotificationCount) {


    }

    @Override
    public void onCallCountChanged(int callCount) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the toolbar is rebuilt each time.
        setupToolbar();
    }

    public final void setupToolbar() {
        followToolbar = getToolbar();
        if (followToolbar == null) return;
        followToolbar.setNavigationIcon(null);
        followToolbar.setTitle("");
        // Removing the old views first keeps repeated resumes from stacking toolbar layouts.
        followToolbar.removeAllViews();
        // Inflated without attaching so the title and button are set up before the addView at the
        // end.
        View toolbarView = getLayoutInflater().inflate(R.layout.toolbar_follow, followToolbar, false);
        toolbarView.findViewById(R.id.backButton).setOnClickListener(v -> {
            onBackClicked(v);
        });

        if (followType==0) ((TextView)toolbarView.findViewById(R.id.toolbarTitle)).setText(R.string.following);
        else if (followType==1) ((TextView)toolbarView.findViewById(R.id.toolbarTitle)).setText(R.string.followers);
        else if (followType==2) ((TextView)toolbarView.findViewById(R.id.toolbarTitle)).setText(R.string.friends);

        friendsButton = toolbarView.findViewById(R.id.friendsButton);
        friendsButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Opens the friends list of the same user as a new screen on top of this one.
                NdFollowActivity.start(NdFollowActivity.this, userId, 2);
            }
        });
        followToolbar.addView(toolbarView);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }
}
