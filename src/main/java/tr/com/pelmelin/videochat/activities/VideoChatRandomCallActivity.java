/*
 * Abstract activity for random matching. It shows a search fragment, then swaps in match,
 * fake-match or call fragments as the VideoChatListener callbacks arrive. onCreate closes the new
 * instance at once if the user-in-video-chat flag is already set, and marks it so that onDestroy
 * leaves the flag alone. Before showing a match or fake match, the RTM helper's default callbacks
 * are cleared. A missing config from the provider singleton is logged and finishes the activity.
 * Closing a call returns to searching rather than ending the activity, and payment screens that
 * return OK restart it with the same intent.
 */
package tr.com.pelmelin.videochat.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import tr.com.pelmelin.videochat.VideoChatConfigProviderSingleton;
import tr.com.pelmelin.videochat.VideoChatConfigurationManager;
import tr.com.pelmelin.videochat.VideoChatListener;
import tr.com.pelmelin.videochat.VideoChatStateManager;
import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent;
import tr.com.pelmelin.videochat.fragments.BaseVideoChatFragment;
import tr.com.pelmelin.videochat.fragments.CallFragment;
import tr.com.pelmelin.videochat.fragments.FakeMatchFragment;
import tr.com.pelmelin.videochat.fragments.MatchFragment;
import tr.com.pelmelin.videochat.fragments.SearchFragment;
import tr.com.pelmelin.videochat.helpers.VideoChatCallManager;
import tr.com.pelmelin.videochat.networklisteners.VideoChatRandomCallListener;
import tr.com.pelmelin.videochat.pojos.VideoChatCallConfiguration;
import tr.com.pelmelin.videochat.pojos.VideoChatCallInfo;
import tr.com.pelmelin.videochat.pojos.VideoChatFakeCallConfiguration;
import tr.com.pelmelin.videochat.pojos.VideoChatRandomCallEntry;

public abstract class VideoChatRandomCallActivity extends AppCompatActivity implements VideoChatListener, VideoChatRandomCallListener {
    /**
     * Request codes checked in onActivityResult through the literals 13 and 12.
     */
    private static final int KEY_CODE_COIN_ACTIVITY = 13;
    private static final int KEY_CODE_SUBSCRIPTION_ACTIVITY = 12;
    private static final String KEY_SHOW_COIN = "coin";
    /**
     * Updated by replaceFragment; onBackPressed asks it whether the activity may close.
     */
    BaseVideoChatFragment currentFragment;
    /**
     * Set only when onCreate finds another video chat already active, so onDestroy keeps that
     * session's flag.
     */
    private boolean closedAsDuplicate;

    private void closeKeyboardIfOpen() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * No back-stack entry is added, so each fragment fully replaces the previous one. A plain
     * commit throws IllegalStateException after the state has been saved. In that case it retries
     * with commitAllowingStateLoss, and as a last resort logs the error and restarts the activity.
     */
    private void replaceFragment(BaseVideoChatFragment newFragment) {
        if (newFragment == null) {
            return;
        }
        try {
            this.currentFragment = newFragment;
            getSupportFragmentManager().beginTransaction().replace(getBaseFragmentId(), newFragment).commit();
        } catch (Throwable error) {
            // Retry allowing state loss; restart the activity if that fails as well.
            try {
                getSupportFragmentManager().beginTransaction().replace(getBaseFragmentId(), newFragment).commitAllowingStateLoss();
            } catch (Throwable e) {
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
                restartActivity();
            }
        }
    }

