package tr.com.pelmelin.videochat.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;

import androidx.fragment.app.FragmentActivity;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.jni.PEER_MESSAGE_ERR_CODE;

import java.util.HashMap;

import tr.com.pelmelin.videochat.VideoChatConfigProvider;
import tr.com.pelmelin.videochat.VideoChatConfigProviderSingleton;
import tr.com.pelmelin.videochat.VideoChatConfigurationManager;
import tr.com.pelmelin.videochat.VideoChatDirectCallStateManager;
import tr.com.pelmelin.videochat.VideoChatListener;
import tr.com.pelmelin.videochat.VideoChatMessage;
import tr.com.pelmelin.videochat.VideoChatStateManager;
import tr.com.pelmelin.videochat.agora.AgoraRtmHelper;
import tr.com.pelmelin.videochat.enumerations.UnexpectedError;
import tr.com.pelmelin.videochat.enumerations.UnexpectedTrivialError;
import tr.com.pelmelin.videochat.enumerations.VideoChatEvent;
import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent;
import tr.com.pelmelin.videochat.enumerations.VideoChatState;
import tr.com.pelmelin.videochat.helpers.VideoChatCallManager;
import tr.com.pelmelin.videochat.logger.LogLevel;
import tr.com.pelmelin.videochat.logger.Logger;
import tr.com.pelmelin.videochat.logger.LoggerKt;
import tr.com.pelmelin.videochat.pojos.VideoChatCallConfiguration;
import tr.com.pelmelin.videochat.pojos.VideoChatCallInfo;

/**
 * Abstract match dialog shown after a pairing, before the video call starts. Subclasses supply the
 * match, connecting and error UI and the skip animation. Accept, decline and the back key are
 * one-shot. They share LOCK_BUTTON, and areButtonsEnabled is never set back to true in this class.
 */
public abstract class MatchFragment extends LifecycleSafeFragment {

    public static String KEY_ARG_CALL_INFO = "callInfo";
    public static String KEY_ARG_CALL_CONFIGURATION = "callConfiguration";
    public static String KEY_ARG_RTM_CHANNEL_CODE = "rtmChannelCode";
    public static String KEY_ARG_SHOULD_USE_RTM_CHANNEL_CODE = "shouldUseRtmChannelCode";
    private final Object LOCK_BUTTON = new Object();
    protected VideoChatConfigProvider configProvider;
    protected VideoChatCallInfo mVideoChatCallInfo;
    private int showDialogTimeoutMs;
    private VideoChatCallConfiguration mVideoChatCallConfiguration;
    private VideoChatListener matchListener;
    private Handler callHandler;
    private String mRtmChannelCode;
    private boolean mShouldUseRtmChannelCode;
    private Handler dialogTimeoutHandler;
    private boolean areButtonsEnabled = true;
    /**
     * Volatile because messageReceivedListener and onExitCallButtonClicked read and write it
     * without holding LOCK_BUTTON. Once true, a later decline from either side is ignored.
     */
    private volatile boolean isAlreadyDeclined = false;

    private void clearTimeouts() {
        stopDialogTimeout();
        stopCallHandler();
    }

    /**
     * If this user had accepted, the match closes quietly to look for another call. Otherwise
     * searching stops and the connection error UI is shown.
     */
    private void finalizeMatchState(VideoChatState currentState) {
        if (hasCurrentUserAccepted(currentState)) {
            lookForACall();
        }else{
            stopSearching();
        }
    }

    public abstract void showUserHasLeftWarningUI();

    public void initialize(VideoChatCallInfo callInfo, VideoChatCallConfiguration callConfiguration, String rtmChannelCode, boolean shouldUseRtmChannelCode){
        Bundle arguments = new Bundle();

        arguments.putParcelable(KEY_ARG_CALL_INFO, callInfo);
        arguments.putParcelable(KEY_ARG_CALL_CONFIGURATION, callConfiguration);
        arguments.putString(KEY_ARG_RTM_CHANNEL_CODE, rtmChannelCode);
        arguments.putBoolean(KEY_ARG_SHOULD_USE_RTM_CHANNEL_CODE, shouldUseRtmChannelCode);

        setArguments(arguments);
    }

