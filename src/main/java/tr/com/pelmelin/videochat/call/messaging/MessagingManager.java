/*
 * Runs the text chat of a video call: it keeps a list of chat items bound to a RecyclerView
 * adapter, sends outgoing chat over the RTM helper as VideoChatMessage strings wrapping JSON
 * bodies, and routes incoming RTM messages by type to the chat list, translations, server payment
 * and gift events and screen-capture notices before telling the listener. A manager is made by the
 * nested builder, then initialize() must run before sending or scrolling, because it creates the
 * list and registers the RTM callbacks. Most entry points and callbacks take one shared mutex and
 * return early once destroy() has set isCallFinished. Background work that touches the list is
 * posted to the main looper through tracked Handlers, and translations are matched to rows by
 * message id.
 */
package tr.com.pelmelin.videochat.call.messaging;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tr.com.pelmelin.videochat.VideoChatConfigurationManager;
import tr.com.pelmelin.videochat.VideoChatMessage;
import tr.com.pelmelin.videochat.VideoChatMessageAdapter;
import tr.com.pelmelin.videochat.enumerations.VideoChatMessageSenderType;
import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent;
import tr.com.pelmelin.videochat.helpers.VideoChatCallManager;
import tr.com.pelmelin.videochat.pojos.VideoChatCallConfiguration;
import tr.com.pelmelin.videochat.pojos.VideoChatCallInfo;
import tr.com.pelmelin.videochat.pojos.VideoChatMessageItem;
import tr.com.pelmelin.videochat.pojos.VideoChatReportMessageItem;
import tr.com.pelmelin.videochat.utils.FixedSizeList;

public class MessagingManager {

    private VideoChatCallConfiguration callConfiguration;
    private VideoChatCallInfo callInfo;
    private RecyclerView recyclerView;
    private String userId;
    private VideoChatMessageAdapter adapter;
    private Context context;
    private List<VideoChatMessageItem> videoChatMessageItems;
    /**
     * Bounded copy of sent and received texts kept for reporting; it is created only when report
     * text is enabled in the call configuration.
     */
    private FixedSizeList<VideoChatReportMessageItem> videoChatReportMessageItems;
    private String signalingToken;
    /**
     * When true, incoming messages whose channel code differs from rtmChannelCode are rejected and
     * reported; outgoing messages carry rtmChannelCode either way.
     */
    private boolean shouldUseRtmChannelCode;
    private String rtmChannelCode;
    /**
     * Added to the current millisecond clock to give each item's expiry time, so a value of 30000
     * expires an item 30 seconds after it is created.
     */
    private int messageTTL;

    /**
     * Set only by destroy() and never reset, so after it every guarded method and callback becomes
     * a no-op.
     */
    private boolean isCallFinished = false;

    // Messages Waiting Translation
    private final ConcurrentHashMap<String, Integer> messagesWaitingTranslation = new ConcurrentHashMap<>();

    /**
     * Each Handler made for a main-thread post is kept here so destroy() can drop runnables that
     * have not run yet.
     */
    private final ArrayList<Handler> safeHandlers = new ArrayList<>();

    /**
     * Set to null by destroy(), which is why callbacks check isCallFinished before using it.
     */
    private MessagingManagerListener listener;

    /**
     * Single lock for all list, adapter and state changes; Java monitors are reentrant, so
     * addMessageToList can run inside a runnable that already holds it.
     */
    private final Object mMessagingManagerMutex = new Object();

    /**
     * Requires callConfiguration, adapter, recyclerView and context to be set first, since
     * initialization dereferences them.
     */
    public void initialize() {
        initializeAgoraMessaging();
    }

