/*
 * Runs a matched-call card with accept and decline actions. Accepting switches the view to a
 * connecting state and shows a subclass-supplied dialog: its button stops searching and opens the
 * coin screens, and closing it asks the host to close the call. Declining reports an event and, if
 * the state manager moves to READY, closes the call, either at once or after a subclass-supplied
 * skip animation. The back key stops searching and closes the call. A flag guarded by LOCK_BUTTON
 * lets only the first of accept, decline or back take effect. The host activity must implement
 * VideoChatListener, and every server event goes through it.
 */
package tr.com.pelmelin.videochat.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import tr.com.pelmelin.videochat.VideoChatConfigProvider;
import tr.com.pelmelin.videochat.VideoChatConfigProviderSingleton;
import tr.com.pelmelin.videochat.VideoChatListener;
import tr.com.pelmelin.videochat.VideoChatStateManager;
import tr.com.pelmelin.videochat.dialogs.listeners.DialogListener;
import tr.com.pelmelin.videochat.enumerations.UnexpectedError;
import tr.com.pelmelin.videochat.enumerations.VideoChatEvent;
import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent;
import tr.com.pelmelin.videochat.enumerations.VideoChatState;
import tr.com.pelmelin.videochat.helpers.VideoChatCallManager;
import tr.com.pelmelin.videochat.logger.LogLevel;
import tr.com.pelmelin.videochat.logger.LoggerKt;
import tr.com.pelmelin.videochat.pojos.VideoChatCallInfo;
import tr.com.pelmelin.videochat.pojos.VideoChatFakeCallConfiguration;

public abstract class FakeMatchFragment extends LifecycleSafeFragment {

    /**
     * Monitor shared by accept, decline and the back-key listener, so checking and clearing
     * areButtonsEnabled happens as one step even if two handlers race.
     */
    private final Object LOCK_BUTTON = new Object();
    /**
     * Bundle keys written by initialize and read back in onExtractArguments.
     */
    public static String KEY_ARG_CALL_INFO = "callInfo";
    public static String KEY_ARG_CALL_CONFIGURATION = "callConfiguration";
    protected VideoChatCallInfo mVideoChatCallInfo;
    protected VideoChatFakeCallConfiguration mConfiguration;
    protected VideoChatConfigProvider configProvider;
    /**
     * Set by casting the host context in onAttach; the exit, close and server-event calls below
     * all assume attachment has already happened.
     */
    private VideoChatListener matchListener;
    /**
     * Starts true; the first of accept, decline or back sets it false, and nothing in this class
     * sets it true again, so later taps only log.
     */
    private boolean areButtonsEnabled = true;

    /**
     * The dialog's listener decides what follows an accept: its button leads to the coin screens,
     * and closing it closes the call.
     */
    public abstract DialogFragment getWeAreSorryDialog(VideoChatFakeCallConfiguration configuration, DialogListener listener);

    public abstract void switchViewToConnectingState();

    public abstract void startCoinsActivity();

    /**
     * If this or getSkipAnimationView returns null, decline closes the call immediately without
     * animating.
     */
    public abstract Animation getSkipAnimation();

    public abstract View getSkipAnimationView();

    /**
     * Puts the error type under "cause" and then merges params, so a "cause" key in params would
     * replace it; sendEventToServer then adds the current state.
     */
    private void sendUnexpectedError(UnexpectedError cause, HashMap<String, String> params) {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("cause", cause.getType());
        if (params != null) {
            fields.putAll(params);
        }
        sendEventToServer(VideoChatServerEvent.UNEXPECTED_ERROR, fields);
    }

    private void sendUnexpectedError(UnexpectedError cause) {
        sendUnexpectedError(cause, null);
    }

