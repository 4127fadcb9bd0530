/*
 * Runs the search screen of a random video chat. It asks VideoChatCallManager for a match, then
 * logs into the Agora RTM signaling service. Without a matched user it pings the server until a
 * peer invites it. With a matched user it sends that peer a call invitation and waits for an
 * acknowledgement. Each step must pass a transition on the shared VideoChatStateManager: some
 * failures restart the search through lookForACall, others end it through stopSearching, which
 * clears RTM callbacks, timers and the pending delayed request before the host listener's onExit
 * runs. Server-driven dialogs are scheduled relative to when the search started, and
 * hasActiveDialog blocks new searches while one is open. Subclasses supply the dialogs, the
 * sounds, the coins screens and the move to the match screen.
 */
package tr.com.pelmelin.videochat.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.jni.PEER_MESSAGE_ERR_CODE;

import java.util.HashMap;

import org.json.JSONObject;

import kotlinx.coroutines.Job;

import tr.com.pelmelin.videochat.VideoChatConfigProvider;
import tr.com.pelmelin.videochat.VideoChatConfigProviderSingleton;
import tr.com.pelmelin.videochat.VideoChatConfigurationManager;
import tr.com.pelmelin.videochat.VideoChatListener;
import tr.com.pelmelin.videochat.VideoChatMessage;
import tr.com.pelmelin.videochat.VideoChatStateManager;
import tr.com.pelmelin.videochat.dialogs.listeners.CoinClaimDialogListener;
import tr.com.pelmelin.videochat.dialogs.listeners.CoinPromotionDialogListener;
import tr.com.pelmelin.videochat.dialogs.listeners.DialogListener;
import tr.com.pelmelin.videochat.enumerations.UnexpectedError;
import tr.com.pelmelin.videochat.enumerations.UnexpectedTrivialError;
import tr.com.pelmelin.videochat.enumerations.VideoChatEvent;
import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent;
import tr.com.pelmelin.videochat.enumerations.VideoChatState;
import tr.com.pelmelin.videochat.helpers.VideoChatCallManager;
import tr.com.pelmelin.videochat.logger.LogLevel;
import tr.com.pelmelin.videochat.networklisteners.CheckCallResponseListener;
import tr.com.pelmelin.videochat.networklisteners.EntryResponseListener;
import tr.com.pelmelin.videochat.networklisteners.PingResponseListener;
import tr.com.pelmelin.videochat.networklisteners.SearchResponseListener;
import tr.com.pelmelin.videochat.pojos.BehaviorWarningDialogData;
import tr.com.pelmelin.videochat.pojos.InvitePromotionDialogData;
import tr.com.pelmelin.videochat.pojos.VideoChatCallConfiguration;
import tr.com.pelmelin.videochat.pojos.VideoChatCallInfo;
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCalleeInfo;
import tr.com.pelmelin.videochat.pojos.VideoChatFakeCallConfiguration;
import tr.com.pelmelin.videochat.pojos.VideoChatRandomCallEntry;
import tr.com.pelmelin.videochat.pojos.VideoChatSearchModel;
import tr.com.pelmelin.videochat.pojos.WhiteListedUserInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import static tr.com.pelmelin.videochat.logger.LoggerKt.getActiveLogger;

public abstract class SearchFragment extends LifecycleSafeFragment {

    /**
     * Request code passed to startCoinsActivity from the continue-chat dialog; onActivityResult
     * compares against it to decide whether to resume searching with changed criteria.
     */
    private static final int KEY_CODE_COIN_ACTIVITY = 13;

    /**
     * Set in onAttach from VideoChatConfigProviderSingleton; onCreate and most callbacks read it
     * without a null check, so it must be attached first.
     */
    protected VideoChatConfigProvider configProvider;

    /**
     * Interval between search pings while in NO_MATCH_WAITING, in milliseconds; onCreate converts
     * from seconds, e.g. an interval of 10 becomes 10000.
     */
    private int pingTimeoutMs;
    /**
     * How long the inviter waits in WAITING_FOR_ACK before giving up, also converted from seconds
     * to milliseconds in onCreate.
     */
    private int callInvitationAckTimeoutMs;
    /**
     * Delay before the call invitation is sent after RTM login; read as milliseconds without
     * conversion.
     */
    private int callInvitationDelayMs;
    /**
     * Handler and runnable of the self-rescheduling ping loop; the ping failure callbacks null the
     * handler so the loop stops posting itself.
     */
    private Handler pingTimeoutHandler;
    private Runnable pingTimeoutRunnable;
    /**
     * Handler and runnable of the single ack timeout armed by setCallTimeout and cancelled by
     * stopCallTimeout.
     */
    private Handler callTimeoutHandler;
    private Runnable callTimeoutRunnable;
    /**
     * Matched user id from the last search result; 0 makes the RTM login handler take the waiting
     * path instead of sending an invitation.
     */
    private int matchedUserId;
    /**
     * RTM peer id that the call invitation is sent to.
     */
    private String matchSignalingUsername;
    /**
     * Dialog data from the last search result: its "match" entry is sent to the peer in the
     * invitation, and its "me" entry becomes this side's call info once the ack arrives.
     */
    private JSONObject dialogData;
    /**
     * The host activity, cast in onAttach; receives match results, server events and the exit
     * signal.
     */
    private VideoChatListener matchListener;
    /**
     * Latched true once an invitation or ack carries the expected channel code; from then on every
     * incoming message must carry it too. Reset at each lookForACall.
     */
    private boolean mShouldUseRtmChannelCode;
    /**
     * Channel code last supplied by the search response; attached to invitations, acks and every
     * server event.
     */
    private String mRtmChannelCode;

    /**
     * Guards delayedSearchRequest, which the search callbacks write and clearTimeouts cancels.
     */
    final Object LOCK_SEARCH_DELAYED_REQUEST = new Object();
    private Handler fakeMatchDelayHandler;
    /**
     * Pending delayed search job handed over by the call manager, kept only so clearTimeouts can
     * cancel it; null when nothing is pending.
     */
    Job delayedSearchRequest;


    /**
     * Bundle key under which hasActiveDialog survives fragment recreation.
     */
    private final String KEY_HAS_ACTIVE_DIALOG = "hasActiveDialog";
    /**
     * True while a dialog shown through showDialog is open; lookForACall refuses to start while it
     * is set, so each dialog's dismiss path that restarts the search clears it first.
     */
    protected boolean hasActiveDialog = false;

    /**
     * True while the search criteria change after a successful coins purchase is in flight;
     * lookForACall refuses to run until onEntry clears it.
     */
    private boolean waitForLookingCall = false;

    /**
     * Extra request parameters passed with every search request; empty unless a subclass fills it.
     */
    protected HashMap<String, String> extraParams = new HashMap<>();


