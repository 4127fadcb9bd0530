/*
 * Random video call screen built on VideoChatRandomCallActivity, supplying the layout, container
 * id and the call, fake match, match and search fragments. On creation it starts loading report
 * options and gifts when their caches are empty. It holds a random call notification that is set
 * and cleared through RandomCallNotificationHolder. getSearchFragment copies the notification held
 * at that moment into the new search fragment's arguments. A failed payment closes the call.
 */
package mobi.valremex.videochat.activities.nd;

import android.os.Bundle;

import app.callwaiting.CallScreenFragment;
import app.callwaiting.ConnectingFakeMatchFragment;
import app.callwaiting.RandomCallSearchFragment;

import callwaiting.RandomCallMatchFragment;

import app.chat.media.GiftListCache;

import app.core.UserReportManager;

import java.util.List;

import randomcall.RandomCallNotificationHolder;

import mobi.valremex.R;
import mobi.valremex.videochat.pojos.RandomCallNotification;

import tr.com.pelmelin.videochat.activities.VideoChatRandomCallActivity;
import tr.com.pelmelin.videochat.fragments.CallFragment;
import tr.com.pelmelin.videochat.fragments.FakeMatchFragment;
import tr.com.pelmelin.videochat.fragments.MatchFragment;
import tr.com.pelmelin.videochat.fragments.SearchFragment;

public class NdVideoChatRandomCallActivity extends VideoChatRandomCallActivity implements RandomCallNotificationHolder {
    /**
     * Null until it is set and after it is cleared; a null value is still passed to the search
     * fragment.
     */
    public RandomCallNotification notification;

    public final void ensureStreamServiceRunning(){
        List gifts = GiftListCache.getInstance(this).getGifts();
        // A fetch starts only when the gift cache is null or empty.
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
    public CallFragment getCallFragment() {
        return new CallScreenFragment();
    }

    @Override
    public FakeMatchFragment getFakeMatchFragment() {
        return new ConnectingFakeMatchFragment();
    }

    @Override
    public MatchFragment getMatchFragment() {
        return new RandomCallMatchFragment();
    }

    /**
     * A new fragment is built on each call, so setting the notification later does not reach a
     * search fragment that already exists.
     */
    @Override
    public SearchFragment getSearchFragment() {
        RandomCallSearchFragment fragment = new RandomCallSearchFragment();

        Bundle args = new Bundle();
        // putParcelable also takes null, so the key is then present with a null value.
        args.putParcelable("randomCallNotification", notification);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void setRandomCallNotification(RandomCallNotification randomCallNotification) {
        notification = randomCallNotification;
    }

    @Override
    public void clearRandomCallNotification() {
        notification = null;
    }

    /**
     * This activity holds no ringtone player, so there is nothing to stop.
     */
    @Override
    public void stopCallSound() {

    }

    @Override
    public void onPaymentFailed(int code, String message) {
        // Goes straight to the base class callClosed.
        super.callClosed();
    }
}