    /**
     * Reuses the launching intent, so the new instance starts fresh with searching.
     */
    private void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    public static void start(Context context) {
        try {
            context.startActivity(new Intent(context, VideoChatConfigurationManager.getInstance().getRandomCallActivityClass()));
        } catch (Throwable error) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(error);
            throw error;
        }
    }

    /**
     * Unlike start, failures here are neither logged nor caught.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, VideoChatConfigurationManager.getInstance().getRandomCallActivityClass()), requestCode);
    }

    /**
     * Without a config from the provider singleton, no search fragment is built; the problem is
     * logged and the activity closes.
     */
    private void startSearchingInternal() {
        if (VideoChatConfigProviderSingleton.getInstance().getConfig() != null) {
            SearchFragment searchFragment = getSearchFragment();
            searchFragment.initialize();
            replaceFragment(searchFragment);
        } else {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(new Exception("Config provider is null 6"));
            finish();
        }
    }

    public abstract int getBaseFragmentId();

    public abstract CallFragment getCallFragment();

    public abstract FakeMatchFragment getFakeMatchFragment();

    public abstract int getLayoutId();

    public abstract MatchFragment getMatchFragment();

    public abstract SearchFragment getSearchFragment();

    public void onBackPressed() {
        // The current fragment decides whether the activity may close.
        BaseVideoChatFragment baseVideoChatFragment = this.currentFragment;
        boolean closeActivity = baseVideoChatFragment != null ? baseVideoChatFragment.onBackPressed() : false;
        if (closeActivity) {
            // Because replaceFragment adds no back-stack entries, the default back handling
            // normally ends the activity.
            super.onBackPressed();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Checked right after the layout is set: if a video chat is already running, this instance
        // finishes and marks itself so onDestroy keeps the flag.
        if (VideoChatConfigurationManager.getInstance().isUserInVideoChat()) {
            closedAsDuplicate = true;
            finish();
            return;
        }
        // An ARGB colour with alpha 0xcc, which is black at about 80% opacity, behind the
        // fragments.
        findViewById(getBaseFragmentId()).setBackgroundColor(Color.parseColor("#cc000000"));
        startSearching();
    }

    public void onExit() {
        closeKeyboardIfOpen();
        try {
            // A failure while clearing callbacks is logged only, so the exit still finishes.
            VideoChatConfigurationManager.getInstance().getRtmHelper().clearDefaultCallbacks();
        } catch (Exception e) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
        }
        VideoChatStateManager.getInstance().destroy();
        VideoChatConfigurationManager.getInstance().setUserInVideoChat(false);
        finish();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Unlike the direct-call activity, this does not finish; only the "coin" field opens the coin
     * screen, and the activity stays beneath it.
     */
    public void onPaymentFailed(int errorMessageStringResource, String fieldName) {
        closeKeyboardIfOpen();
        VideoChatStateManager.getInstance().destroy();
        if (fieldName.equals("coin")) {
            startCoinsActivity();
        }
    }

    /**
     * Final, so subclasses cannot change it. It passes false as the fifth argument where the
     * direct-call activity passes true, and it plays no sounds.
     */
    public final void startConversation(VideoChatCallInfo callInfo, VideoChatCallConfiguration videoChatCallConfiguration, String currentSignalingToken, int userCoins, String showType, String userPoints, String rtmChannelCode, boolean shouldUseRtmChannelCode) {
        CallFragment videoChatCallFragment = getCallFragment();
        videoChatCallFragment.initializeCallFragment(callInfo, videoChatCallConfiguration, currentSignalingToken, userCoins, false, showType, userPoints, rtmChannelCode, shouldUseRtmChannelCode);
        replaceFragment(videoChatCallFragment);
    }

    public void onStop() {
        super.onStop();
    }

    public void startSearching() {
        startSearchingInternal();
    }

    /**
     * Clears the RTM callbacks and state, then goes back to searching in the same activity; the
     * flag is cleared after the search fragment is requested.
     */
    public void callClosed() {
        closeKeyboardIfOpen();
        try {
            VideoChatConfigurationManager.getInstance().getRtmHelper().clearDefaultCallbacks();
        } catch (Exception e) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
        }
        VideoChatStateManager.getInstance().destroy();
        startSearching();
        VideoChatConfigurationManager.getInstance().setUserInVideoChat(false);
    }

    /**
     * Clears the RTM default callbacks before showing the fake match, and logs and finishes when
     * the config is missing.
     */
    public void fakeMatchFound(VideoChatCallInfo callInfo, VideoChatFakeCallConfiguration videoChatFakeCallConfiguration) {
        if (VideoChatConfigProviderSingleton.getInstance().getConfig() != null) {
            try {
                VideoChatConfigurationManager.getInstance().getRtmHelper().clearDefaultCallbacks();
            } catch (Exception e) {
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
            }
            FakeMatchFragment fakeMatchFragment = getFakeMatchFragment();
            fakeMatchFragment.initialize(callInfo, videoChatFakeCallConfiguration);
            replaceFragment(fakeMatchFragment);
            return;
        }
        VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(new Exception("Config provider is null 5"));
        finish();
    }

    /**
     * Same flow as fakeMatchFound, but shows the match fragment with the signaling token and
     * chat-request flag.
     */
    public void matchFound(VideoChatCallInfo partnerInformation, VideoChatCallConfiguration videoChatCallConfiguration, String currentSignalingToken, boolean isChatRequest) {
        if (VideoChatConfigProviderSingleton.getInstance().getConfig() != null) {
            try {
                VideoChatConfigurationManager.getInstance().getRtmHelper().clearDefaultCallbacks();
            } catch (Exception e) {
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
            }
            MatchFragment matchFragment = getMatchFragment();
            matchFragment.initialize(partnerInformation, videoChatCallConfiguration, currentSignalingToken, isChatRequest);
            replaceFragment(matchFragment);
            return;
        }
        VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(new Exception("Config provider is null 4"));
        finish();
    }

    /**
     * Left empty; only onEntryError acts in this activity.
     */
    public void onEntry(VideoChatRandomCallEntry videoChatRandomCallEntry, boolean isRetry) {
    }

    /**
     * A failed entry simply closes the activity.
     */
    public void onEntryError() {
        finish();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. For example, requestCode 13 with resultCode -1 tears down
        // state and restarts with the same intent, while resultCode 0 leaves the activity as it
        // is.
        if (resultCode == -1 && (requestCode == 12 || requestCode == 13)) {
            closeKeyboardIfOpen();
            VideoChatStateManager.getInstance().destroy();
            VideoChatConfigurationManager.getInstance().setUserInVideoChat(false);
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    public void onExit(int errorMessageStringResource) {
        // Returns the message resource with result code 0 (RESULT_CANCELED), so a caller that used
        // startActivityForResult can show it.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("errorMessageStringResource", errorMessageStringResource);
        setResult(0, resultIntent);
        closeKeyboardIfOpen();
        VideoChatStateManager.getInstance().destroy();
        VideoChatConfigurationManager.getInstance().setUserInVideoChat(false);
        finish();
    }

    public void sendServerEvent(VideoChatServerEvent videoChatServerEvent, String serverEventType, String showId, String message, HashMap<String, String> jsonObject) {
        VideoChatCallManager.Companion.getInstance().sendServerEvent(videoChatServerEvent, serverEventType, showId, message, jsonObject);
    }

    public abstract void startCoinsActivity();

    /**
     * The flag is cleared however the activity ends, unless this instance closed at once because
     * another one was already active.
     */
    public void onDestroy() {
        super.onDestroy();
        if (!closedAsDuplicate) {
            VideoChatConfigurationManager.getInstance().setUserInVideoChat(false);
        }
    }
}
