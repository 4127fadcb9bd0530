/*
 * Abstract activity that runs a one-to-one call, with subclasses supplying the layout, container
 * id, fragments, sounds and coin screen. The static starters pack their arguments into a nested
 * Bundle extra named "bundle". onCreate unpacks either a full set of call parameters from a
 * completed handshake, or the caller or callee info. The first onResume resets both state-manager
 * singletons, plays the calling sound and shows either the call fragment or the waiting fragment.
 * isInitialized survives recreation so setup runs once, and every exit path destroys both state
 * managers, clears the user-in-video-chat flag and finishes.
 */
package tr.com.pelmelin.videochat.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.HashMap;

import tr.com.pelmelin.videochat.VideoChatConfigurationManager;
import tr.com.pelmelin.videochat.VideoChatDirectCallStateManager;
import tr.com.pelmelin.videochat.VideoChatListener;
import tr.com.pelmelin.videochat.VideoChatStateManager;
import tr.com.pelmelin.videochat.enumerations.VideoChatDirectCallStarter;
import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent;
import tr.com.pelmelin.videochat.enumerations.VideoChatState;
import tr.com.pelmelin.videochat.fragments.BaseVideoChatFragment;
import tr.com.pelmelin.videochat.fragments.CallFragment;
import tr.com.pelmelin.videochat.fragments.DirectCallWaitingFragment;
import tr.com.pelmelin.videochat.helpers.VideoChatCallManager;
import tr.com.pelmelin.videochat.pojos.VideoChatCallConfiguration;
import tr.com.pelmelin.videochat.pojos.VideoChatCallInfo;
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCalleeInfo;
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCallerInfo;
import tr.com.pelmelin.videochat.pojos.VideoChatFakeCallConfiguration;

public abstract class DirectCallActivity extends AppCompatActivity implements VideoChatListener {
    /**
     * Keys inside the nested "bundle" extra. KEY_IS_INITIALIZED is only used in the saved instance
     * state, and KEY_SHOW_COIN is only compared with the fieldName passed to onPaymentFailed.
     */
    protected static final String KEY_CALLEE_INFO = "callee_info";
    protected static final String KEY_CALLER_INFO = "caller_info";
    private static final String KEY_CALL_CONFIGURATION = "callConfiguration";
    private static final String KEY_HANDSHAKE_DONE_BEFORE = "handshakeDoneBefore";
    protected static final String KEY_IS_ACCEPTED_EXTERNALLY = "isAcceptedExternally";
    protected static final String KEY_IS_INITIALIZED = "isInitialized";
    private static final String KEY_RTM_CHANNEL_CODE = "rtmChannelCode";
    private static final String KEY_SHOULD_USE_RTM_CHANNEL_CODE = "shouldUseRtmChannelCode";
    protected static final String KEY_SHOW_COIN = "coin";
    private static final String KEY_SHOW_TYPE = "showType";
    private static final String KEY_SIGNALING_TOKEN = "signalingToken";
    private static final String KEY_USER_COINS = "userCoins";
    private static final String KEY_USER_POINTS = "userPoints";
    private static final String KEY_VIEW_MODEL = "viewModel";
    /**
     * Set by replaceFragment, or taken from the container in onResume after recreation.
     * onBackPressed asks it whether the activity may close.
     */
    BaseVideoChatFragment currentFragment;
    private VideoChatDirectCalleeInfo calleeInfo;
    private VideoChatDirectCallerInfo callerInfo;
    private boolean isAcceptedExternally;
    private String rtmChannelCode;
    private boolean shouldUseRtmChannelCode;
    private String showType;
    private String signalingToken;
    private int userCoins;
    private String userPoints;
    private VideoChatCallConfiguration videoChatCallConfiguration;
    private VideoChatCallInfo videoChatCallInfo;
    /**
     * Set only on the non-handshake path in onCreate; stays null when neither caller nor callee
     * info was sent.
     */
    private VideoChatDirectCallStarter videoChatDirectCallStarter;
    /**
     * Restored in onRestoreInstanceState so a recreated activity skips the first-run setup in
     * onResume.
     */
    private boolean isInitialized = false;
    /**
     * True only when started through startWithConfiguration, which writes this key as true.
     */
    private boolean isHandshakeDoneBefore = false;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the call open from a Context that is not an Activity. No
     * accepted-externally flag is written, so onCreate reads it as false.
     */
    public static void startAsCallee(Context context, VideoChatDirectCalleeInfo calleeInfo) {
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable(KEY_CALLEE_INFO, calleeInfo);
            Intent intent = new Intent(context, VideoChatConfigurationManager.getInstance().getDirectCallActivityClass());
            intent.putExtra("bundle", bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable error){
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(error);
            throw error;
        }
    }

