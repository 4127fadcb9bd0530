/*
 * Runs the waiting screen of a one-to-one video call for either the caller or the callee, using
 * Agora RTM messages to agree on the call before the conversation starts. Arguments are read first
 * and build the view model, then view creation picks the loading, caller or callee UI and starts
 * the wait countdown, and the first resume installs RTM callbacks and logs in. The callee sends
 * join_direct_call and the caller answers join_direct_call_ack; accepting then sends
 * accept_direct_call and the caller answers accept_direct_call_ack, after which both sides call
 * startConversation. Each step must first pass a transition in the shared
 * VideoChatDirectCallStateManager singleton. Ack, loading and countdown timeouts, or a decline
 * from either side, end the screen through endCall and finishActivity.
 */
package tr.com.pelmelin.videochat.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import tr.com.pelmelin.videochat.VideoChatConfigProviderSingleton;
import tr.com.pelmelin.videochat.VideoChatConfigurationManager;
import tr.com.pelmelin.videochat.VideoChatDirectCallStateManager;
import tr.com.pelmelin.videochat.VideoChatListener;
import tr.com.pelmelin.videochat.VideoChatMessage;
import tr.com.pelmelin.videochat.VideoChatStateManager;
import tr.com.pelmelin.videochat.dialogs.listeners.DirectCallDialogListener;
import tr.com.pelmelin.videochat.enumerations.DirectCallHangupType;
import tr.com.pelmelin.videochat.enumerations.VideoChatDirectCallStarter;
import tr.com.pelmelin.videochat.enumerations.VideoChatDirectCallState;
import tr.com.pelmelin.videochat.enumerations.VideoChatEvent;
import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent;
import tr.com.pelmelin.videochat.enumerations.VideoChatState;
import tr.com.pelmelin.videochat.pojos.VideoChatCallConfiguration;
import tr.com.pelmelin.videochat.pojos.VideoChatCallInfo;
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCalleeInfo;
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCallerInfo;
import tr.com.pelmelin.videochat.viewmodels.CallWaitingViewModel;

/**
 * Subclasses supply the views, dialogs and navigation through the abstract methods. The host
 * context must implement VideoChatListener, and one of the initializeFragment overloads must set
 * the arguments before the fragment is created.
 */
public abstract class DirectCallWaitingFragment extends LifecycleSafeFragment {
    /**
     * The argument keys are written by initializeFragment and read in onExtractArguments.
     * KEY_IS_CALL_FINISHED and KEY_IS_INITIALIZED are keys in the saved instance state.
     */
    public static final String KEY_ARG_RTM_CHANNEL_CODE = "rtmChannelCode";
    public static final String KEY_IS_ACCEPTED_EXTERNALLY = "isAcceptedExternally";
    public static final String KEY_ARG_IS_CALLER = "is_caller";
    public static final String KEY_ARG_INFO = "callerInfo";
    public static final String KEY_IS_CALL_FINISHED = "isCallFinished";
    public static final String KEY_IS_INITIALIZED = "isInitialized";
    /**
     * Time allowed after sending a join or accept message before the ACK_TIMEOUT event is tried.
     */
    private static final int ACK_TIMEOUT_MS = 5000;
    /**
     * Callee-only guard: if the join ack has not stopped it within 10 seconds, the state is logged
     * and the screen exits.
     */
    private static final int LOADING_TIMEOUT_MS = 10000;
    /**
     * Held by both button handlers so that once one tap has been handled, later taps on either
     * button are ignored while areButtonsEnabled stays false.
     */
    private final Object buttonsMutex = new Object();
    protected VideoChatDirectCallStarter directCallStarter;
    protected CallWaitingViewModel viewModel;
    /**
     * True while a loading state is shown. The key listener then consumes back key-up events.
     */
    private boolean blockUI;
    private VideoChatListener matchListener;
    private CountDownTimer callWaitTimeoutCountdownTimer;
    /**
     * Set by endCall, by a successful remote decline, or by an accept that arrives while the
     * screen is hidden. It makes a later endCall skip its messages, and it makes onResume close
     * the screen.
     */
    private boolean isCallFinished = false;
    /**
     * Keeps the countdown's onFinish and showOnFinishDialog from opening a dialog while another
     * one is on screen.
     */
    private boolean dialogVisible;
    /**
     * True between onResume and onPause. It decides whether an incoming accept starts the
     * conversation at once or only marks the call finished.
     */
    private boolean isActivityVisible;
    /**
     * Wait duration in milliseconds, derived from the view model's seconds value.
     */
    private int mCallWaitDuration;
    private String mRtmChannelCode;
    private VideoChatDirectCalleeInfo calleeInfo;
    private VideoChatCallConfiguration mVideoChatCallConfiguration;
    private VideoChatCallInfo mVideoChatCallInfo;
    /**
     * Main-looper handler holding the pending ack timeout. It is nulled when the timeout is
     * stopped.
     */
    private Handler ackTimeoutHandler;
    private boolean isAcceptedExternally;
    private boolean areButtonsEnabled = true;
    private Handler loadingTimeoutHandler;
    private Runnable loadingTimeoutRunnable;
    /**
     * Becomes true once a join (for the caller) or a join ack (for the callee) carries this
     * screen's channel code. After that, every message with a different code is reported and
     * dropped.
     */
    private boolean mShouldUseRtmChannelCode;
    /**
     * Restored from saved state so that RTM callbacks and login happen only on the first resume,
     * even across recreation.
     */
    private boolean isInitialized = false;