    /**
     * Must run before the fragment is created, because LifecycleSafeFragment.onCreate reads the
     * arguments only at that point.
     */
    public void initialize(VideoChatCallInfo info, VideoChatFakeCallConfiguration configuration) {
        final Bundle args = new Bundle();
        args.putParcelable(KEY_ARG_CALL_INFO, info);
        args.putParcelable(KEY_ARG_CALL_CONFIGURATION, configuration);

        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @CallSuper
    @Override
    public void onExtractArguments(Bundle args) {
        super.onExtractArguments(args);

        // Either value can be null if initialize was not called with it; sendEventToServer copes
        // with a null call info by sending null user and channel.
        mVideoChatCallInfo = args.getParcelable(KEY_ARG_CALL_INFO);
        mConfiguration = args.getParcelable(KEY_ARG_CALL_CONFIGURATION);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setBackButtonClickListener(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resuming while the state manager reports READY is treated as an error: it is reported to
        // the server, searching stops and the host is told to exit.
        if (VideoChatStateManager.getInstance().getmCurrentState() == VideoChatState.READY) {
            LoggerKt.getActiveLogger().log("Fake Match fragment current state is READY on resume, exiting random call", LogLevel.ERROR);

            sendUnexpectedError(UnexpectedError.FAKE_MATCH_RESUME_STATE_ERROR);

            //exit from random
            VideoChatCallManager.Companion.getInstance().stopSearching(null);
            matchListener.onExit();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host does not implement VideoChatListener.
        matchListener = (VideoChatListener) context;
        configProvider = VideoChatConfigProviderSingleton.getInstance();
    }

    /**
     * Used by the dialog button before starting the coin screens, so searching has stopped and the
     * host has exited first.
     */
    public void stopSearching() {
        VideoChatCallManager.Companion.getInstance().stopSearching(null);

        matchListener.onExit();
    }

    public void onAcceptCallButtonClicked() {
        LoggerKt.getActiveLogger().log("Fake Match, clicked accept button", LogLevel.INFO);

        synchronized (LOCK_BUTTON) {

            // The check and the clear happen together under the lock, so a quick double tap or an
            // accept followed by a decline acts only once.
            if (!areButtonsEnabled) {
                LoggerKt.getActiveLogger().log("Fake Match, clicked accept button but buttons are not enabled", LogLevel.INFO);
                return;
            } else {
                areButtonsEnabled = false;
            }

            switchViewToConnectingState();

            final DialogFragment dialogFragment = getWeAreSorryDialog(mConfiguration, new DialogListener() {

                @Override
                public void onShown() {

                }

                @Override
                public void onButtonClicked() {
                    LoggerKt.getActiveLogger().log("Fake Match, clicked the not enough coin dialog's button, the user will be redirected to the coin purchase screens", LogLevel.INFO);

                    stopSearching();

                    startCoinsActivity();
                }

                @Override
                public void onClose() {
                    LoggerKt.getActiveLogger().log("Fake Match, closed the dialog, looking for a new call", LogLevel.INFO);

                    // Closing the dialog makes the host close the call through lookForACall.
                    resumeSearch(FakeMatchFragment.this);
                }

                @Override
                public void onDismiss() {

                }
            });

            // Any fragment already tagged "WSD" is removed in the same transaction, so a repeat
            // show replaces it rather than stacking.
            showDialog(getChildFragmentManager(), dialogFragment, "WSD");

            sendEventToServer(VideoChatServerEvent.FAKE_CARD_ACCEPT_CLICKED, null);
        }
    }

    public void onDeclineCallButtonClicked() {
        LoggerKt.getActiveLogger().log("Fake Match, clicked decline button", LogLevel.INFO);

        synchronized (LOCK_BUTTON) {

            if (!areButtonsEnabled) {
                LoggerKt.getActiveLogger().log("Fake Match, clicked decline button but buttons are not enabled", LogLevel.INFO);
                return;
            } else {
                areButtonsEnabled = false;
            }

            // Sent before the state transition, so the current_state field carries the state from
            // before the decline.
            sendEventToServer(VideoChatServerEvent.FAKE_CARD_NEXT_CLICKED, null);

            final VideoChatStateManager.VideoChatStateTransition stateTransition = VideoChatStateManager.getInstance().onEvent(VideoChatEvent.OWN_CHOICE_DECLINED);
            // Only a successful transition that ends in READY continues; otherwise the buttons
            // stay disabled and nothing closes the call.
            if (stateTransition.isSuccess() && stateTransition.getAfterState() == VideoChatState.READY) {

                final Animation skipAnimation = getSkipAnimation();
                final View skipAnimationView = getSkipAnimationView();

                if (skipAnimation == null || skipAnimationView == null) {
                    lookForACall();
                    return;
                }

                // Tracked by the base class, so onDetach drops this post if it has not run yet;
                // the main looper keeps the animation on the UI thread.
                final Handler handler = requestLifecycleSafeHandler(Looper.getMainLooper());
                handler.post(() -> {
                    skipAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The call is closed only when the skip animation ends.
                            resumeSearch(FakeMatchFragment.this);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    skipAnimationView.startAnimation(skipAnimation);
                });
            }
        }
    }

    /**
     * Sets KeyListener for back button press: stops the search and looks for a new call.
     */
    private void setBackButtonClickListener(View view) {
        // The view must be focusable and focused to receive key events at all.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_UP is handled, so one press acts once; the matching ACTION_DOWN falls
            // through and returns false.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                View fragmentView = getView();
                FragmentActivity activity = getActivity();

                if (fragmentView != null && activity != null) {
                    synchronized (LOCK_BUTTON) {
                        if (areButtonsEnabled) {
                            areButtonsEnabled = false;
                            // Unlike decline, back sends no server event and makes no state
                            // transition; it only stops searching and closes the call.
                            VideoChatCallManager.Companion.getInstance().stopSearching(null);

                            lookForACall();
                        }
                    }
                    // Once the fragment has a view and an activity, back is consumed even when the
                    // buttons are already disabled, so it never reaches the activity.
                    return true;
                }
            }
            return false;
        });
    }

    private void sendEventToServer(VideoChatServerEvent event, HashMap<String, String> params) {
        final HashMap<String, String> fieldsToSend = new HashMap<>();
        // Added first, so a "current_state" key in params overwrites it.
        fieldsToSend.put("current_state", VideoChatStateManager.getInstance().getmCurrentState().getLabel());
        if (params != null) {
            fieldsToSend.putAll(params);
        }

        String userId = null;
        String channel = null;
        if (mVideoChatCallInfo != null) {
            userId = mVideoChatCallInfo.getUserId();
            channel = mVideoChatCallInfo.getVideoChannel();
        }

        matchListener.sendServerEvent(event, userId, channel, null, fieldsToSend);
    }

    /**
     * Static entry used from the anonymous listeners, which hold FakeMatchFragment.this.
     */
    public static void resumeSearch(FakeMatchFragment fragment) {
        fragment.lookForACall();
    }

    private void lookForACall() {
        LoggerKt.getActiveLogger().log("Fake Match, looking for new matches", LogLevel.INFO);

        // Finding the next match is left entirely to the host's callClosed.
        matchListener.callClosed();
    }
}