    private void initializeAgoraMessaging() {

        synchronized (mMessagingManagerMutex) {

            if (isCallFinished) return;

            videoChatMessageItems = new ArrayList<>();

            // A maximum count of 0 is treated as no limit by passing Integer.MAX_VALUE to the
            // fixed-size list.
            if (callConfiguration.isReportTextEnabled()) {
                int reportTextMaxCount = callConfiguration.getReportTextMaxCount();
                videoChatReportMessageItems =
                        new FixedSizeList<>(reportTextMaxCount == 0 ? Integer.MAX_VALUE : reportTextMaxCount);
            }

            // The adapter receives this same list instance, so later adds followed by
            // notifyItemInserted are what update the view.
            adapter.initializeAdapter(context, videoChatMessageItems);

            recyclerView.setAdapter(adapter);

            // Callbacks are registered last so an incoming message cannot arrive before the list
            // and adapter exist.
            setAgoraCallbacks();
        }
    }

    public void scrollToLastMessage() {

        synchronized (mMessagingManagerMutex) {

            if (isCallFinished) return;

            // Without this guard an empty list would scroll to position -1.
            if (videoChatMessageItems.isEmpty()) return;
            recyclerView.smoothScrollToPosition(videoChatMessageItems.size() - 1);
        }
    }

    /**
     * Idempotent teardown: stops RTM delivery, cancels pending main-thread posts, destroys the
     * adapter and drops the listener; a failure in the RTM helper is logged so the remaining steps
     * still run.
     */
    public void destroy() {
        synchronized (mMessagingManagerMutex) {

            if (isCallFinished) return;

            isCallFinished = true;
            try {
                VideoChatConfigurationManager.getInstance().getRtmHelper().clearDefaultCallbacks();
            } catch (Exception e) {
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
            }
            clearHandlers();
            if (adapter != null) adapter.destroy();
            listener = null;
        }
    }

    /**
     * Adds the user's own message to the list first, then requests a translation if needed, then
     * sends it to the peer; null or empty text is ignored.
     */
    public void sendMessage(String messageText) {

        synchronized (mMessagingManagerMutex) {

            if (isCallFinished) return;

            if (TextUtils.isEmpty(messageText)) return;

            String messageId = generateMessageId();

            // A translation is wanted only when the peer has a matched language; the same flag
            // goes into the sent body so the receiver marks its item as waiting.
            boolean waitingTranslation = !TextUtils.isEmpty(callInfo.getMatchedLang());

            VideoChatMessageItem videoChatMessageItem = new VideoChatMessageItem(
                    messageId,
                    userId,
                    messageText,
                    VideoChatMessageSenderType.SELF,
                    waitingTranslation,
                    System.currentTimeMillis() + messageTTL,
                    callInfo.getMyPhoto());

            videoChatMessageItems.add(videoChatMessageItem);
            if (callConfiguration.isReportTextEnabled()) {
                videoChatReportMessageItems.add(new VideoChatReportMessageItem(userId, messageText));
            }
            // The new item is the last one, so its row is size minus one.
            adapter.notifyItemInserted(videoChatMessageItems.size() - 1);
            recyclerView.smoothScrollToPosition(videoChatMessageItems.size() - 1);

            if (waitingTranslation) {
                // Uses the adapter's item count minus one as the row of the message just added, so
                // the translation can later be written into that row.
                sendMessageToTranslation(
                        messageId,
                        messageText,
                        adapter.getItemCount() - 1
                );
            }
            try {
                // The JSON body has the shape {waitingTranslate, body, id}, wrapped with type
                // "message" and the channel code; a null or empty result is not sent.
                String message = VideoChatMessage.createVideoChatMessage(
                        "message",
                        getStringifiedJsonMessageBody(messageId, messageText, waitingTranslation),
                        rtmChannelCode);

                if (message != null && message.length() != 0) {
                    VideoChatConfigurationManager.getInstance()
                            .getRtmHelper()
                            .sendMessage(callInfo.getMatchedSignalingUsername(), message, null);
                }
            } catch (Exception e) {
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
            }
        }
    }