    /**
     * Unlike the callee starters, this sets no task flag, so the new activity joins the task of
     * the given context.
     */
    public static void startAsCaller(Context context, VideoChatDirectCallerInfo callerInfo) {
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable(KEY_CALLER_INFO, callerInfo);
            Intent intent = new Intent(context, VideoChatConfigurationManager.getInstance().getDirectCallActivityClass());
            intent.putExtra("bundle", bundle);
            context.startActivity(intent);
        } catch (Throwable error){
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(error);
            throw error;
        }
    }

    /**
     * Writes KEY_HANDSHAKE_DONE_BEFORE as true, so onCreate takes the parameter path and onResume
     * goes straight to the call fragment instead of the waiting screen.
     */
    public static void startWithConfiguration(Context context, VideoChatCallInfo videoChatCallInfo, VideoChatCallConfiguration videoChatCallConfiguration, String currentSignalingToken, int userCoins, String showType, String userPoints, String rtmChannelCode, boolean shouldUseRtmChannelCode) {
        try {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(context, VideoChatConfigurationManager.getInstance().getDirectCallActivityClass());
            bundle.putBoolean(KEY_HANDSHAKE_DONE_BEFORE, true);
            bundle.putParcelable(KEY_VIEW_MODEL, videoChatCallInfo);
            bundle.putParcelable(KEY_CALL_CONFIGURATION, videoChatCallConfiguration);
            bundle.putString(KEY_SIGNALING_TOKEN, currentSignalingToken);
            bundle.putInt(KEY_USER_COINS, userCoins);
            bundle.putString(KEY_SHOW_TYPE, showType);
            bundle.putString(KEY_USER_POINTS, userPoints);
            bundle.putString(KEY_RTM_CHANNEL_CODE, rtmChannelCode);
            bundle.putBoolean(KEY_SHOULD_USE_RTM_CHANNEL_CODE, shouldUseRtmChannelCode);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bundle", bundle);
            context.startActivity(intent);
        } catch (Throwable error){
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(error);
            throw error;
        }
    }

    /**
     * Hides the soft keyboard using the focused view's window token; it does nothing when no view
     * has focus.
     */
    private void closeKeyboardIfOpen() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public abstract int getBaseFragmentId();

    public abstract DirectCallWaitingFragment getDirectCallWaitingFragment();

    public abstract int getLayoutId();

    public abstract CallFragment getVideoChatCallFragment();

    public abstract void playCallingSound();

    public void onBackPressed() {
        // The current fragment decides whether the activity may close.
        BaseVideoChatFragment baseVideoChatFragment = this.currentFragment;
        // With no current fragment, back is ignored. When the fragment agrees, finish() ends the
        // whole activity, so the back-stack entries added by replaceFragment are not popped one by
        // one.
        boolean closeActivity = baseVideoChatFragment != null ? baseVideoChatFragment.onBackPressed() : false;
        if (closeActivity) {
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        new StringBuilder().append("onCreate 0: ").append(VideoChatDirectCallStateManager.getInstance().getmCurrentState().getLabel());
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra("bundle");
            // Missing key reads as false, so only startWithConfiguration leads into the parameter
            // branch below.
            this.isHandshakeDoneBefore = bundle.getBoolean(KEY_HANDSHAKE_DONE_BEFORE, false);
            if (this.isHandshakeDoneBefore) {
                this.videoChatCallInfo = (VideoChatCallInfo) bundle.getParcelable(KEY_VIEW_MODEL);
                this.videoChatCallConfiguration = (VideoChatCallConfiguration) bundle.getParcelable(KEY_CALL_CONFIGURATION);
                this.signalingToken = bundle.getString(KEY_SIGNALING_TOKEN);
                this.userCoins = bundle.getInt(KEY_USER_COINS);
                this.showType = bundle.getString(KEY_SHOW_TYPE);
                this.userPoints = bundle.getString(KEY_USER_POINTS);
                this.rtmChannelCode = bundle.getString(KEY_RTM_CHANNEL_CODE);
                this.shouldUseRtmChannelCode = bundle.getBoolean(KEY_SHOULD_USE_RTM_CHANNEL_CODE);
                // Returns early so the caller/callee parsing is skipped;
                // videoChatDirectCallStarter stays null on this path.
                return;
            }
            VideoChatDirectCallerInfo callerInfo = bundle.getParcelable(KEY_CALLER_INFO);
            VideoChatDirectCalleeInfo calleeInfo = bundle.getParcelable(KEY_CALLEE_INFO);
            // Callee info is checked first, so if both were present the activity would act as
            // callee.
            if (calleeInfo != null) {
                this.videoChatDirectCallStarter = VideoChatDirectCallStarter.CALLEE;
                this.calleeInfo = calleeInfo;
                this.isAcceptedExternally = bundle.getBoolean(KEY_IS_ACCEPTED_EXTERNALLY, false);
            } else if (callerInfo != null) {
                this.videoChatDirectCallStarter = VideoChatDirectCallStarter.CALLER;
                this.callerInfo = callerInfo;
            }
        }
    }

    /**
     * Stops the sound before tearing down state. The state managers are destroyed before the flag
     * is cleared and the activity finishes.
     */
    public void onExit() {
        closeKeyboardIfOpen();
        stopSound();
        VideoChatStateManager.getInstance().destroy();
        VideoChatDirectCallStateManager.getInstance().destroy();

        VideoChatConfigurationManager.getInstance().setUserInVideoChat(false);
        finish();
    }

    public void onPaymentFailed(int errorMessageStringResource, String fieldName) {
        closeKeyboardIfOpen();
        VideoChatStateManager.getInstance().destroy();
        VideoChatDirectCallStateManager.getInstance().destroy();
        VideoChatConfigurationManager.getInstance().setUserInVideoChat(false);
        finish();
        // Only the coin field opens the coin screen, and it does so after finish() has been
        // requested for this activity.
        if (fieldName.equals(KEY_SHOW_COIN)) {
            startCoinsActivity();
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the flag that onSaveInstanceState wrote, so onResume returns early after
        // recreation.
        this.isInitialized = savedInstanceState.getBoolean(KEY_IS_INITIALIZED);
    }

    public void onResume() {
        super.onResume();
        Fragment fragment;
        new StringBuilder().append("onResume 0: ").append(VideoChatDirectCallStateManager.getInstance().getmCurrentState().getLabel());
        // After recreation the fragment manager may already hold a fragment in the container. It
        // is adopted as currentFragment only when none is recorded yet.
        fragment = getSupportFragmentManager().findFragmentById(getBaseFragmentId());
        if (this.currentFragment == null && fragment instanceof BaseVideoChatFragment) {
            this.currentFragment = (BaseVideoChatFragment) fragment;
        }
        // Set on every resume, including resumes after setup; onStop and the exit paths clear it.
        VideoChatConfigurationManager.getInstance().setUserInVideoChat(true);
        // Every resume after the first stops here, so sounds, state resets and fragments are not
        // repeated.
        if (this.isInitialized) {
            return;
        }
        // Both singletons are reset before a new call begins, so state from an earlier call cannot
        // leak in.
        VideoChatStateManager.getInstance().destroy();
        VideoChatDirectCallStateManager.getInstance().destroy();

        // The sound also plays when the container is empty. On the handshake path it is stopped
        // again right away by startConversation.
        if (!(fragment instanceof CallFragment)) {
            playCallingSound();
        }
        // A fragment already in the container is left untouched; only an empty container gets a
        // new one.
        if (fragment == null) {
            if (this.isHandshakeDoneBefore) {
                // Sets the shared call state to NEED_BOTH_VIDEO_START before the call fragment is
                // built from the parameters unpacked in onCreate.
                VideoChatStateManager.getInstance().setmCurrentState(VideoChatState.NEED_BOTH_VIDEO_START);
                startConversation(this.videoChatCallInfo, this.videoChatCallConfiguration, this.signalingToken, this.userCoins, this.showType, this.userPoints, this.rtmChannelCode, this.shouldUseRtmChannelCode);
            } else {
                DirectCallWaitingFragment directCallWaitingFragment = getDirectCallWaitingFragment();

                // Caller and callee each pass their own info and RTM channel code. If neither
                // starter was set, the waiting fragment is shown without initializeFragment being
                // called.
                if (this.videoChatDirectCallStarter == VideoChatDirectCallStarter.CALLER) {
                    directCallWaitingFragment.initializeFragment(this.videoChatDirectCallStarter, this.callerInfo, this.callerInfo.getRtmChannelCode());
                } else if (this.videoChatDirectCallStarter == VideoChatDirectCallStarter.CALLEE) {
                    // The callee variant also passes isAcceptedExternally, read in onCreate with a
                    // default of false.
                    directCallWaitingFragment.initializeFragment(this.videoChatDirectCallStarter, this.calleeInfo, this.calleeInfo.getRtmChannelCode(), this.isAcceptedExternally);
                }
                replaceFragment(directCallWaitingFragment);
            }
        }
        // Set on every first-run path, including when an existing fragment was kept.
        this.isInitialized = true;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the flag so that onRestoreInstanceState can restore it.
        outState.putBoolean(KEY_IS_INITIALIZED, this.isInitialized);
    }

    public void onStop() {
        super.onStop();
        // Leaving the foreground clears the flag and stops the sound; the next onResume sets the
        // flag again but skips the setup.
        VideoChatConfigurationManager.getInstance().setUserInVideoChat(false);
        stopSound();
    }

    /**
     * A null fragment is ignored. currentFragment is updated before the commit so back presses go
     * to the new fragment, and each replacement is added to the back stack.
     */
    public final void replaceFragment(BaseVideoChatFragment newFragment) {
        if (newFragment == null) {
            return;
        }
        this.currentFragment = newFragment;
        getSupportFragmentManager().beginTransaction().replace(getBaseFragmentId(), newFragment).addToBackStack(null).commit();
    }

    /**
     * Stops the calling sound, then builds the call fragment. It passes true as the fifth
     * argument, where the random-call activity passes false.
     */
    public void startConversation(VideoChatCallInfo callInfo, VideoChatCallConfiguration videoChatCallConfiguration, String currentSignalingToken, int userCoins, String showType, String userPoints, String rtmChannelCode, boolean shouldUseRtmChannelCode) {
        stopSound();
        CallFragment callFragment = getVideoChatCallFragment();
        callFragment.initializeCallFragment(callInfo, videoChatCallConfiguration, currentSignalingToken, userCoins, true, showType, userPoints, rtmChannelCode, shouldUseRtmChannelCode);
        replaceFragment(callFragment);
    }

    /**
     * Ends the direct call the same way onExit does; there is no return to a searching screen.
     */
    public void callClosed() {
        closeKeyboardIfOpen();
        stopSound();
        VideoChatStateManager.getInstance().destroy();
        VideoChatDirectCallStateManager.getInstance().destroy();
        VideoChatConfigurationManager.getInstance().setUserInVideoChat(false);
        finish();
    }

    /**
     * Left empty: random-matching callbacks have no role in a direct call.
     */
    public void fakeMatchFound(VideoChatCallInfo callInfo, VideoChatFakeCallConfiguration videoChatFakeCallConfiguration) {
    }

    public abstract void startCoinsActivity();

    /**
     * Left empty for the same reason as fakeMatchFound.
     */
    public void startSearching() {
    }

    public abstract void stopSound();

    /**
     * Left empty for the same reason as fakeMatchFound.
     */
    public void matchFound(VideoChatCallInfo partnerInformation, VideoChatCallConfiguration videoChatCallConfiguration, String currentSignalingToken, boolean isChatRequest) {
    }

    /**
     * Same as the two-argument starter, but also writes isAcceptedExternally, which onResume
     * passes on to the waiting fragment.
     */
    public static void startAsCallee(Context context, VideoChatDirectCalleeInfo calleeInfo, boolean isAcceptedExternally) {
        try {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(context, VideoChatConfigurationManager.getInstance().getDirectCallActivityClass());
            bundle.putParcelable(KEY_CALLEE_INFO, calleeInfo);
            bundle.putBoolean(KEY_IS_ACCEPTED_EXTERNALLY, isAcceptedExternally);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bundle", bundle);
            context.startActivity(intent);
        } catch (Throwable error){
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(error);
            throw error;
        }
    }

    /**
     * The message resource is not used; the teardown matches onExit().
     */
    public void onExit(int errorMessageStringResource) {
        closeKeyboardIfOpen();
        stopSound();
        VideoChatStateManager.getInstance().destroy();
        VideoChatDirectCallStateManager.getInstance().destroy();
        VideoChatConfigurationManager.getInstance().setUserInVideoChat(false);
        finish();
    }

    public void sendServerEvent(VideoChatServerEvent videoChatServerEvent, String serverEventType, String showId, String message, HashMap<String, String> jsonObject) {
        // Forwards the event unchanged to the shared call manager singleton.
        VideoChatCallManager.Companion.getInstance().sendServerEvent(videoChatServerEvent, serverEventType, showId, message, jsonObject);
    }
}
