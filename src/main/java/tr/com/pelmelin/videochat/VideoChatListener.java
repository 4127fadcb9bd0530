/*
 * Callback contract through which the video chat module reports search start, matches and fake
 * matches, conversation start, server events, failed payments, stopped call sounds, closed calls
 * and exits to the host app. The implementation receives call info, configuration and tokens as
 * arguments and keeps none of them in this interface.
 */
package tr.com.pelmelin.videochat;

import java.util.HashMap;

import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent;
import tr.com.pelmelin.videochat.pojos.VideoChatCallConfiguration;
import tr.com.pelmelin.videochat.pojos.VideoChatCallInfo;
import tr.com.pelmelin.videochat.pojos.VideoChatFakeCallConfiguration;

public interface VideoChatListener {

    void startSearching();

    void sendServerEvent(VideoChatServerEvent event,
                         String callInfoString,
                         String callConfigurationString,
                         String message,
                         HashMap<String, String> extras);

    void callClosed();

    void stopCallSound();

    void onExit();

    /**
     * Overload of onExit that also passes an exit code to the host.
     */
    void onExit(int exitCode);

    void onPaymentFailed(int coinAmount, String signalingToken);

    void matchFound(VideoChatCallInfo callInfo,
                    VideoChatCallConfiguration callConfiguration,
                    String signalingToken,
                    boolean isCaller);

    void startConversation(VideoChatCallInfo callInfo,
                           VideoChatCallConfiguration callConfiguration,
                           String signalingToken,
                           int callType,
                           String channelName,
                           String rtcToken,
                           String rtmToken,
                           boolean isRandomCall);

    void fakeMatchFound(VideoChatCallInfo callInfo,
                        VideoChatFakeCallConfiguration config);
}