    /**
     * NEED_MATCH_ACCEPT means this user already accepted and the other side did not answer. Every
     * other match state counts as this user timing out.
     */
    private VideoChatServerEvent getStillMatchServerEvent(VideoChatState currentState) {
        return currentState == VideoChatState.NEED_MATCH_ACCEPT ? VideoChatServerEvent.DIALOG_TIMED_OUT_OTHER : VideoChatServerEvent.DIALOG_TIMED_OUT_SELF;
    }

    private boolean isStillInMatchState(VideoChatState currentState) {
        return currentState == VideoChatState.NEED_BOTH_ACCEPT ||
                currentState == VideoChatState.NEED_MATCH_ACCEPT ||
                currentState == VideoChatState.NEED_SELF_ACCEPT;
    }

    private VideoChatStateManager.VideoChatStateTransition setDialogTimeoutStateEvent() {
        return VideoChatStateManager.getInstance().onEvent(VideoChatEvent.DIALOG_TIMEOUT);
    }

    /**
     * Only NEED_MATCH_ACCEPT counts. NEED_BOTH_ACCEPT and NEED_SELF_ACCEPT still wait on this
     * user.
     */
    private boolean hasCurrentUserAccepted(VideoChatState currentState) {
        return currentState == VideoChatState.NEED_MATCH_ACCEPT;
    }

    private void logDialogTimeoutEvent(VideoChatState currentState) {
        Logger logger = LoggerKt.getActiveLogger();
        String message = "match dialog timed out";
        LogLevel level = LogLevel.INFO;
        logger.log(message, level);
        sendEventToServer(getStillMatchServerEvent(currentState), null);
    }

    private void stopSearching() {
        stopSearching(true);
    }

    /**
     * Arms the match dialog timeout. The state is read before the DIALOG_TIMEOUT transition, and
     * that earlier state picks both the server event and the exit path. Only a successful
     * transition acts, so a timeout racing an accept or decline does nothing. If onCreate returned
     * early, showDialogTimeoutMs is still 0 and the runnable is posted with no delay.
     */
    private void setDialogTimeout() {
        dialogTimeoutHandler = requestLifecycleSafeHandler(Looper.getMainLooper());
        Runnable timeoutRunnable = () -> {
            VideoChatState currentState = VideoChatStateManager.getInstance().getmCurrentState();
            if (isStillInMatchState(currentState)) {
                VideoChatStateManager.VideoChatStateTransition transition = setDialogTimeoutStateEvent();
                if (transition.isSuccess()) {
                    logDialogTimeoutEvent(currentState);
                    finalizeMatchState(currentState);
                }
            }
        };
        dialogTimeoutHandler.postDelayed(timeoutRunnable, showDialogTimeoutMs);
    }

    private void stopDialogTimeout() {
        if (dialogTimeoutHandler != null) {
            dialogTimeoutHandler.removeCallbacksAndMessages(null);
            dialogTimeoutHandler = null;
        }
    }