    /*----------------------------OVERRIDES----------------------------*/

    @Override
    public boolean onBackPressed() {
        // Sends the decline and the reject or cancel event first, then tears down timeouts and
        // asks the listener to exit.
        endCall();
        finishActivity();
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement VideoChatListener fails this cast with
        // ClassCastException.
        matchListener = (VideoChatListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only these two flags survive recreation. Everything else is rebuilt from the arguments.
        if (savedInstanceState != null) {
            isCallFinished = savedInstanceState.getBoolean(KEY_IS_CALL_FINISHED);
            isInitialized = savedInstanceState.getBoolean(KEY_IS_INITIALIZED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityVisible = true;
        // Covers an accept that arrived while the screen was paused: coming back closes it.
        if (isCallFinished) {
            finishActivity();
        } else {
            // Fake calls never touch RTM. For real calls, the callbacks are installed before login
            // so the login result listener receives the outcome.
            if (!isInitialized && !viewModel.isFakeCall()) {
                setAgoraCallbacks();
                try {
                    VideoChatConfigurationManager.getInstance().getRtmHelper().login(viewModel.getSignalingUsername(), viewModel.getSignalingToken(), null);
                } catch (Exception e) {
                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
                }
            }
        }
        // Set even for fake or finished calls, so login is attempted on the first resume at most.
        isInitialized = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityVisible = false;
    }

    @CallSuper
    @Override
    public void onExtractArguments(@Nullable Bundle savedInstanceState) {
        super.onExtractArguments(savedInstanceState);
        if (getArguments() != null) {
            // The state manager gets OPENED_ACTIVITY and FETCHING for both roles, then
            // NO_MATCH_FOUND for a caller or MATCH_FOUND for a callee.
            VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.OPENED_ACTIVITY);
            VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.FETCHING);
            // The key is named is_caller but stores the VideoChatDirectCallStarter enum, which
            // selects the branch below.
            directCallStarter = (VideoChatDirectCallStarter) getArguments().getSerializable(KEY_ARG_IS_CALLER);

            if (directCallStarter == VideoChatDirectCallStarter.CALLER) {
                VideoChatDirectCallerInfo callerInfo = getArguments().getParcelable(KEY_ARG_INFO);
                VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.NO_MATCH_FOUND);
                // viewModel and the channel code are set only when the info parcel is present.
                if (callerInfo != null) {
                    viewModel = new CallWaitingViewModel(callerInfo);
                    mRtmChannelCode = callerInfo.getRtmChannelCode();
                }
            } else if (directCallStarter == VideoChatDirectCallStarter.CALLEE) {
                // Defaults to false when the caller of initializeFragment did not set it.
                isAcceptedExternally = getArguments().getBoolean(KEY_IS_ACCEPTED_EXTERNALLY, false);
                calleeInfo = getArguments().getParcelable(KEY_ARG_INFO);
                VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.MATCH_FOUND);
                if (calleeInfo != null) {
                    viewModel = new CallWaitingViewModel(calleeInfo);
                    mRtmChannelCode = calleeInfo.getRtmChannelCode();
                }
                // The loading timeout is armed here only for the callee, before any view exists.
                setLoadingTimeout();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_IS_CALL_FINISHED, isCallFinished);
        outState.putBoolean(KEY_IS_INITIALIZED, isInitialized);
        super.onSaveInstanceState(outState);
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBackButtonClickListener(view);
        // Starts the countdown for both roles. A later call from the join-ack handler is a no-op
        // while this timer still exists.
        setCallWaitTimeout();
        if (directCallStarter == VideoChatDirectCallStarter.CALLER) {
            switchToCallerState();
        } else {
            // An externally accepted call shows the auto-accept loading view. The accept itself
            // runs later, when the join ack arrives.
            if (isAutoAccept()) {
                switchToAutoAcceptLoadingState();
            } else {
                switchToLoadingState();

                // A fake call has no RTM exchange, so the callee UI appears after a fixed 2000 ms
                // delay instead of after a join ack.
                if (viewModel.isFakeCall()) {
                    new Handler(Looper.getMainLooper()).postDelayed(this::switchToCalleeState, 2000);
                }
            }
        }
    }

    /*----------------------------METHODS----------------------------*/

    public abstract void onTimerStartedWithValue(int time);

    /**
     * Receives whole seconds, truncated from the tick's milliseconds.
     */
    public abstract void onRemainingTimeUpdated(long remainingSeconds);

