/*
 * Wraps the JSON messages exchanged over RTM as a type, a body and a channel code.
 * createVideoChatMessage serializes them, and getVideoChatMessage parses them back. For a type
 * listed in secureTypes, the body must be JSON with data and hash fields. The hash is recomputed
 * from the signaling token and data with VideoChatUtils.hash, and only on a match is the body
 * replaced by data. Any failed check reports MESSAGE_DECODE_HASH_CHECK_FAILED through
 * VideoChatCallManager and returns null, while other types pass through unchecked.
 */
package tr.com.pelmelin.videochat;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent;
import tr.com.pelmelin.videochat.helpers.VideoChatCallManager;
import tr.com.pelmelin.videochat.logger.LogLevel;
import tr.com.pelmelin.videochat.logger.LoggerKt;
import tr.com.pelmelin.videochat.utils.VideoChatUtils;

public class VideoChatMessage {

    private String type;
    private String body;
    private String rtmChannelCode;

    public static final String MESSAGE = "message";
    public static final String MESSAGE_TRANSLATION = "message_translation";
    public static final String CALL_INVITATION = "call_invitation";
    public static final String CALL_INVITATION_ACK = "call_invitation_ack";
    public static final String CALL_INVITATION_ACCEPT = "call_invitation_accept";
    public static final String CALL_INVITATION_DECLINE = "call_invitation_decline";
    public static final String SCREEN_CAPTURE = "screen_capture_started";
    public static final String SERVER_MESSAGE = "server_message";
    public static final String JOIN_DIRECT_CALL = "join_direct_call";
    public static final String JOIN_DIRECT_CALL_ACK = "join_direct_call_ack";
    public static final String ACCEPT_DIRECT_CALL = "accept_direct_call";
    public static final String ACCEPT_DIRECT_CALL_ACK = "accept_direct_call_ack";
    public static final String DECLINE_DIRECT_CALL = "decline_direct_call";

    /**
     * Types that must carry a hashed body; matched by exact string equality in isSecureMessage.
     */
    private static final String[] secureTypes = { CALL_INVITATION, SERVER_MESSAGE, JOIN_DIRECT_CALL };

    /**
     * Parse errors are recorded through the exception logger and not rethrown, so any field not
     * yet read stays null.
     */
    private VideoChatMessage(JSONObject json) {
        try {
            this.type = json.getString("type");

            // isNull is true for a missing key and for JSON null, so body stays null rather than
            // becoming the text "null".
            if (!json.isNull("body")) {
                this.body = json.getString("body");
            }

            if (!json.isNull("rtmChannelCode")) {
                this.rtmChannelCode = json.getString("rtmChannelCode");
            }
        } catch (Throwable throwable) {
            VideoChatConfigurationManager
                    .getInstance()
                    .getExceptionLogger()
                    .recordException(throwable);
        }
    }

    /**
     * org.json's put with a null value leaves the key out, so a null body or channel code is
     * omitted and reads back as null through the isNull checks. Returns null if building the JSON
     * fails.
     */
    public static String createVideoChatMessage(String type, String body, String rtmChannelCode) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("body", body);
            json.put("rtmChannelCode", rtmChannelCode);

            return json.toString();
        } catch (JSONException e) {
            LoggerKt.getActiveLogger().log("Failed to create videochat message string from given items: "
                    + type + ", " + body + ", " + rtmChannelCode + ": " + e.getMessage(), LogLevel.ERROR);
            VideoChatConfigurationManager
                    .getInstance()
                    .getExceptionLogger().recordException(e);
            return null;
        }
    }

    /**
     * Example: a "message" type comes back unchecked. A "join_direct_call" body of
     * {"data":"x","hash":h} comes back with body "x" only when h equals hash(token, "x"), and
     * otherwise returns null. Invalid outer or body JSON throws JSONException.
     */
    public static VideoChatMessage getVideoChatMessage(String encodedMessageString, String signalingToken) throws JSONException {
        JSONObject json = new JSONObject(encodedMessageString);
        VideoChatMessage message = new VideoChatMessage(json);

        if (isSecureMessage(message.getType())) {
            // A null or empty token fails before any hashing.
            if (TextUtils.isEmpty(signalingToken)) {
                sendServerEventOnMessageDecodeFailure(VideoChatServerEvent.MESSAGE_DECODE_HASH_CHECK_FAILED, encodedMessageString, signalingToken);
                return null;
            }

            if (message.getBody() == null) {
                sendServerEventOnMessageDecodeFailure(VideoChatServerEvent.MESSAGE_DECODE_HASH_CHECK_FAILED, encodedMessageString, signalingToken);
                return null;
            }

            // A body that is not valid JSON throws JSONException to the caller instead of
            // reporting a decode failure.
            JSONObject body = new JSONObject(message.getBody());

            if (!body.isNull("data") && !body.isNull("hash")) {
                String sentHash = body.getString("hash");
                String data = body.getString("data");

                String expectedHash = VideoChatUtils.hash(signalingToken, data);

                if (expectedHash.equals(sentHash)) {
                    // Replaces the envelope with the inner data, so callers see only the payload.
                    message.setBody(data);
                    return message;
                } else {
                    sendServerEventOnMessageDecodeFailure(VideoChatServerEvent.MESSAGE_DECODE_HASH_CHECK_FAILED, encodedMessageString, signalingToken);
                    return null;
                }
            } else {
                sendServerEventOnMessageDecodeFailure(VideoChatServerEvent.MESSAGE_DECODE_HASH_CHECK_FAILED, encodedMessageString, signalingToken);
                return null;
            }
        } else {
            return message;
        }
    }

    /**
     * Sends the raw message and token as extras; the call info, configuration and message
     * arguments are null.
     */
    private static void sendServerEventOnMessageDecodeFailure(VideoChatServerEvent event,
                                                              String encodedMessageString,
                                                              String token) {
        HashMap<String, String> stringHashMap = new HashMap<>();
        stringHashMap.put("rawMessage", encodedMessageString);
        stringHashMap.put("signalingToken", token);

        VideoChatCallManager callManager = VideoChatCallManager.Companion.getInstance();
        callManager.sendServerEvent(
                event,
                null, null, null,
                stringHashMap
        );
    }

    /**
     * Builds a fresh list on each call and checks the three entries in order.
     */
    private static boolean isSecureMessage(String type) {
        return Arrays.asList(secureTypes).contains(type);
    }

    public String getBody() {
        return body;
    }

    public String getRtmChannelCode() {
        return rtmChannelCode;
    }

    public String getType() {
        return type;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