    /**
     * Registered in onResume and unregistered in onPause; any broadcast matching the configured
     * video call filter ends the search with the connection error message.
     */
    BroadcastReceiver checkVideoCallBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSearching(true);
        }
    };




    /**
     * Called from the delayed runnable in onFakeMatch. Timers are cleared before the state event
     * so a pending ping or ack timeout cannot fire after the fake match; the FAKE_MATCH_FOUND
     * result is not checked before the listener and the screen transition run.
     */
    private void goToFakeMatchState(final VideoChatCallInfo callInfo, final VideoChatFakeCallConfiguration config) {
        getActiveLogger().log("Going into fake match state", LogLevel.INFO);
        clearTimeouts();
        VideoChatStateManager.getInstance().onEvent(VideoChatEvent.FAKE_MATCH_FOUND);
        matchListener.fakeMatchFound(callInfo, config);
        onToMatchFragmentTransition();
    }

    /**
     * Shared end point of both handshake sides: the invitee passes the invitation body, the
     * inviter passes its own "me" data after the ack. The SHOWED_DIALOG transition must succeed;
     * otherwise the match is dropped and a new search starts.
     */
    private void matchFound(JSONObject meDialogData) {
        getActiveLogger().log("Found a match", LogLevel.INFO);

        if (!VideoChatStateManager.getInstance().onEvent(VideoChatEvent.SHOWED_DIALOG).isSuccess()) {
            getActiveLogger().log("Found a match, state transition has failed: " + VideoChatStateManager.getInstance().getmCurrentState(), LogLevel.ERROR);
            sendUnexpectedTrivialError(UnexpectedTrivialError.SEARCH_MATCH_FOUND_SHOW_DIALOG_STATE_ERROR);
            lookForACall();

            return;
        }

        clearTimeouts();
        // The "config" sub-object of the dialog data becomes the call configuration; the channel
        // code and whether it was verified travel with the match.
        matchListener.matchFound(VideoChatCallInfo.getCallInfo(meDialogData), VideoChatCallConfiguration.getConfiguration(meDialogData.optJSONObject("config")), mRtmChannelCode, mShouldUseRtmChannelCode);
        onToMatchFragmentTransition();
    }

    /**
     * Builds the event payload with the current state label first, so a caller map that also has a
     * "current_state" key overrides it, as the RTM login error paths do with the enum's toString.
     */
    private void sendEventToServer(VideoChatServerEvent videoChatServerEvent, HashMap<String, String> map) {
        HashMap<String, String> data = new HashMap<>();
        data.put("current_state", VideoChatStateManager.getInstance().getmCurrentState().getLabel());

        if (map != null) {
            data.putAll(map);
        }

        matchListener.sendServerEvent(videoChatServerEvent, "", "", mRtmChannelCode, data);
    }

    /**
     * Starts a ping loop on the main looper: the first ping goes out after one interval, and each
     * run posts itself again. The loop ends when the state leaves NO_MATCH_WAITING, when a ping
     * failure nulls the handler, or when stopPingTimeout removes the pending run.
     */
    private void sendPingToServerOnWaitingState(){

        pingTimeoutHandler = requestLifecycleSafeHandler(Looper.getMainLooper());

        pingTimeoutRunnable = new Runnable() {
            @Override
            public void run() {

                // Checking state on each run lets any transition out of waiting stop the loop
                // without touching the handler.
                if(VideoChatStateManager.getInstance().getmCurrentState() == VideoChatState.NO_MATCH_WAITING) {
                    getActiveLogger().log("Sending search ping request...", LogLevel.INFO);
                    VideoChatCallManager.Companion.getInstance().ping(new PingResponseListener() {
                        @Override
                        public void onConnectionFailed() {
                            // Nulling the handler stops the reschedule below from posting again if
                            // this callback has already run by then.
                            if (pingTimeoutHandler != null) {
                                pingTimeoutHandler.removeCallbacks(pingTimeoutRunnable);
                                pingTimeoutHandler = null;
                            }

                            getActiveLogger().log("Ping connection has failed", LogLevel.ERROR);
                            sendUnexpectedError(UnexpectedError.SEARCH_PING_HTTP_CONNECTION_ERROR);
                            stopSearching(true);
                        }

                        @Override
                        public void onExceptionOccurred(Exception e) {
                            if (pingTimeoutHandler != null) {
                                pingTimeoutHandler.removeCallbacks(pingTimeoutRunnable);
                                pingTimeoutHandler = null;
                            }

                            getActiveLogger().log("Ping http client exception", LogLevel.ERROR);
                            sendUnexpectedError(UnexpectedError.SEARCH_PING_HTTP_CLIENT_EXCEPTION);
                            stopSearching(true);
                            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
                        }

                        @Override
                        public void onHasWaitingCall() {
                            getActiveLogger().log("Ping: has a waiting call", LogLevel.INFO);
                            // The server reports a call already waiting for this user, so the
                            // search exits without an error message.
                            stopSearching(false);
                        }

                        @Override
                        public void onLookForACall() {
                            // The server asks for a fresh search; lookForACall then clears
                            // timeouts, which removes this loop's pending run.
                            getActiveLogger().log("Ping failed, look for a new call", LogLevel.INFO);
                            VideoChatStateManager.getInstance().onEvent(VideoChatEvent.PING_SEARCH_FAILED);
                            lookForACall();
                        }

                        @Override
                        public void onSuccess(JSONObject responseJSON) {
                            getActiveLogger().log("Ping succeeded, waiting...", LogLevel.INFO);
                        }

                    });

                    // Reschedules unless a failure callback has already nulled the handler.
                    if (pingTimeoutHandler != null) {
                        pingTimeoutHandler.postDelayed(this, pingTimeoutMs);
                    }
                }else{
                    // State has moved on, e.g. an invitation arrived; the runnable is not posted
                    // again, so the loop ends here.
                    getActiveLogger().log("Was trying to ping but state control has failed, this is most likely normal: " + VideoChatStateManager.getInstance().getmCurrentState().getLabel(), LogLevel.WARNING);
                }
            }
        };

        // Only the first run is posted here; later runs are posted by the runnable itself.
        pingTimeoutHandler.postDelayed(pingTimeoutRunnable, pingTimeoutMs);
    }

    private void sendUnexpectedError(UnexpectedError e) {
        sendUnexpectedError(e, null);
    }

    private void sendUnexpectedTrivialError(UnexpectedTrivialError error) {
        sendUnexpectedTrivialError(error, null);
    }

    /**
     * Called on every successful search, before RTM login. It clears the previous default
     * callbacks and installs four new ones: login result, send result, received message and
     * disconnect. Any exception here is only recorded, and the login still goes ahead.
     */
    private void setAgoraCallbacks() {
        try {
            VideoChatConfigurationManager.getInstance().getRtmHelper().clearDefaultCallbacks();
            VideoChatConfigurationManager.getInstance().getRtmHelper().setDefaultLoginResultListener(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    getActiveLogger().log("Agora RTM login has succeeded", LogLevel.INFO);

                    // A login success only counts while the search is still FETCHING; in any other
                    // state it ends the search with the error message.
                    if (VideoChatStateManager.getInstance().getmCurrentState() != VideoChatState.FETCHING) {

                        getActiveLogger().log("Agora RTM login, current state is wrong, will stop searching: " + VideoChatStateManager.getInstance().getmCurrentState(), LogLevel.ERROR);
                        HashMap<String, String> data = new HashMap<>();
                        data.put("current_state", VideoChatStateManager.getInstance().getmCurrentState().toString());
                        sendUnexpectedError(UnexpectedError.SEARCH_AGORA_LOGIN_WRONG_STATE, data);
                        stopSearching(true);
                        return;
                    }

                    // No matched user: move to waiting and ping the server until another user's
                    // invitation arrives over RTM.
                    if (matchedUserId == 0) {
                        getActiveLogger().log("Did not found a match, will ping and wait", LogLevel.INFO);
                        // Start waiting for incoming video call
                        VideoChatStateManager.getInstance().onEvent(VideoChatEvent.NO_MATCH_FOUND);
                        sendPingToServerOnWaitingState();

                    } else {
                        // Inviter path: MATCH_FOUND and then SENT_INVITATION must both succeed
                        // before anything is sent; either failure ends the search and reports the
                        // state it was in.
                        if (!VideoChatStateManager.getInstance().onEvent(VideoChatEvent.MATCH_FOUND).isSuccess()) {
                            getActiveLogger().log("Agora RTM login, state transition has failed (match_found), current state: " + VideoChatStateManager.getInstance().getmCurrentState(), LogLevel.ERROR);
                            HashMap<String, String> data = new HashMap<>();
                            data.put("current_state", VideoChatStateManager.getInstance().getmCurrentState().toString());
                            sendUnexpectedError(UnexpectedError.SEARCH_STATE_TRANSITION_MATCH_FOUND_FAIL, data);
                            stopSearching(true);
                            return;
                        }

                        if (!VideoChatStateManager.getInstance().onEvent(VideoChatEvent.SENT_INVITATION).isSuccess()) {
                            getActiveLogger().log("Agora RTM login, state transition has failed (sent_invitation), current state: " + VideoChatStateManager.getInstance().getmCurrentState(), LogLevel.ERROR);
                            HashMap<String, String> data = new HashMap<>();
                            data.put("current_state", VideoChatStateManager.getInstance().getmCurrentState().toString());
                            sendUnexpectedError(UnexpectedError.SEARCH_STATE_TRANSITION_SENT_INVITATION_FAIL, data);
                            stopSearching(true);
                            return;
                        }

                        // The invitation carries dialogData's "match" entry, so a missing object
                        // or entry ends the search instead of sending an empty invitation.
                        if (dialogData == null) {
                            getActiveLogger().log("Agora RTM login, dialog data is null", LogLevel.ERROR);
                            sendUnexpectedError(UnexpectedError.SEARCH_DIALOG_DATA_IS_NULL);
                            stopSearching(true);
                            return;
                        }

                        if (dialogData.isNull("match")) {
                            getActiveLogger().log("Agora RTM login, match dialog data is null", LogLevel.ERROR);
                            sendUnexpectedError(UnexpectedError.SEARCH_MATCH_DIALOG_DATA_IS_NULL);
                            stopSearching(true);
                            return;
                        }

                        try {
                            String signalingData = dialogData.getString("match");

                            // The invitation goes out after callInvitationDelayMs on the main
                            // looper; JSON or other failures while scheduling fall to the
                            // Throwable handler below.
                            requestLifecycleSafeHandler(Looper.getMainLooper()).postDelayed(() -> {
                                String messageBody = VideoChatMessage.createVideoChatMessage("call_invitation", signalingData, mRtmChannelCode);

                                if (TextUtils.isEmpty(messageBody) || messageBody == null) {
                                    getActiveLogger().log("Sending call invitation has failed because created message is null ", LogLevel.ERROR);
                                    sendUnexpectedError(UnexpectedError.SEARCH_CALL_INVITATION_MESSAGE_IS_NULL);
                                    stopSearching(true);
                                } else {
                                    try {
                                        getActiveLogger().log("Sending call invitation", LogLevel.INFO);
                                        // The send result arrives through the default send
                                        // listener installed below, not through this call.
                                        VideoChatConfigurationManager.getInstance().getRtmHelper().sendMessage(matchSignalingUsername, messageBody, null);
                                    } catch (Exception e) {
                                        getActiveLogger().log("Sending call invitation has failed " + e.getMessage(), LogLevel.ERROR);
                                        sendUnexpectedError(UnexpectedError.SEARCH_CALL_INVITATION_MESSAGE_SEND_FAIL);
                                        VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
                                        stopSearching(true);
                                    }
                                    // Arms the ack timeout once the send has been attempted, so an
                                    // unanswered invitation ends in ACK_TIMEOUT and a new search.
                                    setCallTimeout();
                                }
                            }, callInvitationDelayMs);
                        } catch (Throwable t) {
                            getActiveLogger().log("Sending call invitation has failed because of an unexpected problem: " + t.getMessage(), LogLevel.ERROR);
                            sendUnexpectedError(UnexpectedError.SEARCH_CALL_INVITATION_EXCEPTION);
                            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(t);
                            stopSearching(true);
                        }
                    }
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("ecode", String.valueOf(errorInfo.getErrorCode()));
                    data.put("edescription", errorInfo.getErrorDescription());
                    data.put("type", "login");

                    getActiveLogger().log("RTM Login has failed: " + errorInfo, LogLevel.ERROR);
                    sendEventToServer(VideoChatServerEvent.AGORA_ERROR, data);
                    VideoChatStateManager.getInstance().onEvent(VideoChatEvent.ON_ERROR);

                    if (errorInfo.getErrorCode() == 8) {
                        stopSearching(true);
                    } else {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> stopSearching(false));
                        }
                    }

                }
            });

            VideoChatConfigurationManager.getInstance().getRtmHelper().setDefaultSendMessageListener(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    getActiveLogger().log("Successfully sent a message over RTM", LogLevel.INFO);
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    getActiveLogger().log("Failed to send a message over RTM: " + errorInfo, LogLevel.INFO);
                    HashMap<String, String> data = new HashMap<>();
                    data.put("ecode", String.valueOf(errorInfo.getErrorCode()));
                    data.put("edescription", errorInfo.getErrorDescription());
                    data.put("type", "message-send");
                    sendEventToServer(VideoChatServerEvent.AGORA_ERROR, data);

                    if (errorInfo.getErrorCode() == PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN.swigValue() || errorInfo.getErrorCode() == PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_FAILURE.swigValue()) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> stopSearching(false));
                        }
                    }

                }
            });
            // Handles incoming RTM messages; the text is decoded with the current signaling token,
            // and an unreadable message yields null and is ignored. Every path returns null as the
            // callback's value.
            VideoChatConfigurationManager.getInstance().getRtmHelper().setDefaultMessageReceivedListener(((message, peerId) -> {
                getActiveLogger().log("Received a message over RTM", LogLevel.INFO);
                try {
                    VideoChatMessage videoChatMessage = VideoChatMessage.getVideoChatMessage(message.getText(), configProvider.getConfig().getSignalingToken());
                    if (videoChatMessage == null) {
                        getActiveLogger().log("RTM videochat message is null", LogLevel.WARNING);
                        return null;
                    } else {
                        getActiveLogger().log("RTM videochat message type is " + videoChatMessage.getType() + " , rtmChannelCode: " + videoChatMessage.getRtmChannelCode(), LogLevel.INFO);
                    }

                    // Only invitation and ack messages can turn on channel code checking, and only
                    // when their code is non-empty and equals the current one.
                    if (videoChatMessage.getType().equals("call_invitation") || videoChatMessage.getType().equals("call_invitation_ack")) {
                        if (!TextUtils.isEmpty(videoChatMessage.getRtmChannelCode()) && videoChatMessage.getRtmChannelCode().equals(mRtmChannelCode)) {
                            // Once a single check succeeds, the rtm channel code is verified on every following message
                            getActiveLogger().log("Will use rtm channel code to verify messages", LogLevel.INFO);
                            mShouldUseRtmChannelCode = true;
                        }
                    }

                    // Once latched, a differing code drops the message. Example: current code "A",
                    // an invitation with "A" latches the check, then a later ack with "B" is
                    // reported as RTM_CHANNEL_CODE_CHECK_FAILED and ignored.
                    if (mShouldUseRtmChannelCode && !videoChatMessage.getRtmChannelCode().equals(mRtmChannelCode)) {
                        HashMap<String, String> eventData = new HashMap<>();
                        eventData.put("otherRtmChannelCode", videoChatMessage.getRtmChannelCode());
                        eventData.put("type", videoChatMessage.getType());
                        eventData.put("message", videoChatMessage.getBody());

                        getActiveLogger().log("RTM channel code check failed: " + eventData, LogLevel.WARNING);
                        sendEventToServer(VideoChatServerEvent.RTM_CHANNEL_CODE_CHECK_FAILED, eventData);
                        return null;
                    }

                    switch (videoChatMessage.getType()) {
                        case "call_invitation":
                            // Invitee side. The received-message listener is cleared before the
                            // state checks; both GOT_INVITATION and SENT_ACK must then succeed, or
                            // a new search starts.
                            VideoChatConfigurationManager.getInstance().getRtmHelper().clearMessageReceivedListener(true);

                            if (!VideoChatStateManager.getInstance().onEvent(VideoChatEvent.GOT_INVITATION).isSuccess()) {
                                getActiveLogger().log("Triggered got invitation but state transition has failed, current state: " + VideoChatStateManager.getInstance().getmCurrentState(), LogLevel.ERROR);
                                sendUnexpectedTrivialError(UnexpectedTrivialError.SEARCH_GOT_INVITATION_STATE_ERROR);
                                lookForACall();
                                return null;
                            }

                            if (!VideoChatStateManager.getInstance().onEvent(VideoChatEvent.SENT_ACK).isSuccess()) {
                                getActiveLogger().log("Triggered sent ack but state transition has failed, current state: " + VideoChatStateManager.getInstance().getmCurrentState(), LogLevel.ERROR);
                                sendUnexpectedTrivialError(UnexpectedTrivialError.SEARCH_SENT_ACK_STATE_ERROR);
                                lookForACall();
                                return null;
                            }

                            //Stop ping handler
                            stopPingTimeout();

                            // The ack has an empty body and the same channel code, and goes to the
                            // sender's peerId because the invitee has no matched username of its
                            // own.
                            String messageAck = VideoChatMessage.createVideoChatMessage("call_invitation_ack", "", mRtmChannelCode);
                            VideoChatConfigurationManager.getInstance().getRtmHelper().sendMessage(peerId, messageAck, null);

                            // The invitation body is the inviter's "match" data, used here as this
                            // side's call info.
                            matchFound(new JSONObject(videoChatMessage.getBody()));
                            break;
                        // Inviter side: the ack must arrive in a state that accepts GOT_ACK, and
                        // the stored dialog data is needed to build this side's call info.
                        case "call_invitation_ack":
                            VideoChatConfigurationManager.getInstance().getRtmHelper().clearMessageReceivedListener(true);

                            if (!VideoChatStateManager.getInstance().onEvent(VideoChatEvent.GOT_ACK).isSuccess()) {
                                getActiveLogger().log("Triggered got ack but state transition has failed, current state: " + VideoChatStateManager.getInstance().getmCurrentState(), LogLevel.ERROR);
                                sendUnexpectedTrivialError(UnexpectedTrivialError.SEARCH_GOT_ACK_STATE_ERROR);
                                lookForACall();
                                return null;
                            }
                            if (dialogData == null) {
                                getActiveLogger().log("Got ack but dialog data is null", LogLevel.ERROR);
                                sendUnexpectedTrivialError(UnexpectedTrivialError.SEARCH_DIALOG_DATA_NULL);
                                lookForACall();
                                return null;
                            }

                            // The ack timeout is cancelled before the "me" check, so missing data
                            // restarts the search at once instead of also firing ACK_TIMEOUT
                            // later.
                            stopCallTimeout();

                            if (dialogData.isNull("me")) {
                                getActiveLogger().log("Got ack but `me` dialog data is null", LogLevel.ERROR);
                                sendUnexpectedTrivialError(UnexpectedTrivialError.SEARCH_DIALOG_DATA_ME_NULL);
                                lookForACall();
                                return null;
                            }

                            matchFound(new JSONObject(dialogData.getString("me")));
                            break;
                    }
                } catch (Exception e) {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("error_message", e.getMessage());

                    getActiveLogger().log("An exception occurred while trying to listen new messages : " + e.getMessage(), LogLevel.ERROR);
                    sendUnexpectedTrivialError(UnexpectedTrivialError.SEARCH_RECEIVED_MESSAGE_EXCEPTION, data);
                    lookForACall();
                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
                }
                return null;
            }));
            // Losing the RTM connection at any point of the search ends it with the connection
            // error message.
            VideoChatConfigurationManager.getInstance().getRtmHelper().setDefaultDisconnectListener(() -> {
                getActiveLogger().log("Agora RTM disconnected, stopping searching", LogLevel.ERROR);
                sendUnexpectedError(UnexpectedError.SEARCH_AGORA_DISCONNECTED);
                stopSearching(true);
                return null;
            });
        } catch (Exception e) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
        }
    }

    /**
     * Arms a one-shot timer of callInvitationAckTimeoutMs. If the state is still WAITING_FOR_ACK
     * when it fires and ACK_TIMEOUT succeeds, the event is reported with the other user's id and a
     * new search starts; an ack that arrived first will have cancelled it through stopCallTimeout.
     */
    private void setCallTimeout() {
        callTimeoutHandler = requestLifecycleSafeHandler(Looper.getMainLooper());
        callTimeoutRunnable = () -> {
            VideoChatState state = VideoChatStateManager.getInstance().getmCurrentState();

            if (state == VideoChatState.WAITING_FOR_ACK) {
                if (VideoChatStateManager.getInstance().onEvent(VideoChatEvent.ACK_TIMEOUT).isSuccess()) {
                    getActiveLogger().log("Other user did not respond in time, will look for a new match", LogLevel.INFO);
                    HashMap<String, String> data = new HashMap<>();
                    data.put("other_id", String.valueOf(matchedUserId));
                    sendEventToServer(VideoChatServerEvent.INVITATION_TIMED_OUT, data);
                    lookForACall();
                }
            }

        };
        callTimeoutHandler.postDelayed(callTimeoutRunnable, callInvitationAckTimeoutMs);
    }

    /**
     * Removes every pending callback and message on the ack handler and drops both references, so
     * a later setCallTimeout starts fresh.
     */
    private void stopCallTimeout() {
        if (callTimeoutHandler != null) {
            callTimeoutHandler.removeCallbacksAndMessages(null);
        }

        callTimeoutHandler = null;
        callTimeoutRunnable = null;
    }

    /**
     * Removes pending ping runs but keeps the handler reference.
     */
    private void stopPingTimeout(){
        if (pingTimeoutHandler != null){
            pingTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Stops all three kinds of pending work: the ack timer, the ping loop and the delayed search
     * job. It runs at the start of every search, on both match paths, in stopSearching and on
     * detach.
     */
    public void clearTimeouts() {
        stopCallTimeout();
        stopPingTimeout();

        synchronized (LOCK_SEARCH_DELAYED_REQUEST) {
            if (delayedSearchRequest != null) {
                // Cancels the Kotlin coroutine job with no cause; the reference itself is cleared
                // only by the search callbacks.
                delayedSearchRequest.cancel(null);
            }
        }
    }

    /**
     * Starts one search attempt. If the fragment is unavailable, a dialog is open or a criteria
     * change is in flight, it reports a trivial error and returns, leaving no search running.
     * Otherwise it resets per-search state, clears timers, records the start time, plays the
     * calling sound and sends the request.
     */
    private void lookForACall() {
        getActiveLogger().log("Search fragment starting to look for a call", LogLevel.INFO);

        if (isUnavailable()) {
            getActiveLogger().log("lookForACall was called but the fragment is unavailable", LogLevel.WARNING);
            sendUnexpectedTrivialError(UnexpectedTrivialError.SEARCH_FRAGMENT_UNAVAILABLE);
            return;
        }

        if (hasActiveDialog) {
            getActiveLogger().log("lookForACall was called but has active dialog", LogLevel.WARNING);
            sendUnexpectedTrivialError(UnexpectedTrivialError.SEARCH_HAS_ACTIVE_DIALOG);
            return;
        }

        if (waitForLookingCall) {
            getActiveLogger().log("lookForACall was called but waiting for looking for a call", LogLevel.WARNING);
            sendUnexpectedTrivialError(UnexpectedTrivialError.SEARCH_WAIT_LOOKING_FOR_A_CALL);
            return;
        }

        // Channel code checking is turned on again only by the next matching invitation or ack.
        mShouldUseRtmChannelCode = false; // restart every time for the extra checking

        clearTimeouts();
        // Start time that onFakeMatch and the delayed dialog callbacks subtract from their delays.
        mStartLookForACallMs = System.currentTimeMillis();
        playCallingSound();

        VideoChatCallManager.Companion.getInstance().lookForACall(new SearchResponseListener() {
            @Override
            public void onConnectionFailed() {
                getActiveLogger().log("Search http connection error", LogLevel.ERROR);
                sendUnexpectedError(UnexpectedError.SEARCH_HTTP_CONNECTION_ERROR);
                stopSearching(true);

                // The request has ended, so there is no delayed job left to cancel.
                synchronized (LOCK_SEARCH_DELAYED_REQUEST) {
                    delayedSearchRequest = null;
                }
            }

            @Override
            public void onDelayedJobDefined(Job job) {
                synchronized (LOCK_SEARCH_DELAYED_REQUEST) {
                    delayedSearchRequest = job;
                }
            }

            @Override
            public void onExceptionOccurred(Exception e) {
                getActiveLogger().log("Search http client exception: " + e.getMessage(), LogLevel.ERROR);
                sendUnexpectedError(UnexpectedError.SEARCH_HTTP_CLIENT_EXCEPTION);
                stopSearching(true);

                synchronized (LOCK_SEARCH_DELAYED_REQUEST) {
                    delayedSearchRequest = null;
                }

                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
            }

            @Override
            public void onFakeMatch(VideoChatCallInfo callInfo, long milliseconds, VideoChatFakeCallConfiguration configuration) {
                getActiveLogger().log("Found a match(f)", LogLevel.INFO);

                // The delay counts from the search start. Example: a 3000 ms delay with 1200 ms
                // already elapsed waits 1800 ms more; with 4000 ms elapsed the negative result is
                // clamped to 0.
                long offset = milliseconds - (System.currentTimeMillis() - mStartLookForACallMs);

                if (offset < 0) {
                    offset = 0;
                }

                long finalOffset = offset;

                SearchFragment.this.requestLifecycleSafeHandler(Looper.getMainLooper())
                        .postDelayed(() -> {
                            // The fragment may have been detached during the wait; a failing
                            // transition restarts the search.
                            if (isAdded()){
                                try {
                                    getActiveLogger().log("Going into match(f) state", LogLevel.INFO);
                                    SearchFragment.this.goToFakeMatchState(callInfo, configuration);
                                } catch (Exception e) {
                                    SearchFragment.this.lookForACall();
                                    getActiveLogger().log("could not go into match(f) state " + e.getMessage(), LogLevel.INFO);
                                    sendUnexpectedTrivialError(UnexpectedTrivialError.SEARCH_FAKE_MATCH_FAIL);
                                }
                            }

                        }, finalOffset);
            }

            @Override
            public void onHasWaitingCall() {
                getActiveLogger().log("Has a waiting call, stopping searching", LogLevel.INFO);
                stopSearching(false);
            }

            @Override
            public void onHealthCheckFailed() {
                getActiveLogger().log("Search has failed due to health check", LogLevel.INFO);
                showHealthCheckFailDialog();
            }

            @Override
            public void onNewRtmChannelCode(String newRtmChannelCode) {
                // The new code is used by every later invitation, ack, channel code check and
                // server event.
                getActiveLogger().log("Setting a new RTM Channel Code " + newRtmChannelCode, LogLevel.INFO);
                mRtmChannelCode = newRtmChannelCode;
            }

            @Override
            public void onShowBehaviorWarningDialog(BehaviorWarningDialogData behaviorWarningDialogData) {
                getActiveLogger().log("Will show behavior warning dialog", LogLevel.INFO);

                // The warning is shown without a delay. Showing it tells the server the warning
                // was seen, and dismissing it ends the search without an error message.
                DialogFragment dialog = getBehaviorWarningDialog(behaviorWarningDialogData, new DialogListener() {
                    @Override
                    public void onShown() {
                        getActiveLogger().log("Showed behavior warning dialog", LogLevel.INFO);
                        VideoChatCallManager.Companion.getInstance().sendWarningDialogSeen();
                    }

                    @Override
                    public void onDismiss() {
                        getActiveLogger().log("Dismissed behavior warning dialog", LogLevel.INFO);
                        stopSearching(false);
                    }

                    @Override
                    public void onButtonClicked() {
                    }

                    @Override
                    public void onClose() {
                    }
                });

                // Shown only while attached; the calling sound stops first, and a failure to show
                // restarts the search.
                if (isAdded()) {
                    try {
                        stopCallingSound();
                        showDialog(getParentFragmentManager(), dialog, "BWD");
                    } catch (Exception e) {
                        lookForACall();
                        getActiveLogger().log("Could not show behavior warning dialog " + e.getMessage(), LogLevel.INFO);
                        sendUnexpectedTrivialError(UnexpectedTrivialError.SEARCH_BEHAVIOR_WARNING_SHOW_FAIL);
                    }
                }
            }

            @Override
            public void onShowCoinClaimDialog(JSONObject promotionDialogData, long delay, String seenUrl) {
                getActiveLogger().log("will show coin claim dialog", LogLevel.INFO);

                // Delay measured from the search start and clamped at 0, as in onFakeMatch.
                long offset = delay - (System.currentTimeMillis() - mStartLookForACallMs);

                if (offset < 0) {
                    offset = 0;
                }

                DialogFragment coinClaimDialog = getCoinClaimDialog(promotionDialogData, new CoinClaimDialogListener() {
                    @Override
                    public void onCoinClaimed(int newCoin) {
                        getActiveLogger().log("Claimed coin through the dialog", LogLevel.INFO);

                        // Stores the balance returned by the claim in the shared config so the
                        // coin text shows it.
                        configProvider.getConfig().setCoins(newCoin);
                        updateCoinText();
                    }

                    @Override
                    public void onShown() {
                        getActiveLogger().log("Showed coin claim dialog", LogLevel.INFO);
                        VideoChatCallManager.Companion.getInstance().sendPromotionDialogSeenEvent(seenUrl);
                    }

                    @Override
                    public void onDismiss() {
                        getActiveLogger().log("Dismissed coin claim dialog", LogLevel.INFO);
                        // The flag must be cleared before lookForACall, whose active-dialog guard
                        // would otherwise refuse to search.
                        hasActiveDialog = false;
                        lookForACall();
                    }

                    @Override
                    public void onButtonClicked() {
                    }

                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onNavigateToCoinsPage() {
                        // Leaving for the coins page ends the search without an error message.
                        stopSearching(false);
                    }
                });
                // Not cancelable, so back presses and outside taps cannot dismiss it; it closes
                // only through its own actions.
                coinClaimDialog.setCancelable(false);

                long finalOffset = offset;
                requestLifecycleSafeHandler(Looper.getMainLooper())
                        .postDelayed(() -> {
                            if (isAdded()) {
                                try {
                                    stopCallingSound();
                                    showDialog(getParentFragmentManager(), coinClaimDialog, "promotionDialog");
                                } catch (Exception e) {
                                    lookForACall();
                                    getActiveLogger().log("Could not show coin claim dialog " + e.getMessage(), LogLevel.INFO);
                                    sendUnexpectedTrivialError(UnexpectedTrivialError.SEARCH_COIN_CLAIM_SHOW_FAIL);
                                }
                            }
                        }, finalOffset);

            }

            @Override
            public void onShowCoinPromotionDialog(JSONObject promotionDialogData, long delay, String seenUrl) {
                getActiveLogger().log("Will show coin promotion dialog", LogLevel.INFO);
                // Delay measured from the search start and clamped at 0, as in onFakeMatch.
                long offset = delay - (System.currentTimeMillis() - mStartLookForACallMs);

                if (offset < 0) {
                    offset = 0;
                }

                DialogFragment coinPromotionDialog = getCoinPromotionDialog(promotionDialogData, new CoinPromotionDialogListener() {
                    @Override
                    public void onCoinPurchase(int newCoin) {
                        getActiveLogger().log("Purchased coin through the coin promotion dialog", LogLevel.INFO);

                        // Stores the balance after the purchase in the shared config and refreshes
                        // the coin text.
                        configProvider.getConfig().setCoins(newCoin);
                        updateCoinText();
                    }

                    @Override
                    public void onShown() {
                        getActiveLogger().log("Showed coin promotion dialog", LogLevel.INFO);
                        VideoChatCallManager.Companion.getInstance().sendPromotionDialogSeenEvent(seenUrl);
                    }

                    @Override
                    public void onDismiss() {
                        getActiveLogger().log("Dismissed coin promotion dialog", LogLevel.INFO);
                        // Cleared before restarting the search for the same reason as in the coin
                        // claim dialog.
                        hasActiveDialog = false;
                        lookForACall();
                    }

                    @Override
                    public void onButtonClicked() {
                    }

                    @Override
                    public void onClose() {
                    }
                });

                long finalOffset = offset;
                requestLifecycleSafeHandler(Looper.getMainLooper())
                        .postDelayed(() -> {
                            if (isAdded()) {
                                try {
                                    stopCallingSound();

                                    // A null dialog from the subclass is skipped, leaving
                                    // hasActiveDialog false.
                                    if (coinPromotionDialog != null) {
                                        coinPromotionDialog.setCancelable(false);
                                        showDialog(getParentFragmentManager(), coinPromotionDialog, "promotionDialog");
                                    }

                                } catch (Exception e) {
                                    lookForACall();
                                    getActiveLogger().log("Could not show coin promotion dialog " + e.getMessage(), LogLevel.INFO);
                                    sendUnexpectedTrivialError(UnexpectedTrivialError.SEARCH_COIN_PROMOTION_SHOW_FAIL);
                                }
                            }
                        }, finalOffset);
            }


            @Override
            public void onShowContinueChatDialog(JSONObject promotionDialogData, long delay, String seenUrl) {
                getActiveLogger().log("Will show gender selection change dialog", LogLevel.INFO);

                long offset = delay - (System.currentTimeMillis() - mStartLookForACallMs);

                if (offset < 0) {
                    offset = 0;
                }

                // optBoolean yields false when the key is missing, which sends the user down the
                // coins activity path.
                boolean hasEnoughCoinForContinueChat = promotionDialogData.optBoolean("hasEnoughCoinForContinueChat");

                // Checked before the dialog is built; without an attached fragment and activity
                // the search ends with the error message.
                if (!isAdded() || getActivity() == null) {
                    getActiveLogger().log("Could not show gender selection dialog, fragment not added", LogLevel.INFO);
                    sendUnexpectedError(UnexpectedError.SEARCH_GENDER_DIALOG_FRAGMENT_NOT_ADDED);
                    stopSearching(true);

                    return;
                }

                DialogFragment continueWithGirlsDialog = getContinueWithGirlsDialog(new DialogListener() {
                    @Override
                    public void onShown() {
                        getActiveLogger().log("Showed gender selection dialog", LogLevel.INFO);
                        VideoChatCallManager.Companion.getInstance().sendPromotionDialogSeenEvent(seenUrl);
                    }


                    @Override
                    public void onButtonClicked() {
                        // With enough coins the criteria are changed on the server; the entry
                        // listener's onEntry then restarts the search.
                        if (hasEnoughCoinForContinueChat) {
                            getActiveLogger().log("Clicked the button, has enough coin, changing search criteria", LogLevel.INFO);
                            VideoChatCallManager.Companion.getInstance().changeSearchCriteria(1, configProvider.getConfig().getSelectedRegionServerKey(), getEntryResponseListener());
                        } else {
                            getActiveLogger().log("Clicked the button, has not enough coin, starting coin activity", LogLevel.INFO);

                            // Without enough coins the search stops and the coins activity opens
                            // with the required amount; onActivityResult resumes the search after
                            // a successful purchase.
                            stopSearching(false);
                            startCoinsActivity(KEY_CODE_COIN_ACTIVITY, configProvider.getConfig().getGenderChangeRequiredCoin());
                        }
                    }

                    @Override
                    public void onClose() {
                        getActiveLogger().log("Closed gender selection change dialog, will look for a call", LogLevel.INFO);
                        // Closing the dialog restarts the search; onDismiss clears
                        // hasActiveDialog, but this call runs inside the close callback.
                        lookForACall();
                    }

                    @Override
                    public void onDismiss() {
                        // Only the flag is cleared here; the search restarts through onClose or
                        // the criteria change path.
                        getActiveLogger().log("Dismissed gender selection change dialog", LogLevel.INFO);
                        hasActiveDialog = false;
                    }
                });

                try {

                    if (isAdded()) {
                        SearchFragment.this.requestLifecycleSafeHandler(Looper.getMainLooper())
                                .postDelayed(() -> {
                                    if (isAdded()) {
                                        try {
                                            stopCallingSound();
                                            showDialog(getParentFragmentManager(), continueWithGirlsDialog, "ContinueWithGirls");
                                        } catch (Exception m) {
                                            lookForACall();
                                            getActiveLogger().log("Could not show gender selection dialog " + m.getMessage(), LogLevel.INFO);
                                            sendUnexpectedTrivialError(UnexpectedTrivialError.SEARCH_GENDER_DIALOG_SHOW_FAIL);
                                        }
                                    }
                                }, offset);

                    }
                } catch (Exception e) {
                    lookForACall();
                    getActiveLogger().log("Could not show gender selection dialog " + e.getMessage(), LogLevel.INFO);
                    sendUnexpectedTrivialError(UnexpectedTrivialError.SEARCH_GENDER_DIALOG_SHOW_FAIL);
                }
            }

            @Override
            public void onShowGreenListPreventionDialog(JSONObject responseJSON) {
                getActiveLogger().log("Will show green list prevention dialog", LogLevel.INFO);
                showGreenListPreventionDialog(responseJSON);
            }

            @Override
            public void onShowInvitePromotionDialog(InvitePromotionDialogData invitePromotionDialogData, long delay, String seenUrl) {
                getActiveLogger().log("Will show invite promotion dialog", LogLevel.INFO);

                long offset = delay - (System.currentTimeMillis() - mStartLookForACallMs);

                if (offset < 0) {
                    offset = 0;
                }

                DialogFragment dialog = getInvitePromotionDialog(invitePromotionDialogData,
                        new DialogListener() {
                            @Override
                            public void onShown() {
                                getActiveLogger().log("Showed invite promotion dialog", LogLevel.INFO);
                            }

                            @Override
                            public void onDismiss() {
                                getActiveLogger().log("Dismissed invite promotion dialog", LogLevel.INFO);
                                hasActiveDialog = false;
                                // The seen event is sent on dismissal for this dialog, not when it
                                // is shown, and the search then restarts.
                                VideoChatCallManager.Companion.getInstance().sendPromotionDialogSeenEvent(seenUrl);
                                lookForACall();
                            }

                            @Override
                            public void onButtonClicked() {
                            }

                            @Override
                            public void onClose() {
                            }
                        });

                // A failure to show the dialog when the delay ends restarts the search.
                requestLifecycleSafeHandler(Looper.getMainLooper())
                        .postDelayed(() -> {
                            try {
                                stopCallingSound();
                                showDialog(getParentFragmentManager(), dialog, "invitePromotionDialog");
                            } catch (Exception e) {
                                lookForACall();
                                getActiveLogger().log("Could not show invite promotion dialog " + e.getMessage(), LogLevel.INFO);
                                sendUnexpectedTrivialError(UnexpectedTrivialError.SEARCH_INVITE_SHOW_FAIL);
                            }
                        }, offset);
            }

            @Override
            public void onShowVerifyEmailDialog(JSONObject responseJSON) {
                getActiveLogger().log("Will show email verification dialog", LogLevel.INFO);
                showVerifyEmailDialog(responseJSON);
            }

            @Override
            public void onShowWhitelistedCandidateDialog(JSONObject responseJSON) {
                getActiveLogger().log("Will show whitelist candidate dialog", LogLevel.INFO);
                showWhitelistedCandidateDialog(responseJSON);
            }

            @Override
            public void onSuccess(VideoChatSearchModel searchModel) {
                getActiveLogger().log("Search finished successfully, match: " + searchModel.getMatchedSignalingUsername() + ", " + searchModel.getMatchedUserId(), LogLevel.INFO);
                setAgoraCallbacks();
                configProvider.getConfig().setSignalingToken(searchModel.getSignalingToken());
                matchedUserId = searchModel.getMatchedUserId();
                dialogData = searchModel.getDialogData();
                matchSignalingUsername = searchModel.getMatchedSignalingUsername();

                try {
                    VideoChatConfigurationManager.getInstance().getRtmHelper().login(searchModel.getSignalingUsername(), configProvider.getConfig().getSignalingToken(), null);

                } catch (Exception e) {
                    // A login call that throws ends the search without the connection error
                    // message.
                    stopSearching(false);
                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
                }
            }

            @Override
            public void onSuccess(JSONObject responseJSON) {
                // The search response has arrived, so any delayed job reference is dropped; the
                // coin text is refreshed because the response may carry a new balance.
                synchronized (LOCK_SEARCH_DELAYED_REQUEST) {
                    delayedSearchRequest = null;
                }

                updateCoinText();
            }

            @Override
            public void onExitSearch() {
                // The server asked to leave the search, which ends it with the connection error
                // message.
                stopSearching(true);
            }

        }, extraParams);
    }

    /**
     * The cause goes in first and caller data after, so a caller "cause" entry would replace it;
     * the result is sent as UNEXPECTED_ERROR.
     */
    private void sendUnexpectedError(UnexpectedError error, HashMap<String, String> data) {
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("cause", error.getType());

        if (data != null) {
            eventData.putAll(data);
        }

        sendEventToServer(VideoChatServerEvent.UNEXPECTED_ERROR, eventData);
    }

    /**
     * Same layout as sendUnexpectedError, sent as UNEXPECTED_TRIVIAL_ERROR.
     */
    private void sendUnexpectedTrivialError(UnexpectedTrivialError error, HashMap<String, String> data) {
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("cause", error.getType());

        if (data != null) {
            eventData.putAll(data);
        }

        sendEventToServer(VideoChatServerEvent.UNEXPECTED_TRIVIAL_ERROR, eventData);
    }

    /**
     * Checks whether all the requirements are in place and starts looking
     * for a match
     */
    public void lookForACallIfApplicable() {
        getActiveLogger().log("Starting searching if everything is in place", LogLevel.INFO);

        // Requires a provider, a config and a non-empty signaling token; otherwise the search
        // never starts and the host exits with the error message.
        if (configProvider == null || configProvider.getConfig() == null || TextUtils.isEmpty(configProvider.getConfig().getSignalingToken())) {

            HashMap<String, String> eventData = new HashMap<>();


            // Only the first failing check is reported: a missing provider, then a missing config,
            // else the empty token value.
            if (configProvider == null) {
                eventData.put("null_config_provider", "true");
            } else if (configProvider.getConfig() == null) {
                eventData.put("null_config", "true");
            } else {
                eventData.put("signaling_token", configProvider.getConfig().getSignalingToken());
            }

            getActiveLogger().log("Something seems wrong: " + eventData, LogLevel.INFO);
            sendUnexpectedError(UnexpectedError.SEARCH_LOOK_FOR_A_CALL_CONFIG_ERROR, eventData);
            stopSearching(true);

        } else {

            getActiveLogger().log("Everything seems ok, starting searching", LogLevel.INFO);
            lookForACall();
        }

    }

    public void initialize() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == KEY_CODE_COIN_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                waitForLookingCall = true;
                VideoChatCallManager.Companion.getInstance().changeSearchCriteria(1, configProvider.getConfig().getSelectedRegionServerKey(), getEntryResponseListener());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        matchListener = (VideoChatListener) context;

        configProvider = VideoChatConfigProviderSingleton.getInstance();

        if (configProvider.getConfig() == null) {
            if (getActivity() != null) {
                sendUnexpectedError(UnexpectedError.SEARCH_START_NULL_CONFIG_ON_ATTACH);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            hasActiveDialog = savedInstanceState.getBoolean(KEY_HAS_ACTIVE_DIALOG);
        }

        if (configProvider.getConfig() == null) {

            if (getActivity() != null) {
                sendUnexpectedError(UnexpectedError.SEARCH_START_NULL_CONFIG_ON_CREATE);
                getActivity().finish();
            }
        } else {
            if (configProvider.getConfig().getSignalingToken().isEmpty() || configProvider.getConfig().getSignalingUsername().isEmpty()) {

                if (getActivity() != null) {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("signaling_token", configProvider.getConfig().getSignalingToken());
                    data.put("signaling_username", configProvider.getConfig().getSignalingUsername());
                    sendUnexpectedError(UnexpectedError.SEARCH_START_EMPTY_SIGNALING_DATA, data);
                    getActivity().finish();
                }
            } else {
                pingTimeoutMs = configProvider.getConfig().getPingSearchInterval() * 1000;
                callInvitationAckTimeoutMs = configProvider.getConfig().getCallInvitationTimeout() * 1000;
                callInvitationDelayMs = configProvider.getConfig().getCallInvitationDelayMS();

                // Lifecycle-bound handler created with no explicit looper.
                fakeMatchDelayHandler = requestLifecycleSafeHandler();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        clearTimeouts();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getNonNullContext()).unregisterReceiver(checkVideoCallBroadcastReceiver);
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        if (!shouldStartLookingForACallOnStart()) {
            lookForACallIfApplicable();
        }

        LocalBroadcastManager.getInstance(getNonNullContext()).registerReceiver(checkVideoCallBroadcastReceiver, VideoChatConfigurationManager.getInstance().getVideoCallBroadcastIntentFilter());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so a recreated fragment still knows a dialog is open and does not start a second
        // search.
        outState.putBoolean(KEY_HAS_ACTIVE_DIALOG, hasActiveDialog);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        stopCallingSound();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBackButtonClickListener(view);
    }

    /**
     * The view must be focusable in touch mode and hold focus to receive key events. Only the back
     * key's ACTION_UP is handled, so one press stops the search once, and only while the view and
     * activity exist; it then consumes the event.
     */
    public void setBackButtonClickListener(View view) {
        // make sure you call this method on view created
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((view1, keyCode, keyEvent) -> {
            View v = getView();
            FragmentActivity activity = getActivity();

            if (keyCode == android.view.KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP && v != null && activity != null) {
                stopSearching(false);
                return true;
            }

            return false;
        });
    }

    @Override
    public void showDialog(FragmentManager manager, DialogFragment dialog, String tag) {
        hasActiveDialog = true;
        super.showDialog(manager, dialog, tag);
    }

    /**
     * Stops searching and exits.
     *
     * @param errorMessage Whether the connection error message is passed to the exit callback
     */
    public void stopSearching(boolean errorMessage) {
        getActiveLogger().log("Stopping searching", LogLevel.INFO);

        stopCallingSound();
        try {
            VideoChatConfigurationManager.getInstance().getRtmHelper().clearDefaultCallbacks();
        } catch (Exception e) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
        }

        VideoChatCallManager.Companion.getInstance().stopSearching(null);
        clearTimeouts();

        if (errorMessage) {
            matchListener.onExit(VideoChatConfigurationManager.getInstance().getConnectionErrorMessage());
        } else {
            matchListener.onExit();
        }

    }

    /**
     * Handles the response to changeSearchCriteria from both the continue-chat dialog and the
     * coins activity result. onEntry is its only path that clears waitForLookingCall and restarts
     * the search, whatever the success flag; warning and whitelisted responses end the search
     * instead.
     */
    private EntryResponseListener getEntryResponseListener() {
        return new EntryResponseListener() {
            @Override
            public void onBehaviorWarning(BehaviorWarningDialogData randomCallWarningDialogData) {
                getActiveLogger().log("Gender change and entry in search: show behavior warning dialog, stop searching", LogLevel.WARNING);
                stopSearching(false);
            }

            @Override
            public void onConnectionFailed() {
                getActiveLogger().log("Gender change and entry in search: connection failed", LogLevel.ERROR);
                sendUnexpectedError(UnexpectedError.SEARCH_GENDER_CHANGE_HTTP_CONNECTION_ERROR);
                stopSearching(true);
            }

            @Override
            public void onEntry(VideoChatRandomCallEntry randomCallEntry, boolean success) {
                getActiveLogger().log("Gender change and entry in search: onEntry, will look for a call", LogLevel.INFO);
                waitForLookingCall = false;
                lookForACall();
            }

            @Override
            public void onExceptionOccurred(Exception e) {
                getActiveLogger().log("Gender change and entry in search: connection failed with exception", LogLevel.ERROR);
                sendUnexpectedError(UnexpectedError.SEARCH_GENDER_CHANGE_HTTP_CLIENT_EXCEPTION);
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
                stopSearching(true);
            }

            @Override
            public void onHasWaitingCall() {
                getActiveLogger().log("Gender change and entry in search: has waiting call, will check it", LogLevel.INFO);
                // A waiting call is checked before the callee screen opens; connection failures
                // end the search with the error message.
                VideoChatCallManager.Companion.getInstance().checkCall(new CheckCallResponseListener() {
                    @Override
                    public void onConnectionFailed() {
                        getActiveLogger().log("Gender change and entry in search: has waiting call, check call failed", LogLevel.ERROR);
                        sendUnexpectedError(UnexpectedError.SEARCH_INCOMING_CALL_HTTP_CONNECTION_ERROR);
                        stopSearching(true);
                    }

                    @Override
                    public void onExceptionOccurred(Exception e) {
                        getActiveLogger().log("Gender change and entry in search: has waiting call, check call failed with exception", LogLevel.ERROR);
                        sendUnexpectedError(UnexpectedError.SEARCH_INCOMING_CALL_HTTP_CLIENT_EXCEPTION);
                        stopSearching(true);
                    }

                    @Override
                    public void onStartCalleeActivity(VideoChatDirectCalleeInfo directCalleeInfo) {
                        getActiveLogger().log("Gender change and entry in search: has waiting call, starting call activity", LogLevel.INFO);
                        stopCallingSound();
                        startCalleeActivity(directCalleeInfo);
                    }

                    @Override
                    public void onSuccess(JSONObject responseJSON) {
                    }
                });
            }

            @Override
            public void onWhitelistedCandidateDialog(JSONObject responseJSON) {
                getActiveLogger().log("Gender change and entry in search: show white listed dialog, stop searching", LogLevel.WARNING);
                stopSearching(false);
            }

            @Override
            public void onShowWhiteListedInfo(WhiteListedUserInfo whiteListedUserInfoResponse) {
                getActiveLogger().log("Gender change and entry in search: show whitelisted info, do nothing", LogLevel.INFO);
                // do not do anything
            }

            @Override
            public void onSuccess(JSONObject responseJSON) {
                getActiveLogger().log("Gender change and entry in search: success", LogLevel.INFO);
            }
        };
    }


    /**
     * Set at each lookForACall and read by the delayed callbacks; 0 until the first search.
     */
    private long mStartLookForACallMs = 0;

    /**
     * Returning true stops onResume from starting the search, leaving it to the subclass.
     */
    public boolean shouldStartLookingForACallOnStart() {
        return false;
    }

    /**
     * Called after the listener has been told of a real or fake match.
     */
    public abstract void onToMatchFragmentTransition();

    public abstract void startCalleeActivity(VideoChatDirectCalleeInfo directCalleeInfo);

    /**
     * The dialogs returned by these factories are shown through showDialog, which sets
     * hasActiveDialog; their listeners drive the search as wired up in lookForACall.
     */
    public abstract DialogFragment getBehaviorWarningDialog(BehaviorWarningDialogData behaviorWarningDialogData, DialogListener listener);

    public abstract DialogFragment getCoinClaimDialog(JSONObject promotionDialogData, CoinClaimDialogListener listener);

    public abstract DialogFragment getCoinPromotionDialog(JSONObject promotionDialogData, CoinPromotionDialogListener listener);

    public abstract DialogFragment getContinueWithGirlsDialog(DialogListener continueWithGirlsDialogListener);

    public abstract DialogFragment getInvitePromotionDialog(InvitePromotionDialogData invitePromotionDialogData, DialogListener dialogListener);

    /**
     * Played at the start of every search attempt and stopped before any dialog or callee screen,
     * on stop and on exit.
     */
    public abstract void playCallingSound();

    public abstract void stopCallingSound();

    public abstract void showHealthCheckFailDialog();

    public abstract void showGreenListPreventionDialog(JSONObject responseJSON);

    public abstract void showVerifyEmailDialog(JSONObject responseJSON);

    public abstract void showWhitelistedCandidateDialog(JSONObject responseJSON);

    /**
     * The key code comes back as the request code in onActivityResult.
     */
    public abstract void startCoinsActivity(int keyCode, int amount);

    public abstract void startCoinsActivity();

    /**
     * Called after each search response and after a claim or purchase changes the balance in the
     * config.
     */
    public abstract void updateCoinText();
}