    /**
     * Records id to row before asking the call manager, so the translation callback can find the
     * row; the callback fills the local row and then sends the translation to the peer as
     * "message_translation" so both sides show it.
     */
    private void sendMessageToTranslation(String id, String text, int position) {
        synchronized (mMessagingManagerMutex) {
            if (isCallFinished) return;

            messagesWaitingTranslation.put(id, position);
            VideoChatCallManager.Companion.getInstance()
                    .sendMessageToTranslation(
                            callInfo.getVideoChannel(),
                            id,
                            text,
                            (messageId, translation) -> {
                                // The callback's thread is not fixed here, which is why
                                // setTranslation posts its list change to the main looper.
                                setTranslation(messageId, translation);
                                try {
                                    String message =
                                            VideoChatMessage.createVideoChatMessage(
                                                    "message_translation",
                                                    getStringifiedJsonMessageTranslation(messageId, translation),
                                                    rtmChannelCode);

                                    if (!TextUtils.isEmpty(message)) {
                                        VideoChatConfigurationManager.getInstance()
                                                .getRtmHelper()
                                                .sendMessage(callInfo.getMatchedSignalingUsername(), message, null);
                                    }
                                } catch (Exception e) {
                                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
                                }
                            },
                            null);
        }
    }

    /**
     * Applies a translation on the main thread by looking up the row stored for the id; ids never
     * registered are ignored, and since entries are not removed here, a later translation for the
     * same id replaces the earlier one.
     */
    private void setTranslation(String id, String translation) {
        requestSafeHandler(Looper.getMainLooper()).post(
                () -> {
                    synchronized (mMessagingManagerMutex) {

                        if (isCallFinished) return;

                        if (!messagesWaitingTranslation.containsKey(id)) return;

                        Integer translatedItemPos = messagesWaitingTranslation.get(id);
                        // A position counts as invalid when it is missing or past the end of the
                        // list, for example row 5 when only 3 items exist; that case is logged
                        // instead of throwing IndexOutOfBoundsException.
                        boolean valid = translatedItemPos != null;

                        if (valid) {
                            if (videoChatMessageItems == null || videoChatMessageItems.size() <= translatedItemPos) {
                                valid = false;
                            }
                        }

                        if (valid) {
                            videoChatMessageItems.get(translatedItemPos).setTranslatedMessage(translation);
                            adapter.notifyItemChanged(translatedItemPos);
                        } else {

                            Exception exception = new Exception("Cannot set translation: translatedItemPos: "
                                    + translatedItemPos
                                    + " list size: "
                                    + videoChatMessageItems.size());
                            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(exception);
                        }
                    }
                });
    }