    /**
     * Called only when a running countdown is cancelled, not when it finishes on its own.
     */
    public abstract void onTimerStopped();

    /**
     * Ends the call, then shows either the missed-chance dialog (when the view model has its
     * data), the hang-up dialog, or exits directly.
     */
    public void onDeclineCallButtonClicked() {
        synchronized (buttonsMutex) {
            if (!areButtonsEnabled) {
                return;
            }
            areButtonsEnabled = false;
            // The call is ended before any dialog, so the other side is told at once whatever the
            // user does next.
            endCall();
            if (viewModel.getLostYourChanceDialogData() != null) {
                // Set before showing the dialog so a countdown finishing meanwhile does not open a
                // second one.
                dialogVisible = true;
                matchListener.stopCallSound();
                showDialog(getMissedYourChanceDialog(DirectCallHangupType.SELF_DECLINED, viewModel, new DirectCallDialogListener() {
                    @Override
                    public void onShown() {

                    }

                    @Override
                    public void onClose() {
                        // Closing or dismissing this dialog only clears the flag and leaves the
                        // screen open. Only its button reports the event and exits.
                        dialogVisible = false;
                    }

                    @Override
                    public void onDismiss() {
                        dialogVisible = false;
                    }

                    @Override
                    public void onButtonClicked() {
                        dialogVisible = false;
                        sendEventToServer(VideoChatServerEvent.MISSED_YOUR_CHANCE_TO_EARN_POINT, null);
                        finishActivity();
                    }

                    @Override
                    public void onNavigateToOnlineUsersClicked() {
                    }

                    @Override
                    public void onNavigateToCoinsClicked() {
                    }

                    @Override
                    public void onNavigateToRandomCallClicked() {
                    }
                }));
            } else {
                // Without missed-chance data, the view model decides between the hang-up dialog
                // and an immediate exit.
                if (viewModel.isHangUpDialogShownOnUserClose()) {
                    showOnFinishDialog(DirectCallHangupType.SELF_DECLINED);
                } else {
                    finishActivity();
                }
            }
        }
    }