    private void stopCallHandler() {
        if(callHandler != null) {
            callHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Both flags are set before anything is sent. This way a second tap, the back key, or a
     * decline arriving from the peer cannot start a second decline.
     */
    public void onDeclineCallButtonClicked() {
        LoggerKt.getActiveLogger().log("Decline button clicked", LogLevel.INFO);
        synchronized (LOCK_BUTTON) {
            if (!areButtonsEnabled) {
                LoggerKt.getActiveLogger().log("Decline button clicked, but buttons are not active", LogLevel.INFO);
                return;
            }
            if (this.isAlreadyDeclined) {
                LoggerKt.getActiveLogger().log("Decline button clicked, but it was already declined by the other user", LogLevel.INFO);
                return;
            }
            areButtonsEnabled = false;
            this.isAlreadyDeclined = true;
            sendDeclineMessage();
            sendEventToServer(VideoChatServerEvent.DECLINE_MATCH_SELF, null);
            VideoChatStateManager.VideoChatStateTransition transitionFromMatchOwnDecline = VideoChatStateManager.getInstance().onEvent(VideoChatEvent.OWN_CHOICE_DECLINED);
            if (!transitionFromMatchOwnDecline.isSuccess()) {
                String message = "Match own choice declined state transition error";
                LoggerKt.getActiveLogger().log(message, LogLevel.ERROR);
                sendUnexpectedError(UnexpectedError.MATCH_OWN_CHOICE_DECLINED_STATE_ERROR);
                stopSearching();
                return;
            }
            // A successful transition that does not land in READY is still treated as an error,
            // and searching stops.
            if (transitionFromMatchOwnDecline.getAfterState() != VideoChatState.READY) {
                String message = "Match own choice declined state transition error, current state is: " + transitionFromMatchOwnDecline.getAfterState().getLabel();
                LoggerKt.getActiveLogger().log(message, LogLevel.ERROR);
                sendUnexpectedError(UnexpectedError.MATCH_OWN_CHOICE_ACCEPTED_STATE_ERROR);
                stopSearching();
                return;
            }
            LoggerKt.getActiveLogger().log("Sent decline message", LogLevel.INFO);
            Animation skipAnimation = getSkipAnimation();
            View skipAnimationView = getSkipAnimationView();
            // Without an animation or view from the subclass the match closes at once. Otherwise
            // it closes from onAnimationEnd.
            if (skipAnimation == null || skipAnimationView == null) {
                lookForACall();
                return;
            }
            // Posted to the main looper so the animation starts on the UI thread.
            Handler lifecycleHandler = requestLifecycleSafeHandler(Looper.getMainLooper());
            lifecycleHandler.post(() -> {
                skipAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        lookForACall();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                skipAnimationView.startAnimation(skipAnimation);
            });
        }
    }

    public abstract Animation getSkipAnimation();

    public abstract View getSkipAnimationView();

    /**
     * Closes this match without leaving the search. RTM callbacks are cleared first so this
     * fragment no longer reacts to messages. A failure there is only recorded, and the close still
     * goes ahead.
     */
    private void lookForACall() {
        try {
            VideoChatConfigurationManager.getInstance().getRtmHelper().clearDefaultCallbacks();
        } catch (Exception e) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
        }
        clearTimeouts();
        matchListener.callClosed();
    }

    /**
     * The connecting UI is shown at once. The accept event, state transition and RTM message only
     * happen after getCallInvitationDelayMS. The dialog timeout stays armed meanwhile, and is
     * cleared only when the conversation starts or the match closes.
     */
    public void onAcceptCallButtonClicked() {
        LoggerKt.getActiveLogger().log("Accept button clicked", LogLevel.INFO);
        synchronized (LOCK_BUTTON) {
            if (!areButtonsEnabled) {
                LoggerKt.getActiveLogger().log("Accept button clicked, but buttons are not active", LogLevel.INFO);
                return;
            }
            LoggerKt.getActiveLogger().log("Switching to the connecting state...", LogLevel.INFO);
            areButtonsEnabled = false;
            switchToConnectingState();
            callHandler = requestLifecycleSafeHandler();
            callHandler.postDelayed(() -> {
                VideoChatStateManager.VideoChatStateTransition transition = null;
                sendEventToServer(VideoChatServerEvent.ACCEPT_MATCH_SELF, null);
                transition = VideoChatStateManager.getInstance().onEvent(VideoChatEvent.OWN_CHOICE_ACCEPTED);
                if (!transition.isSuccess()) {
                    LoggerKt.getActiveLogger().log("Match own choice accept state transition error", LogLevel.ERROR);
                    sendUnexpectedError(UnexpectedError.MATCH_OWN_CHOICE_ACCEPTED_STATE_ERROR);
                    stopSearching();
                    return;
                }
                String callInvitationAcceptMessage = VideoChatMessage.createVideoChatMessage("call_invitation_accept", "", mRtmChannelCode);
                if (TextUtils.isEmpty(callInvitationAcceptMessage)) {
                    LoggerKt.getActiveLogger().log("Failed to create call invitation accept message properly", LogLevel.ERROR);
                    sendUnexpectedError(UnexpectedError.MATCH_CALL_INVITATION_ACCEPT_MESSAGE_EMPTY);
                    stopSearching();
                    return;
                }
                try {
                    VideoChatConfigurationManager.getInstance().getRtmHelper().sendMessage(mVideoChatCallInfo.getMatchedSignalingUsername(), callInvitationAcceptMessage, null);
                    // The message has already been sent at this point. If the other side has not
                    // accepted yet, the conversation starts later from the
                    // "call_invitation_accept" branch of messageReceivedListener.
                    if (transition.getAfterState() != VideoChatState.NEED_BOTH_VIDEO_START) {
                        LoggerKt.getActiveLogger().log("Accepted the match, waiting for the other user's response, current state is: " + transition.getAfterState().getLabel(), LogLevel.INFO);
                        return;
                    }
                    LoggerKt.getActiveLogger().log("Sent accept message, starting conversation...", LogLevel.INFO);
                    clearTimeouts();
                    matchListener.startConversation(mVideoChatCallInfo, mVideoChatCallConfiguration, configProvider.getConfig().getSignalingToken(), configProvider.getConfig().getCoins(), configProvider.getConfig().getShowType(), configProvider.getConfig().getPoints(), mRtmChannelCode, mShouldUseRtmChannelCode);
                } catch (Exception e) {
                    LoggerKt.getActiveLogger().log("Failed to send invitation accept message", LogLevel.ERROR);
                    sendUnexpectedError(UnexpectedError.MATCH_AGORA_CALL_INVITATION_ACCEPT_CREATION_FAIL);
                    stopSearching();
                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
                }
            }, configProvider.getConfig().getCallInvitationDelayMS());
        }
    }

    /**
     * Runs without LOCK_BUTTON and ignores areButtonsEnabled, so exit works even after accept. It
     * sends no server decline event and no state transition. It passes false so the connection
     * error UI is not shown.
     */
    public void onExitCallButtonClicked() {
        LoggerKt.getActiveLogger().log("Match, exit call button clicked", LogLevel.INFO);
        this.isAlreadyDeclined = true;
        sendDeclineMessage();
        stopSearching(false);
    }

    public abstract void switchToMatchState();

    public abstract void switchToConnectingState();

    public abstract void showConnectionError();

    /**
     * The host activity must implement VideoChatListener, or the cast throws ClassCastException. A
     * missing config starts the stop, but attaching still continues.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        matchListener = (VideoChatListener) context;
        configProvider = VideoChatConfigProviderSingleton.getInstance();
        if (configProvider.getConfig() == null) {
            LoggerKt.getActiveLogger().log("Match fragment on attach config is null", LogLevel.ERROR);
            sendUnexpectedError(UnexpectedError.MATCH_CONFIG_ON_ATTACH_NULL);
            stopSearching();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a missing config this returns before the RTM callbacks and the timeout length are set
        // up.
        configProvider = VideoChatConfigProviderSingleton.getInstance();
        if (configProvider.getConfig() == null) {
            LoggerKt.getActiveLogger().log("Match fragment config provider is null", LogLevel.ERROR);
            sendUnexpectedError(UnexpectedError.MATCH_CONFIG_NULL);
            stopSearching();
            return;
        }
        // The config value is in seconds, e.g. 15 becomes 15000 ms.
        showDialogTimeoutMs = configProvider.getConfig().getShowDialogTimeout() * 1000;
        setAgoraCallbacks();
        clearTimeouts();
    }

    /**
     * Assumes the call configuration argument from initialize(). With auto start, accept runs
     * immediately. The dialog timeout is armed in both branches.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mVideoChatCallConfiguration.isAutoStart()) {
            onAcceptCallButtonClicked();
        } else {
            switchToMatchState();
        }
        setDialogTimeout();
        setBackButtonClickListener(view);
    }

    /**
     * Reads the keys written by initialize(). Missing arguments leave all fields at their defaults
     * and stop the search.
     */
    @Override
    public void onExtractArguments(Bundle savedInstanceState) {
        super.onExtractArguments(savedInstanceState);

        Bundle arguments = getArguments();
        if(arguments != null) {
            mVideoChatCallConfiguration = arguments.getParcelable(KEY_ARG_CALL_CONFIGURATION);
            mVideoChatCallInfo = arguments.getParcelable(KEY_ARG_CALL_INFO);
            mRtmChannelCode = arguments.getString(KEY_ARG_RTM_CHANNEL_CODE);
            mShouldUseRtmChannelCode = arguments.getBoolean(KEY_ARG_SHOULD_USE_RTM_CHANNEL_CODE);
        }else{
            LoggerKt.getActiveLogger().log("Match fragment bundle args are null", LogLevel.ERROR);
            sendUnexpectedError(UnexpectedError.MATCH_BUNDLE_ARGS_NULL);
            this.stopSearching();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoChatState currentState = VideoChatStateManager.getInstance().getmCurrentState();
        // Decline transitions end in READY. Resuming in READY means this match is already over, so
        // searching stops.
        if (currentState == VideoChatState.READY) {
            LoggerKt.getActiveLogger().log("Match fragment current state is READY on resume, exiting random call", LogLevel.ERROR);
            sendUnexpectedError(UnexpectedError.MATCH_RESUME_STATE_ERROR);
            this.stopSearching();
        }
    }

    /**
     * Best effort. An empty message is skipped silently. A send exception is logged and recorded,
     * and the caller still carries on.
     */
    private void sendDeclineMessage() {
        LoggerKt.getActiveLogger().log("Sending decline message", LogLevel.INFO);
        String declineMessage = VideoChatMessage.createVideoChatMessage("call_invitation_decline", "", mRtmChannelCode);
        if (declineMessage == null || TextUtils.isEmpty(declineMessage)) {
            return;
        }
        try {
            VideoChatConfigurationManager.getInstance().getRtmHelper().sendMessage(mVideoChatCallInfo.getMatchedSignalingUsername(), declineMessage, null);
        } catch (Exception e) {
            LoggerKt.getActiveLogger().log("Sending decline message has failed because of the exception: " + e.getMessage(), LogLevel.WARNING);
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
        }
    }

    /**
     * All work is posted to the main looper, so callers on any thread can use it. The UI error is
     * shown first. Then the search stops, timeouts are cleared and the listener exits. RTM
     * callbacks are cleared last, and a failure there is only recorded.
     */
    private void stopSearching(boolean showConnectionError) {
        Handler lifecycleHandler = requestLifecycleSafeHandler(Looper.getMainLooper());
        lifecycleHandler.post(() -> {
            if (showConnectionError) {
                showConnectionError();
            }
            VideoChatCallManager.Companion.getInstance().stopSearching(null);
            clearTimeouts();
            matchListener.onExit();
            try {
                VideoChatConfigurationManager.getInstance().getRtmHelper().clearDefaultCallbacks();
            } catch (Exception e) {
                LoggerKt.getActiveLogger().log("Clearing the default callbacks has failed: " + e.getMessage(), LogLevel.WARNING);
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
            }
        });
    }


    /**
     * Takes focus so the view receives key events. Every key is consumed while the buttons are
     * disabled or the match is declined.
     */
    private void setBackButtonClickListener(View view) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((View v, int keyCode, KeyEvent event) -> {
            synchronized (LOCK_BUTTON) {
                if (!areButtonsEnabled) {
                    return true; // consume key events while the buttons are disabled
                }
                if (this.isAlreadyDeclined) {// the match has already been declined
                    return true;
                }
                // Acts only on ACTION_UP, so the matching ACTION_DOWN is not consumed. Unlike the
                // decline button, this sends no server event and makes no state transition.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    View activityView = this.getView();
                    FragmentActivity activity = this.getActivity();
                    // When detached, returns false so default back handling proceeds and the flags
                    // stay unchanged.
                    if (activityView == null || activity == null) {
                        return false;
                    }
                    areButtonsEnabled = false;
                    this.isAlreadyDeclined = true;
                    sendDeclineMessage();
                    lookForACall();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * "current_state" is read at call time, so after a transition it is the new state.
     * additionalValues are added afterwards and overwrite any key with the same name. userId and
     * channel are sent as null when call info is missing.
     */
    private void sendEventToServer(VideoChatServerEvent event, HashMap<String, String> additionalValues) {
        HashMap<String, String> params = new HashMap<>();
        VideoChatState currentState = VideoChatStateManager.getInstance().getmCurrentState();
        params.put("current_state", currentState.getLabel());
        if (additionalValues != null) {
            params.putAll(additionalValues);
        }
        VideoChatCallInfo callInfo = mVideoChatCallInfo;
        String userId = null;
        String channel = null;
        if (callInfo != null) {
            userId = callInfo.getUserId();
            channel = callInfo.getVideoChannel();
        }
        matchListener.sendServerEvent(event, userId, channel, this.mRtmChannelCode, params);
    }

    private void sendUnexpectedError(UnexpectedError cause) {
        sendUnexpectedError(cause, null);
    }

    /**
     * additionalValues are added after "cause" and can overwrite it.
     */
    private void sendUnexpectedError(UnexpectedError cause, HashMap<String, String> additionalValues) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cause", cause.getType());
        if (additionalValues != null) {
            params.putAll(additionalValues);
        }
        sendEventToServer(VideoChatServerEvent.UNEXPECTED_ERROR, params);
    }

    private void sendUnexpectedTrivialError(UnexpectedTrivialError cause, HashMap<String, String> additionalValues) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cause", cause.getType());
        if (additionalValues != null) {
            params.putAll(additionalValues);
        }
        sendEventToServer(VideoChatServerEvent.UNEXPECTED_TRIVIAL_ERROR, params);
    }

    /**
     * Previous default callbacks are cleared first so only this fragment's listeners stay active.
     * If the helper cannot be obtained, nothing is registered and searching stops.
     */
    private void setAgoraCallbacks() {
        AgoraRtmHelper agoraRtmHelper = null;
        try {
            agoraRtmHelper = VideoChatConfigurationManager.getInstance().getRtmHelper();
        } catch (Exception e) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
            LoggerKt.getActiveLogger().log("RTM Helper creation has failed white setting agora callbacks: " + e.getMessage(), LogLevel.ERROR);
            this.sendUnexpectedError(UnexpectedError.MATCH_AGORA_CALLBACKS_RTM_HELPER_CREATION_FAIL);
            this.stopSearching();
            return;
        }
        agoraRtmHelper.clearDefaultCallbacks();
        agoraRtmHelper.setDefaultLoginResultListener(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // login error code 8 is ignored
                if (errorInfo.getErrorCode() == 8) {
                    return;
                }
                HashMap<String, String> eventValues = new HashMap<>();
                eventValues.put("ecode", String.valueOf(errorInfo.getErrorCode()));
                eventValues.put("edescription", errorInfo.getErrorDescription());
                eventValues.put("type", "login");
                // A login failure is also reported to the direct call state manager.
                VideoChatDirectCallStateManager.getInstance().onEvent(VideoChatEvent.ON_ERROR);
                LoggerKt.getActiveLogger().log(errorInfo.toString(), LogLevel.ERROR);
                sendEventToServer(VideoChatServerEvent.AGORA_ERROR, eventValues);
                stopSearching();
            }
        });
        agoraRtmHelper.setDefaultMessageReceivedListener((message, peerId) -> { messageReceivedListener(message, peerId); return null; });
        agoraRtmHelper.setDefaultSendMessageListener(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                HashMap<String, String> eventValues = new HashMap<>();
                eventValues.put("ecode", String.valueOf(errorInfo.getErrorCode()));
                eventValues.put("edescription", String.valueOf(errorInfo.getErrorDescription()));
                eventValues.put("type", "message-send");
                LoggerKt.getActiveLogger().log(errorInfo.toString(), LogLevel.ERROR);
                sendEventToServer(VideoChatServerEvent.AGORA_ERROR, eventValues);
                // Every send failure is reported to the server. Only these three codes end the
                // search.
                if (errorInfo.getErrorCode() == PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN.swigValue() ||
                        errorInfo.getErrorCode() == PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_FAILURE.swigValue() ||
                        errorInfo.getErrorCode() == PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_PEER_UNREACHABLE.swigValue()) {
                    sendUnexpectedError(UnexpectedError.MATCH_AGORA_MESSAGE_SEND_FAILED);
                    stopSearching();
                }
            }
        });
        // Any RTM disconnect ends the search with the connection error UI.
        agoraRtmHelper.setDefaultDisconnectListener(() -> {
            stopSearching();
            return null;
        });
    }

    /**
     * Handles RTM peer messages for this match. Only "call_invitation_decline" and
     * "call_invitation_accept" act. Any other type falls through the switch and is ignored. Always
     * returns null for the callback contract.
     */
    private Void messageReceivedListener(RtmMessage message, String peerId) {
        // The peer filter applies only when call info is present. With null call info, messages
        // from any peer get through.
        if (mVideoChatCallInfo != null && !peerId.equals(mVideoChatCallInfo.getMatchedSignalingUsername())) {
            return null;//connected peer is not the same as our match so we are going to ignore
        }

        if (configProvider == null || configProvider.getConfig() == null) {
            LoggerKt.getActiveLogger().log("Got a message but, config provider is null", LogLevel.ERROR);
            sendUnexpectedError(UnexpectedError.MATCH_CONFIG_NULL);
            this.stopSearching();
            return null;
        }
        VideoChatMessage videoChatMessage;
        // A parse exception only reports a trivial error and keeps the match open. A null result
        // below closes the match through lookForACall.
        try {
            videoChatMessage = VideoChatMessage.getVideoChatMessage(message.getText(), configProvider.getConfig().getSignalingToken());
        } catch (Exception e) {
            String logMessage = "Match: got a message that cannot be parsed";
            LoggerKt.getActiveLogger().log(logMessage, LogLevel.WARNING);
            HashMap<String, String> params = new HashMap<>();
            params.put("rtmMessage", message.getText());
            this.sendUnexpectedTrivialError(UnexpectedTrivialError.MATCH_GOT_NON_PARSABLE_MESSAGE, params);
            return null;
        }
        if (videoChatMessage == null) {
            this.lookForACall();
            String errorMessage = "Creating videochat message from string has failed: " + message.getText();
            LoggerKt.getActiveLogger().log(errorMessage, LogLevel.WARNING);
            HashMap<String, String> params = new HashMap<>();
            params.put("rtmMessage", message.getText());
            sendUnexpectedTrivialError(UnexpectedTrivialError.MATCH_GOT_EMPTY_MESSAGE, params);
            return null;
        }

        // Checked only when the channel code flag is set. Mismatched messages are reported and
        // dropped, so the state does not change.
        if (this.mShouldUseRtmChannelCode && !videoChatMessage.getRtmChannelCode().equals(this.mRtmChannelCode)) {
            String logMessage = "Rtm channel codes are not matching, just ignoring this message: " + message.getText();
            LoggerKt.getActiveLogger().log(logMessage, LogLevel.WARNING);
            HashMap<String, String> params = new HashMap<>();
            params.put("otherRtmChannelCode", videoChatMessage.getRtmChannelCode());
            params.put("type", videoChatMessage.getType());
            params.put("message", videoChatMessage.getBody());
            sendEventToServer(VideoChatServerEvent.RTM_CHANNEL_CODE_CHECK_FAILED, params);
            return null;
        }

        switch (videoChatMessage.getType()) {
            case "call_invitation_decline":
                // A decline after our own decline, exit or back key is dropped. This keeps the
                // decline from being reported and transitioned twice.
                if (isAlreadyDeclined) {
                    LoggerKt.getActiveLogger().log("Decline message is received, but it was already ended by the current user", LogLevel.INFO);
                    return null;
                }
                this.isAlreadyDeclined = true;
                sendEventToServer(VideoChatServerEvent.DECLINE_MATCH_OTHER, null);
                VideoChatStateManager.VideoChatStateTransition transitionFromMatchOtherDecline = VideoChatStateManager.getInstance().onEvent(VideoChatEvent.MATCH_CHOICE_DECLINED);
                if (!transitionFromMatchOtherDecline.isSuccess()) {
                    String errorMessage = "Match own choice declined state transition error";
                    LoggerKt.getActiveLogger().log(errorMessage, LogLevel.ERROR);
                    sendUnexpectedError(UnexpectedError.MATCH_OWN_CHOICE_DECLINED_STATE_ERROR);
                    stopSearching();
                    return null;
                }
                // Both decline paths must end in READY. onResume treats READY as a match that
                // already ended.
                if (transitionFromMatchOtherDecline.getAfterState() != VideoChatState.READY) {
                    String errorMessage = "Match own choice declined state transition error, current state is: " + transitionFromMatchOtherDecline.getAfterState().getLabel();
                    LoggerKt.getActiveLogger().log(errorMessage, LogLevel.ERROR);
                    sendUnexpectedError(UnexpectedError.MATCH_OTHER_CHOICE_DECLINED_STATE_ERROR);
                    stopSearching();
                    return null;
                }
                LoggerKt.getActiveLogger().log("Got match's decline message, closing match view", LogLevel.INFO);
                // Timeouts are cleared before the UI post. A dialog timeout firing in between
                // would otherwise run its own transition.
                clearTimeouts();
                Handler lifecycleHandler = requestLifecycleSafeHandler(Looper.getMainLooper());
                lifecycleHandler.post(() -> {
                    showUserHasLeftWarningUI();
                    // The transition result is not checked here. lookForACall runs regardless.
                    VideoChatStateManager.getInstance().onEvent(VideoChatEvent.SHOWED_DIALOG);
                    lookForACall();
                });
                break;
            case "call_invitation_accept":
                LoggerKt.getActiveLogger().log("Got accept message...", LogLevel.INFO);
                sendEventToServer(VideoChatServerEvent.ACCEPT_MATCH_OTHER, null);
                VideoChatStateManager.VideoChatStateTransition transitionFromMatchOtherAccept = VideoChatStateManager.getInstance().onEvent(VideoChatEvent.MATCH_CHOICE_ACCEPTED);
                if (!transitionFromMatchOtherAccept.isSuccess()) {
                    String errorMessage = "Match other's choice accept state transition error";
                    LoggerKt.getActiveLogger().log(errorMessage, LogLevel.ERROR);
                    sendUnexpectedError(UnexpectedError.MATCH_ACCEPT_MATCH_OTHER_STATE_ERROR);
                    this.stopSearching();
                    return null;
                }
                VideoChatState transitionAfterState = transitionFromMatchOtherAccept.getAfterState();
                // Any other state means this user has not accepted yet. The conversation then
                // starts from onAcceptCallButtonClicked once its own transition reaches
                // NEED_BOTH_VIDEO_START.
                if (transitionAfterState != VideoChatState.NEED_BOTH_VIDEO_START) {
                    LoggerKt.getActiveLogger().log("Other user accepted the match, waiting for this user's choice: " + transitionAfterState.getLabel(), LogLevel.INFO);
                    return null;
                }
                LoggerKt.getActiveLogger().log("Got accept message, everything went ok, starting conversation...", LogLevel.INFO);
                this.clearTimeouts();
                matchListener.startConversation(mVideoChatCallInfo, mVideoChatCallConfiguration, configProvider.getConfig().getSignalingToken(), configProvider.getConfig().getCoins(), configProvider.getConfig().getShowType(), configProvider.getConfig().getPoints(), this.mRtmChannelCode, this.mShouldUseRtmChannelCode);
                break;
        }


        return null;
    }

}