    /**
     * Replaces any earlier default RTM callbacks with ones bound to this manager; each lambda
     * returns null as its result, and any failure while registering is logged.
     */
    private void setAgoraCallbacks() {

        try {
            VideoChatConfigurationManager.getInstance().getRtmHelper().clearDefaultCallbacks();
            VideoChatConfigurationManager.getInstance().getRtmHelper().setDefaultSendMessageListener(null);
            VideoChatConfigurationManager.getInstance().getRtmHelper().setDefaultMessageReceivedListener(
                    (message, uid) -> {
                        synchronized (mMessagingManagerMutex) {
                            if (isCallFinished) return null;

                            try {
                                // Messages from anyone other than the matched peer are dropped.
                                if (!uid.equals(callInfo.getMatchedSignalingUsername())) return null;

                                // The text is decoded with the signaling token; a null result
                                // means it could not be read and is dropped.
                                VideoChatMessage videoChatMessage = VideoChatMessage.getVideoChatMessage(message.getText(), signalingToken);

                                if (videoChatMessage == null) return null;

                                // A mismatched channel code is not processed; the other side's
                                // code, type and body are passed to the listener as a check-failed
                                // event instead.
                                if (shouldUseRtmChannelCode && !videoChatMessage.getRtmChannelCode().equals(rtmChannelCode)) {
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("otherRtmChannelCode", videoChatMessage.getRtmChannelCode());
                                    params.put("type", videoChatMessage.getType());
                                    params.put("message", videoChatMessage.getBody());
                                    listener.onEvent(VideoChatServerEvent.RTM_CHANNEL_CODE_CHECK_FAILED, params);
                                    return null;
                                }

                                // Each known type updates local state first and then notifies the
                                // listener; unknown types fall through with no effect.
                                switch (videoChatMessage.getType()) {
                                    case "message":
                                        onGotNewMessage(uid, videoChatMessage);
                                        listener.onGotNewMessage(uid, videoChatMessage);
                                        break;
                                    case "server_message":
                                        onGotServerMessage(videoChatMessage);
                                        listener.onGotNewServerMessage(uid, videoChatMessage);
                                        break;
                                    case "message_translation":
                                        onGotNewTranslation(videoChatMessage);
                                        listener.onGotNewTranslation(videoChatMessage);
                                        break;
                                    // The system notice and screenshot callback happen only when
                                    // capture is prohibited, but the informed event is always
                                    // sent, with abuserId taken from callInfo and victimId from
                                    // the local userId.
                                    case "screen_capture_started":
                                        if (isScreenCaptureProhibited()) {
                                            onRemoteUserTookScreenshot();
                                            listener.onOtherUserTookScreenshot();
                                        }

                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("abuserId", callInfo.getUserId());
                                        params.put("victimId", userId);
                                        listener.onEvent(VideoChatServerEvent.CALL_SCREEN_CAPTURE_INFORMED, params);
                                        break;
                                }
                            } catch (JSONException e) {
                                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
                            }
                        }

                        return null;
                    });
            // On RTM disconnect the listener receives a disconnect event with empty params, then
            // onRtmDisconnected.
            VideoChatConfigurationManager.getInstance().getRtmHelper().setDefaultDisconnectListener(
                    () -> {
                        synchronized (mMessagingManagerMutex) {
                            if (isCallFinished) return null;

                            HashMap<String, String> params = new HashMap<>();
                            listener.onEvent(VideoChatServerEvent.CALL_RTM_DISCONNECTED, params);

                            listener.onRtmDisconnected();
                        }

                        return null;
                    }
            );
        } catch (Exception e) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
        }
    }

    /**
     * Expects a body of the form {id, body}; optString yields an empty string for missing keys, so
     * a missing id is ignored by setTranslation unless an empty id was registered.
     */
    private void onGotNewTranslation(VideoChatMessage videoChatMessage) {
        try {

            JSONObject translatedMessageJsonObj = new JSONObject(videoChatMessage.getBody());
            String id = translatedMessageJsonObj.optString("id");
            String messageBody = translatedMessageJsonObj.optString("body");

            setTranslation(id, messageBody);
        } catch (Exception e) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
        }
    }

    /**
     * Builds an OTHER item with the peer's photo, adds it on the main thread and registers its id
     * to its row, so a later "message_translation" from the peer can fill it in.
     */
    private void onGotNewMessage(String uid, VideoChatMessage videoChatMessage) {

        try {
            String body = videoChatMessage.getBody();
            JSONObject jsonObj = new JSONObject(body);
            // The sender's waitingTranslate flag marks the incoming item as awaiting translation.
            boolean hasMatchingLanguages = jsonObj.optBoolean("waitingTranslate");
            String messageBody = jsonObj.optString("body");
            String messageId = jsonObj.optString("id");
            VideoChatMessageItem videoChatMessageItem = new VideoChatMessageItem(
                    messageId,
                    uid,
                    messageBody,
                    VideoChatMessageSenderType.OTHER,
                    hasMatchingLanguages,
                    System.currentTimeMillis() + messageTTL,
                    callInfo.getPhoto());

            requestSafeHandler(Looper.getMainLooper()).post(
                    () -> {

                        synchronized (mMessagingManagerMutex) {

                            if (isCallFinished) return;

                            addMessageToList(videoChatMessageItem);

                            if (callConfiguration.isReportTextEnabled()) {
                                videoChatReportMessageItems.add(new VideoChatReportMessageItem(uid, videoChatMessageItem.getMessage()));
                            }

                            // Registered for every incoming message, whatever the waiting flag,
                            // using the last adapter row right after the add.
                            messagesWaitingTranslation.put(messageId, adapter.getItemCount() - 1);
                        }
                    });

        } catch (JSONException e) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
        }
    }

    /**
     * Handles three server message types, earned_point, received_gift and friendship_confirmed;
     * other types are ignored, and optInt gives 0 for missing numbers.
     */
    private void onGotServerMessage(VideoChatMessage videoChatMessage) {

        synchronized (mMessagingManagerMutex) {

            if (isCallFinished) return;

            try {

                JSONObject jsonMessage = new JSONObject(videoChatMessage.getBody());
                String messageType = jsonMessage.optString("type");

                if (messageType.equals("earned_point")) {

                    int totalEarnedPoints = jsonMessage.optInt("total_earned_points");
                    int earnedPoint = jsonMessage.optInt("earned_points");
                    boolean hidePointEarnText = jsonMessage.optBoolean("hidePointsEarnedText");
                    listener.onGotPayment(totalEarnedPoints, earnedPoint, hidePointEarnText);

                } else if (messageType.equals("received_gift")) {
                    int earnedPoint = jsonMessage.optInt("earned_points");
                    // Fills the ":point" placeholder with the earned count, so "You got :point
                    // points" with 25 earned becomes "You got 25 points".
                    String systemMessage = jsonMessage.optString("systemMessage").replaceAll(":point", String.valueOf(earnedPoint));
                    String giftImageUrl = jsonMessage.optString("giftImageUrl");
                    String giftAnimationUrl = jsonMessage.optString("animationUrl");
                    listener.onReceivedGift(earnedPoint, systemMessage, giftImageUrl, giftAnimationUrl);
                } else if (messageType.equals("friendship_confirmed")) listener.onFriendshipConfirmed();

            } catch (Exception e) {
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
            }
        }
    }

    /**
     * Appends, notifies the adapter of the new last row and scrolls to it; callers post this to
     * the main looper.
     */
    private void addMessageToList(VideoChatMessageItem videoChatMessageItem) {
        synchronized (mMessagingManagerMutex) {
            if (isCallFinished) return;

            videoChatMessageItems.add(videoChatMessageItem);
            adapter.notifyItemInserted(videoChatMessageItems.size() - 1);
            recyclerView.smoothScrollToPosition(videoChatMessageItems.size() - 1);
        }
    }

    /**
     * Creates a new Handler on each call and records it so clearHandlers() can cancel what it has
     * queued.
     */
    private Handler requestSafeHandler(Looper looper) {
        Handler handler = new Handler(looper);

        safeHandlers.add(handler);

        return handler;
    }

    /**
     * Removing through the iterator avoids ConcurrentModificationException;
     * removeCallbacksAndMessages(null) drops every pending runnable of that handler.
     */
    private void clearHandlers() {
        Iterator<Handler> iterator = safeHandlers.iterator();
        while (iterator.hasNext()) {
            Handler handler = iterator.next();
            if (handler != null) handler.removeCallbacksAndMessages(null);
            iterator.remove();
        }
    }

    /**
     * Builds the {body, id} JSON that onGotNewTranslation reads on the other side.
     */
    private String getStringifiedJsonMessageTranslation(String id, String body) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("body", body);
        jsonObject.put("id", id);

        return jsonObject.toString();
    }

    /**
     * Builds the {waitingTranslate, body, id} JSON that onGotNewMessage reads on the other side.
     */
    private String getStringifiedJsonMessageBody(String id, String body, boolean byWaitingTranslate) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("waitingTranslate", byWaitingTranslate);
        jsonObject.put("body", body);
        jsonObject.put("id", id);

        return jsonObject.toString();
    }

    /**
     * Id is the current milliseconds, a dash and a random number from 0 to 9999998, giving a
     * string like "<millis>-<n>".
     */
    private String generateMessageId() {
        Random random = new Random();
        int randomSuffix = random.nextInt(9999999);
        return System.currentTimeMillis() + "-" + randomSuffix;
    }

    /**
     * System items have an empty sender and photo and never wait for translation; the item is
     * built under the lock and added later on the main thread.
     */
    public void addSystemMessage(String text) {

        synchronized (mMessagingManagerMutex) {

            if (isCallFinished) return;

            VideoChatMessageItem videoChatMessageItem = new VideoChatMessageItem(
                    generateMessageId(),
                    "",
                    text,
                    VideoChatMessageSenderType.SYSTEM,
                    false,
                    System.currentTimeMillis() + messageTTL,
                    "");

            requestSafeHandler(Looper.getMainLooper()).post(
                    () -> {

                        synchronized (mMessagingManagerMutex) {

                            if (isCallFinished) return;

                            addMessageToList(videoChatMessageItem);
                        }
                    });
        }
    }

    /**
     * Same flow as the String overload, for styled text.
     */
    public void addSystemMessage(SpannableString text) {

        synchronized (mMessagingManagerMutex) {

            if (isCallFinished) return;

            VideoChatMessageItem videoChatMessageItem = new VideoChatMessageItem(
                    generateMessageId(),
                    "",
                    text,
                    VideoChatMessageSenderType.SYSTEM,
                    false,
                    System.currentTimeMillis() + messageTTL,
                    "");

            requestSafeHandler(Looper.getMainLooper()).post(
                    () -> {

                        synchronized (mMessagingManagerMutex) {

                            if (isCallFinished) return;

                            addMessageToList(videoChatMessageItem);
                        }
                    });
        }
    }

    private void onRemoteUserTookScreenshot() {
        // The configured info text is used as the notice shown in the chat.
        addSystemMessage(callConfiguration.getScreenCaptureOtherSideInfoText());
    }

    /**
     * Sends a raw server message body to the peer; unlike sendMessage it takes no lock and does
     * not check isCallFinished.
     */
    public void sendServerMessage(String messageBody) {
        String message = VideoChatMessage.createVideoChatMessage("server_message", messageBody, rtmChannelCode);

        if (!TextUtils.isEmpty(message)) {
            try {
                VideoChatConfigurationManager.getInstance()
                        .getRtmHelper()
                        .sendMessage(callInfo.getMatchedSignalingUsername(), message, null);
            } catch (Exception e) {
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
            }
        }
    }


    /**
     * Prohibition is inferred from a non-empty info text in the configuration.
     */
    private boolean isScreenCaptureProhibited() {
        return !callConfiguration.getScreenCaptureOtherSideInfoText().isEmpty();
    }

    public VideoChatReportMessageItem[] getReportMessages() {
        // Returns the stored report items as an array.
        return videoChatReportMessageItems.toArray(new VideoChatReportMessageItem[0]);
    }

    /**
     * Static setters write a manager's fields directly; build() uses them to fill a new instance.
     */
    public static void setAdapter(MessagingManager manager, VideoChatMessageAdapter adapter) {
        manager.adapter = adapter;
    }

    public static void setCallConfiguration(MessagingManager manager, VideoChatCallConfiguration callConfiguration) {
        manager.callConfiguration = callConfiguration;
    }

    public static void setCallInfo(MessagingManager manager, VideoChatCallInfo callInfo) {
        manager.callInfo = callInfo;
    }

    public static void setContext(MessagingManager manager, Context context) {
        manager.context = context;
    }

    public static void setListener(MessagingManager manager, MessagingManagerListener listener) {
        manager.listener = listener;
    }

    public static void setMessageTTL(MessagingManager manager, int messageTTL) {
        manager.messageTTL = messageTTL;
    }

    public static void setRecyclerView(MessagingManager manager, RecyclerView recyclerView) {
        manager.recyclerView = recyclerView;
    }

    public static void setRtmChannelCode(MessagingManager manager, String rtmChannelCode) {
        manager.rtmChannelCode = rtmChannelCode;
    }

    public static void setShouldUseRtmChannelCode(MessagingManager manager, boolean shouldUseRtmChannelCode) {
        manager.shouldUseRtmChannelCode = shouldUseRtmChannelCode;
    }

    public static void setSignalingToken(MessagingManager manager, String signalingToken) {
        manager.signalingToken = signalingToken;
    }

    public static void setUserId(MessagingManager manager, String userId) {
        manager.userId = userId;
    }

    /**
     * Collects construction values and copies them into a new manager in build(); nothing is
     * validated, and initialize() still has to be called afterwards.
     */
    public static final class MessagingManagerBuilder {
        private VideoChatCallConfiguration callConfiguration;
        private VideoChatCallInfo callInfo;
        private RecyclerView recyclerView;
        private String userId;
        private VideoChatMessageAdapter adapter;
        private Context context;
        private String signalingToken;
        private boolean shouldUseRtmChannelCode;
        private String rtmChannelCode;
        private int messageTTL;
        private MessagingManagerListener listener;

        private MessagingManagerBuilder() {
        }

        /**
         * Entry point of the fluent chain, since the builder's constructor is private.
         */
        public static MessagingManagerBuilder aMessagingManager() {
            return new MessagingManagerBuilder();
        }

        public MessagingManagerBuilder withCallConfiguration(VideoChatCallConfiguration callConfiguration) {
            this.callConfiguration = callConfiguration;
            return this;
        }

        public MessagingManagerBuilder withCallInfo(VideoChatCallInfo callInfo) {
            this.callInfo = callInfo;
            return this;
        }

        public MessagingManagerBuilder withRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            return this;
        }

        public MessagingManagerBuilder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public MessagingManagerBuilder withAdapter(VideoChatMessageAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public MessagingManagerBuilder withContext(Context context) {
            this.context = context;
            return this;
        }

        public MessagingManagerBuilder withSignalingToken(String signalingToken) {
            this.signalingToken = signalingToken;
            return this;
        }

        public MessagingManagerBuilder withShouldUseRtmChannelCode(boolean shouldUseRtmChannelCode) {
            this.shouldUseRtmChannelCode = shouldUseRtmChannelCode;
            return this;
        }

        public MessagingManagerBuilder withRtmChannelCode(String rtmChannelCode) {
            this.rtmChannelCode = rtmChannelCode;
            return this;
        }

        public MessagingManagerBuilder withMessageTTL(int messageTTL) {
            this.messageTTL = messageTTL;
            return this;
        }

        public MessagingManagerBuilder withListener(MessagingManagerListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Copies every collected value, including unset nulls and defaults, into a fresh manager.
         */
        public MessagingManager build() {
            MessagingManager messagingManager = new MessagingManager();
            setCallInfo(messagingManager, this.callInfo);
            setAdapter(messagingManager, this.adapter);
            setUserId(messagingManager, this.userId);
            setCallConfiguration(messagingManager, this.callConfiguration);
            setRecyclerView(messagingManager, this.recyclerView);
            setShouldUseRtmChannelCode(messagingManager, this.shouldUseRtmChannelCode);
            setMessageTTL(messagingManager, this.messageTTL);
            setListener(messagingManager, this.listener);
            setSignalingToken(messagingManager, this.signalingToken);
            setRtmChannelCode(messagingManager, this.rtmChannelCode);
            setContext(messagingManager, this.context);
            return messagingManager;
        }
    }
}