    /**
     * Fake calls lead to a purchase bottom sheet or the coins screen. Real calls either divert on
     * the callee's showDialogOnAcceptCall value or send accept_direct_call.
     */
    public void onAcceptCallButtonClicked() {
        synchronized (buttonsMutex) {
            if (!areButtonsEnabled) {
                return;
            }
            areButtonsEnabled = false;
            if (viewModel.isFakeCall()) {
                boolean bottomsheetEnabled = VideoChatConfigProviderSingleton.getInstance().getConfig().isFakeCallPurchaseBottomSheetEnabled();
                if (bottomsheetEnabled) {
                    if (getActivity() != null) {
                        // The screen stays open under the bottom sheet, so the buttons are
                        // re-enabled for another tap.
                        areButtonsEnabled = true;
                        navigateToFakePurchaseBottomsheet();
                    } else {
                        endCall();
                        finishActivity();
                    }
                } else {
                    endCall();
                    finishActivity();
                    if (getContext() != null) {
                        navigateToCoinsActivity();
                    }
                }
            } else {
                // "coin" ends the call and opens the coins screen, "videoVip" only ends the call,
                // and any other value proceeds to the real accept.
                if (calleeInfo.getShowDialogOnAcceptCall().equals("coin")) {
                    endCall();
                    finishActivity();

                    if (getContext() != null) {
                        navigateToCoinsActivity();
                    }

                } else if (calleeInfo.getShowDialogOnAcceptCall().equals("videoVip")) {
                    endCall();
                    finishActivity();
                } else {
                    // If the state manager refuses DIRECT_CALL_SENT_ACCEPTED, nothing is sent and
                    // the buttons stay disabled.
                    VideoChatDirectCallStateManager.VideoChatDirectCallStateTransition eventType = VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.DIRECT_CALL_SENT_ACCEPTED);
                    if (eventType.isSuccess()) {
                        String ackMessage = VideoChatMessage.createVideoChatMessage("accept_direct_call", "", mRtmChannelCode);
                        try {
                            VideoChatConfigurationManager.getInstance().getRtmHelper().sendMessage(viewModel.getMatchSignalingUsername(), ackMessage, null);
                        } catch (Exception e) {
                            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
                        }
                        // Armed even when sending threw, so a missing accept ack still ends the
                        // screen after 5 seconds.
                        setAckTimeout();
                    }
                }
            }
        }
    }

    /**
     * Caller variant. It must run before the fragment is created because it replaces the arguments
     * bundle.
     */
    public void initializeFragment(VideoChatDirectCallStarter directCallStarter, VideoChatDirectCallerInfo info, String rtmChannelCode) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_ARG_IS_CALLER, directCallStarter);
        args.putParcelable(KEY_ARG_INFO, info);
        args.putString(KEY_ARG_RTM_CHANNEL_CODE, rtmChannelCode);
        setArguments(args);
    }

    /**
     * Callee variant, which also records whether the call was already accepted outside this
     * screen.
     */
    public void initializeFragment(VideoChatDirectCallStarter directCallStarter, VideoChatDirectCalleeInfo info, String rtmChannelCode, boolean isAcceptedExternally) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_ARG_IS_CALLER, directCallStarter);
        args.putParcelable(KEY_ARG_INFO, info);
        args.putString(KEY_ARG_RTM_CHANNEL_CODE, rtmChannelCode);
        args.putBoolean(KEY_IS_ACCEPTED_EXTERNALLY, isAcceptedExternally);
        setArguments(args);
    }

    public abstract void navigateToFakePurchaseBottomsheet();

    public abstract DialogFragment getOnFinishDialog(DirectCallHangupType hangupType, CallWaitingViewModel viewModel, DirectCallDialogListener listener);

    public abstract DialogFragment getMissedYourChanceDialog(DirectCallHangupType hangupType, CallWaitingViewModel viewModel, DirectCallDialogListener listener);

    public abstract void navigateToCoinsActivity();

    public abstract void navigateToOnlineUsers();

    public abstract void navigateToRandomCall();

    /**
     * No-op by default, unlike the other view switches, which subclasses must implement.
     */
    public void switchViewToAutoAcceptLoadingState() {

    }

    public abstract void switchViewToLoadingState();

    public abstract void switchViewToCallerState();

    public abstract void switchViewToCalleeState();

    /**
     * Keeps the parsed call info for startConversation and stores the matched username, which then
     * filters incoming messages and addresses every send.
     */
    private void setVideoCallData(JSONObject obj) {
        VideoChatCallInfo videoCall = VideoChatCallInfo.getCallInfo(obj);
        mVideoChatCallInfo = videoCall;
        viewModel.setMatchSignalingUsername(videoCall.getMatchedSignalingUsername());
    }

    private void setVideoCallConfiguration(JSONObject obj) {
        mVideoChatCallConfiguration = VideoChatCallConfiguration.getConfiguration(obj);
    }

    /**
     * Only one countdown exists at a time. For example, a wait duration of 30 gives 30000 ms,
     * onTimerStartedWithValue(30000) and a tick every 1000 ms. With 0 or less, the subclass is
     * still told the value but no timer runs.
     */
    private void setCallWaitTimeout() {
        if (callWaitTimeoutCountdownTimer != null) {
            return;
        }

        mCallWaitDuration = viewModel.getWaitDuration() * 1000;
        onTimerStartedWithValue(mCallWaitDuration);
        if (mCallWaitDuration > 0) {
            callWaitTimeoutCountdownTimer = new CountDownTimer(mCallWaitDuration, 1000) {
                @Override
                public void onTick(long l) {
                    // For example, a tick at 29400 ms reports 29.
                    long intSec = TimeUnit.MILLISECONDS.toSeconds(l);
                    onRemainingTimeUpdated(intSec);
                    mCallWaitDuration--;
                }

                @Override
                public void onFinish() {
                    // On expiry, the timeout is reported and the timed-out dialog is shown only
                    // when no dialog is visible. Otherwise nothing happens.
                    if (!dialogVisible) {
                        sendEventToServer(VideoChatServerEvent.CANCEL_DIRECT_CALL_TIMEOUT, new HashMap<>());
                        showOnFinishDialog(DirectCallHangupType.TIMED_OUT);
                    }
                }
            };
            callWaitTimeoutCountdownTimer.start();
        }
    }

    private void stopCallWaitTimeout() {
        if (callWaitTimeoutCountdownTimer == null) {
            return;
        }

        // The field is nulled so a later setCallWaitTimeout can start a new timer.
        callWaitTimeoutCountdownTimer.cancel();
        callWaitTimeoutCountdownTimer = null;
        onTimerStopped();
    }

    /**
     * The callbacks are cleared on every call so no further RTM message reaches this screen. The
     * decline and server events are sent only once, guarded by isCallFinished.
     */
    private void endCall() {
        try {
            VideoChatConfigurationManager.getInstance().getRtmHelper().clearDefaultCallbacks();
        } catch (Exception exception) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(exception);
        }

        if (isCallFinished) {
            return;
        }
        isCallFinished = true;
        sendDeclineMessage();
        // Any starter other than CALLER, including null, takes the reject path.
        if (directCallStarter != VideoChatDirectCallStarter.CALLER) {
            rejectCall();
        } else {
            cancelCall();
        }
    }

    /**
     * Clears callbacks and timeouts, then prefers the listener's onExit and finishes the activity
     * only when no listener is attached.
     */
    private void finishActivity() {
        clearEverythingAndGoToReadyState();
        if (matchListener != null) {
            matchListener.onExit();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void switchToCallerState() {
        switchViewToCallerState();
    }

    private void switchToCalleeState() {
        blockUI = false;
        switchViewToCalleeState();
    }

    private void switchToLoadingState() {
        blockUI = true;
        switchViewToLoadingState();
    }

    private void switchToAutoAcceptLoadingState() {
        blockUI = true;
        switchViewToAutoAcceptLoadingState();
    }

    private void setBackButtonClickListener(View view) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Consumes back key-up only while blockUI is true, so back does nothing during the loading
        // states.
        view.setOnKeyListener((v, keyCode, event) -> blockUI && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP);
    }

    private void rejectCall() {
        HashMap<String, String> params = new HashMap<>();
        params.put("other_id", String.valueOf(viewModel.getUserId()));
        sendEventToServer(VideoChatServerEvent.REJECT_DIRECT_CALL, params);
        // rejectCall clears the timeouts directly, while cancelCall posts the clearing to the UI
        // thread and skips it when detached.
        clearTimeouts();
    }

    private void cancelCall() {
        HashMap<String, String> params = new HashMap<>();
        params.put("other_id", String.valueOf(viewModel.getUserId()));
        sendEventToServer(VideoChatServerEvent.CANCEL_DIRECT_CALL, params);
        if (getActivity() != null) {
            // With no activity attached, the timeouts are not cleared here. finishActivity still
            // clears them.
            getActivity().runOnUiThread(this::clearTimeouts);
        }
    }

    private void prepareVideo(JSONObject videoCallData) {
        setVideoCallData(videoCallData);

        // The configuration is replaced only when the body has a non-null "config" object.
        // Otherwise any earlier value stays.
        if (!videoCallData.isNull("config")) {
            setVideoCallConfiguration(videoCallData.optJSONObject("config"));
        }
    }

    private void clearTimeouts() {
        stopCallWaitTimeout();
        stopAckTimeout();
        stopLoadingTimeout();
    }

    private void clearEverythingAndGoToReadyState() {
        try {
            // Repeats endCall's callback clearing so that finishActivity alone also detaches this
            // screen from RTM.
            VideoChatConfigurationManager.getInstance().getRtmHelper().clearDefaultCallbacks();
        } catch (Exception exception) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(exception);
        }
        clearTimeouts();
    }

    /**
     * Each call makes a new handler and stores it in ackTimeoutHandler, which stopAckTimeout
     * clears.
     */
    private void setAckTimeout() {
        Handler handler = ackTimeoutHandler = new Handler(Looper.getMainLooper());
        Runnable runnable = () -> {
            if (getActivity() == null) {
                return;
            }
            VideoChatDirectCallState currentState = VideoChatDirectCallStateManager.getInstance().getmCurrentState();
            // The timeout acts only if the state is still waiting for a join or accept ack. Once
            // an ack has moved the state on, it does nothing.
            if (currentState == VideoChatDirectCallState.WAITING_FOR_CALLER_JOIN_ACK || currentState == VideoChatDirectCallState.WAITING_FOR_CALLER_ACCEPT_ACK) {
                VideoChatDirectCallStateManager.VideoChatDirectCallStateTransition event = VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.ACK_TIMEOUT);
                if (event.isSuccess()) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("other_id", String.valueOf(viewModel.getUserId()));
                    sendEventToServer(VideoChatServerEvent.INVITATION_TIMED_OUT, params);
                    finishActivity();
                }
            }
        };
        handler.postDelayed(runnable, ACK_TIMEOUT_MS);
    }

    private void stopAckTimeout() {
        if (ackTimeoutHandler != null) {
            ackTimeoutHandler.removeCallbacksAndMessages(null);
            ackTimeoutHandler = null;
        }
    }

    /**
     * The runnable logs the current state and exits without sending any decline.
     */
    private void setLoadingTimeout() {
        loadingTimeoutHandler = requestLifecycleSafeHandler(Looper.getMainLooper());
        loadingTimeoutRunnable = () -> {
            VideoChatDirectCallState currentState = VideoChatDirectCallStateManager.getInstance().getmCurrentState();
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(new Exception("Ack timeout did not run properly on direct call, current state is: " + currentState));
            finishActivity();
        };

        // Posted only when the fake-call purchase bottom sheet flag in the config is disabled.
        boolean isFakeCall = VideoChatConfigProviderSingleton.getInstance().getConfig().isFakeCallPurchaseBottomSheetEnabled();
        if (!isFakeCall) {
            loadingTimeoutHandler.postDelayed(loadingTimeoutRunnable, LOADING_TIMEOUT_MS);
        }
    }

    private void stopLoadingTimeout() {
        if (loadingTimeoutHandler != null) {
            // Removes only this runnable. The handler reference is kept.
            loadingTimeoutHandler.removeCallbacks(loadingTimeoutRunnable);
        }
    }

    private void showOnFinishDialog(DirectCallHangupType hangupType) {
        try {
            // The call sound is stopped even when no dialog ends up shown.
            matchListener.stopCallSound();
            if (!dialogVisible) {
                DirectCallDialogListener listener = getDialogListener();
                DialogFragment dialog = getOnFinishDialog(hangupType, viewModel, listener);
                // If the fragment is no longer added, there is nowhere to show the dialog, so the
                // screen exits instead.
                if (isAdded()) {
                    showDialog(getChildFragmentManager(), dialog, "CallFeedbackDialog");
                    dialogVisible = true;
                } else {
                    finishActivity();
                }
            }
        } catch (Exception exception) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(exception);
        }
    }

    /**
     * Returns the externally-accepted flag read from the callee arguments.
     */
    public boolean isAutoAccept() {
        return isAcceptedExternally;
    }

    @NonNull
    private DirectCallDialogListener getDialogListener() {
        return new DirectCallDialogListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onClose() {
                dialogVisible = false;
                finishActivity();
            }

            @Override
            public void onDismiss() {
                dialogVisible = false;
            }

            @Override
            public void onButtonClicked() {

            }

            @Override
            public void onNavigateToOnlineUsersClicked() {
                navigateToOnlineUsers();
                finishActivity();
            }

            @Override
            public void onNavigateToCoinsClicked() {
                navigateToCoinsActivity();
                finishActivity();
            }

            @Override
            public void onNavigateToRandomCallClicked() {
                navigateToRandomCall();
                finishActivity();
            }
        };
    }

    /*----------------------------RTM----------------------------*/

    private void setAgoraCallbacks() {
        // Drops callbacks left by earlier screens, then installs login, message, send-failure and
        // disconnect listeners. An exception partway through is logged and leaves the remaining
        // listeners unset.
        try {
            VideoChatConfigurationManager.getInstance().getRtmHelper().clearDefaultCallbacks();
            VideoChatConfigurationManager.getInstance().getRtmHelper().setDefaultLoginResultListener(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {
                    // Only the callee acts on login. The caller waits for the callee's join
                    // message.
                    if (directCallStarter == VideoChatDirectCallStarter.CALLEE) {
                        VideoChatDirectCallStateManager.VideoChatDirectCallStateTransition event = VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.DIRECT_CALL_SENT_JOINED);
                        if (event.isSuccess()) {
                            // The callee's own call info and configuration come from its
                            // arguments, not from a message.
                            mVideoChatCallInfo = calleeInfo.getCallInfoMe();
                            mVideoChatCallConfiguration = calleeInfo.getCallConfiguration();
                            // After the view model's invitation delay, the callee sends the
                            // match's call info as the join body. The caller parses that body in
                            // prepareVideo.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                String joinMessage = VideoChatMessage.createVideoChatMessage("join_direct_call", calleeInfo.getCallInfoMatch(), mRtmChannelCode);
                                // An empty join message is neither sent nor followed by an ack
                                // timeout.
                                if (!TextUtils.isEmpty(joinMessage) && joinMessage != null) {
                                    try {
                                        VideoChatConfigurationManager.getInstance().getRtmHelper().sendMessage(viewModel.getMatchSignalingUsername(), joinMessage, null);
                                    } catch (Exception e) {
                                        VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
                                    }
                                    setAckTimeout();
                                }
                            }, viewModel.getCallInvitationDelayMS());
                        } else {
                            finishActivity();
                        }
                    }
                }

                @Override
                public void onFailure(ErrorInfo exception) {
                    // Error code 8 returns without changing state, reporting or exiting.
                    if (exception.getErrorCode() == 8) {
                        return;
                    }

                    HashMap<String, String> params = new HashMap<>();
                    params.put("ecode", String.valueOf(exception.getErrorCode()));
                    params.put("edescription", exception.getErrorDescription());
                    params.put("type", "login");
                    // Any other login failure moves the state to ON_ERROR, reports the error with
                    // the login type, and exits on the UI thread.
                    VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.ON_ERROR);
                    sendEventToServer(VideoChatServerEvent.AGORA_ERROR, params);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(DirectCallWaitingFragment.this::finishActivity);
                    }
                }
            });

            VideoChatConfigurationManager.getInstance().getRtmHelper().setDefaultMessageReceivedListener((rtmMessage, s) -> {
                try {
                    // While no match username is known, any sender passes. Once one is set,
                    // messages from anyone else are ignored.
                    if (!TextUtils.isEmpty(viewModel.getMatchSignalingUsername()) && !s.equals(viewModel.getMatchSignalingUsername())) {
                        return null;
                    }
                    // The text is parsed with the signaling token. A null result, meaning it could
                    // not be read, is dropped.
                    VideoChatMessage videoChatMessage = VideoChatMessage.getVideoChatMessage(rtmMessage.getText(), viewModel.getSignalingToken());

                    if (videoChatMessage == null) {
                        return null;
                    }

                    // && binds tighter than ||, so this pins the channel code for the caller on
                    // join and for the callee on join ack, and only when the code equals this
                    // screen's.
                    if (directCallStarter == VideoChatDirectCallStarter.CALLER && videoChatMessage.getType().equals("join_direct_call") ||
                            directCallStarter == VideoChatDirectCallStarter.CALLEE && videoChatMessage.getType().equals("join_direct_call_ack")) {
                        if (!TextUtils.isEmpty(videoChatMessage.getRtmChannelCode()) && videoChatMessage.getRtmChannelCode().equals(mRtmChannelCode)) {
                            mShouldUseRtmChannelCode = true;
                        }
                    }

                    // For example, with this screen's code "A" pinned, a message carrying "B"
                    // sends RTM_CHANNEL_CODE_CHECK_FAILED with otherRtmChannelCode "B" and is not
                    // handled.
                    if (mShouldUseRtmChannelCode && !videoChatMessage.getRtmChannelCode().equals(mRtmChannelCode)) {
                        HashMap<String, String> queryParams = new HashMap<>();
                        queryParams.put("otherRtmChannelCode", videoChatMessage.getRtmChannelCode());
                        queryParams.put("type", videoChatMessage.getType());
                        queryParams.put("message", videoChatMessage.getBody());
                        sendEventToServer(VideoChatServerEvent.RTM_CHANNEL_CODE_CHECK_FAILED, queryParams);
                        return null;
                    }

                    switch (videoChatMessage.getType()) {
                        case "join_direct_call":
                            // The caller accepts the join only if the state allows
                            // DIRECT_CALLEE_JOINED. Otherwise it ends the call and exits.
                            VideoChatDirectCallStateManager.VideoChatDirectCallStateTransition event = VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.DIRECT_CALLEE_JOINED);
                            if (event.isSuccess()) {
                                JSONObject videoCallData = new JSONObject(videoChatMessage.getBody());
                                // This sets the match username before the ack, so the ack goes to
                                // the sender of the join.
                                prepareVideo(videoCallData);
                                String ackMessage = VideoChatMessage.createVideoChatMessage("join_direct_call_ack", "", mRtmChannelCode);
                                if (!TextUtils.isEmpty(ackMessage)) {
                                    VideoChatConfigurationManager.getInstance().getRtmHelper().sendMessage(viewModel.getMatchSignalingUsername(), ackMessage, null);
                                }
                            } else {
                                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(new Exception("INVALID STATE WHILE HANDLING JOIN_DIRECT_CALL"));
                                endCall();
                                finishActivity();
                            }
                            break;
                        case "join_direct_call_ack":
                            // Stopped before the transition, so even a refused ack cancels the
                            // pending ack timeout.
                            stopAckTimeout();
                            VideoChatDirectCallStateManager.VideoChatDirectCallStateTransition mTransition = VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.DIRECT_CALL_GOT_JOIN_ACK);
                            if (mTransition.isSuccess()) {
                                Activity activity = getActivity();
                                // Captured before posting. If the view is gone when the runnable
                                // runs, nothing is switched.
                                View fragmentView = DirectCallWaitingFragment.this.getView();
                                if (activity != null) {
                                    activity.runOnUiThread(() -> {
                                        if (fragmentView != null) {
                                            stopLoadingTimeout();
                                            // A callee who accepted externally goes straight
                                            // through onAcceptCallButtonClicked, including its
                                            // button guard. Otherwise the accept UI appears and
                                            // the countdown starts if none is running.
                                            if (!isAcceptedExternally) {
                                                switchToCalleeState();
                                                setCallWaitTimeout();
                                            } else {
                                                onAcceptCallButtonClicked();
                                            }
                                        }
                                    });
                                } else {
                                    // With no activity attached, the UI cannot be switched, so the
                                    // transition labels are logged and the screen exits.
                                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(new Exception("VideoChatEvent.DIRECT_CALL_GOT_JOIN_ACK fails before: " + mTransition.getBeforeState().getLabel() + " after: " + mTransition.getAfterState().getLabel()));
                                    finishActivity();
                                }
                            } else {
                                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(new Exception("INVALID STATE WHILE HANDLING JOIN_DIRECT_CALL_ACK"));
                                endCall();
                                finishActivity();
                            }
                            break;
                        case "accept_direct_call":
                            // Caller side: the callee accepted, so the caller reports it, sets the
                            // general state to NEED_BOTH_VIDEO_START and replies with the accept
                            // ack.
                            VideoChatDirectCallStateManager.VideoChatDirectCallStateTransition acceptEvent = VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.DIRECT_CALLEE_ACCEPTED);
                            if (acceptEvent.isSuccess()) {
                                sendEventToServer(VideoChatServerEvent.ACCEPT_DIRECT_CALL, null);
                                VideoChatStateManager.getInstance().setmCurrentState(VideoChatState.NEED_BOTH_VIDEO_START);
                                String ackMessage = VideoChatMessage.createVideoChatMessage("accept_direct_call_ack", "", mRtmChannelCode);
                                VideoChatConfigurationManager.getInstance().getRtmHelper().sendMessage(viewModel.getMatchSignalingUsername(), ackMessage, null);
                                getActivity().runOnUiThread(DirectCallWaitingFragment.this::stopCallWaitTimeout);
                                // While the screen is hidden, the conversation does not start. The
                                // call is marked finished so the next onResume closes the screen.
                                if (!isActivityVisible) {
                                    isCallFinished = true;
                                    return null;
                                }
                                // A non-numeric coin string throws here and is logged by the outer
                                // catch, so no conversation starts.
                                matchListener.startConversation(mVideoChatCallInfo, mVideoChatCallConfiguration, viewModel.getSignalingToken(), Integer.parseInt(viewModel.getUserCoins()), viewModel.getShowType(), viewModel.getUserPoints(), mRtmChannelCode, mShouldUseRtmChannelCode);
                            } else {
                                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(new Exception("INVALID STATE WHILE HANDLING ACCEPT_DIRECT_CALL"));
                                endCall();
                                finishActivity();
                            }
                            break;
                        case "accept_direct_call_ack":
                            // Callee side: the accept ack starts the conversation without checking
                            // visibility.
                            stopAckTimeout();
                            VideoChatDirectCallStateManager.VideoChatDirectCallStateTransition ackEvent = VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.DIRECT_CALL_GOT_ACCEPT_ACK);
                            if (ackEvent.isSuccess()) {
                                VideoChatStateManager.getInstance().setmCurrentState(VideoChatState.NEED_BOTH_VIDEO_START);
                                getActivity().runOnUiThread(DirectCallWaitingFragment.this::stopCallWaitTimeout);
                                matchListener.startConversation(mVideoChatCallInfo, mVideoChatCallConfiguration, viewModel.getSignalingToken(), Integer.parseInt(viewModel.getUserCoins()), viewModel.getShowType(), viewModel.getUserPoints(), mRtmChannelCode, mShouldUseRtmChannelCode);
                            } else {
                                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(new Exception("INVALID STATE WHILE HANDLING ACCEPT_DIRECT_CALL_ACK"));
                                endCall();
                                finishActivity();
                            }
                            break;
                        case "decline_direct_call":
                            // The timeouts are cleared first whatever the transition result. The
                            // caller maps the remote decline to DIRECT_CALLER_CANCELLED and the
                            // callee to DIRECT_CALLEE_REJECTED.
                            clearTimeouts();
                            boolean success;
                            if (directCallStarter == VideoChatDirectCallStarter.CALLER) {
                                success = VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.DIRECT_CALLER_CANCELLED).isSuccess();
                            } else {
                                success = VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.DIRECT_CALLEE_REJECTED).isSuccess();
                            }
                            if (success) {
                                // Marked finished before the dialog so that a later endCall from a
                                // dialog action sends no second decline.
                                isCallFinished = true;
                                showOnFinishDialog(DirectCallHangupType.OTHER_DECLINED);
                            } else {
                                finishActivity();
                            }
                            break;
                    }
                } catch (Throwable t) {
                    // Every error in handling, including JSON and number parsing, is logged here.
                    // The listener then returns null as on every other path.
                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(t);
                }
                return null;
            });
            VideoChatConfigurationManager.getInstance().getRtmHelper().setDefaultSendMessageListener(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }

                @Override
                public void onFailure(ErrorInfo exception) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("ecode", String.valueOf(exception.getErrorCode()));
                    params.put("edescription", exception.getErrorDescription());
                    params.put("type", "message-send");
                    // Error code 6 adds the match username to the report. Every send failure
                    // reports and closes the screen.
                    if (exception.getErrorCode() == 6) {
                        params.put("matchSignalingUsername", viewModel.getMatchSignalingUsername());
                    }
                    sendEventToServer(VideoChatServerEvent.AGORA_ERROR, params);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(DirectCallWaitingFragment.this::finishActivity);
                    }
                }
            });

            VideoChatConfigurationManager.getInstance().getRtmHelper().setDefaultDisconnectListener(() -> {
                // Losing the RTM connection always closes the waiting screen.
                finishActivity();
                return null;
            });
        } catch (Exception e) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
        }
    }

    private void sendDeclineMessage() {
        // Fake calls have no other party, so no decline is sent.
        if (viewModel.isFakeCall()) {
            return;
        }

        try {
            VideoChatConfigurationManager.getInstance().getRtmHelper().sendMessage(viewModel.getMatchSignalingUsername(), VideoChatMessage.createVideoChatMessage("decline_direct_call", "", mRtmChannelCode), null);
        } catch (Exception e) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
        }
    }

    private void sendEventToServer(@NonNull VideoChatServerEvent serverEvent, @Nullable HashMap<String, String> queryParams) {
        HashMap<String, String> params = new HashMap<>();
        // Every event carries the current state label. Extra parameters are added after it, so a
        // current_state key in them would replace it.
        params.put("current_state", VideoChatDirectCallStateManager.getInstance().getmCurrentState().getLabel());
        if (queryParams != null) {
            params.putAll(queryParams);
        }
        String otherId = String.valueOf(viewModel.getUserId());
        matchListener.sendServerEvent(serverEvent, otherId, null, mRtmChannelCode, params);
    }
}
