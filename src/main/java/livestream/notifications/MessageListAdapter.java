/*
 * Renders live-stream channel messages as styled TextViews in a RecyclerView, reading the message
 * list and streamer info from a LiveStreamView. For each row, onBindViewHolder picks the text
 * source: predefined text, a translation or the raw message, optionally prefixed with an actor
 * placeholder. buildMessage then swaps the placeholders for real names and queues highlight steps
 * (ActTakerHighlight, ReceiverHighlight, GiftHighlight). Those steps call back into
 * applyHighlight. After destroy clears the context and the LiveStreamView, getItemCount returns 0
 * and binding does nothing.
 */
package livestream.notifications;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import livestream.controls.LiveStreamView;

import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.core2.LanguageUtils;

import kotlin.jvm.functions.Function0;

import mobi.valremex.R;
import mobi.valremex.pojos.GiftItem;

import kotlin.text.StringsKt;

import androidx.core.content.res.ResourcesCompat;

import tr.com.pelmelin.videochat.livestream.enumerations.ChannelMessageType;
import tr.com.pelmelin.videochat.livestream.messaging.LiveStreamActionGift;
import tr.com.pelmelin.videochat.livestream.messaging.LiveStreamActionUser;
import tr.com.pelmelin.videochat.livestream.messaging.LiveStreamChannelMessageItem;
import tr.com.pelmelin.videochat.livestream.pojos.ObservableStreamerUserInfo;
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatUserInfo;

import kotlin.collections.MapsKt;

import kotlin.comparisons.ComparisonsKt;

import app.chat.media.GiftListCache;
import app.chat.media.RtlDrawableUtils;
import app.chat.media.SpanUtils;

public final class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {
    public static final Companion Companion = new Companion();
    public Context context;
    /**
     * Source of the message list (through getBlockedUsers), the predefined texts and the streamer
     * info; it is null after destroy.
     */
    public LiveStreamView streamManager;

    /**
     * The inflated root view itself is cast to TextView, so both item layouts need a TextView as
     * their root or the cast fails.
     */
    public final class MessageViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public MessageViewHolder(View view) {
            super(view);
            this.textView = (TextView) view;
        }

        public final TextView getTextView() {
            return this.textView;
        }
    }

    /**
     * Companion object with factory method
     */
    public static final class Companion {
        public Companion() {
        }

        public final MessageListAdapter create(Context context, LiveStreamView videoChatManager) {
            return new MessageListAdapter(context, videoChatManager);
        }
    }

    /**
     * Bolds key through SpanUtils (StyleSpan 1 is Typeface.BOLD) and adds a foreground colour.
     * fullColor with isLobbyMessage gives lobby_violation_actor, fullColor alone gives
     * system_actor, and no fullColor gives base_text. The colour is resolved through the context's
     * resources, so once the context is gone the colour entry is null.
     */
    public final SpannableString applyHighlight(String key, SpannableString spannable, boolean isLobbyMessage, boolean fullColor) {
        int color = fullColor && isLobbyMessage ? R.color.lobby_violation_actor : fullColor ? R.color.system_actor : R.color.base_text;

        Context context = this.context;
        Integer backgroundColor = null;
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                backgroundColor = ResourcesCompat.getColor(resources, color, null);
            }
        }

        SpanUtils spanUtils = SpanUtils.INSTANCE;
        return spanUtils.applySpans(spannable,
            key,
            new Object[]{
                new StyleSpan(1),
                backgroundColor != null ? new ForegroundColorSpan(backgroundColor) : null
            }
        );
    }

    /**
     * Returns the text unstyled when there is neither actor nor receiver, even if a gift is
     * present. Otherwise each present party's placeholder is located, replaced by the real name,
     * and a highlight step is stored under the located index. The steps run only after all
     * replacements, so each one styles the final text.
     */
    public final SpannableString buildMessage(LiveStreamActionUser actTaker, LiveStreamActionUser actReceiver, LiveStreamActionGift user, String message, boolean isLobbyMessage) {
        if (actTaker == null && actReceiver == null) {
            return new SpannableString(passThrough(message));
        }
        final Ref.ObjectRef text = new Ref.ObjectRef();
        text.element = message;
        final Ref.ObjectRef spannable = new Ref.ObjectRef();
        // Highlights keyed by the position of their placeholder in the original text
        Map highlighters = new LinkedHashMap();

        if (actTaker != null) {
            // indexOf gives -1 when the placeholder is missing. A later step that also gets -1
            // overwrites the same map key, so only the last such step is kept.
            int key = StringsKt.indexOf((CharSequence) text.element, ":actTakerDisplayName", 0, false);
            // replace swaps every occurrence of the placeholder, while the key records only the
            // first.
            text.element = StringsKt.replace((String) text.element, ":actTakerDisplayName", actTaker.getDisplayName(), false);
            highlighters.put(key, new ActTakerHighlight(spannable, text, this, actTaker, isLobbyMessage));
        }

        if (actReceiver != null) {
            // Measured on text the actor step has already rewritten: for ":actTakerDisplayName
            // thanked :actReceiverDisplayName" with actor "Al", the actor key is 0, the text
            // becomes "Al thanked :actReceiverDisplayName" and the receiver key is 11.
            int key = StringsKt.indexOf((CharSequence) text.element, ":actReceiverDisplayName", 0, false);
            text.element = StringsKt.replace((String) text.element, ":actReceiverDisplayName", actReceiver.getDisplayName(), false);
            highlighters.put(key, new ReceiverHighlight(spannable, text, this, actReceiver, isLobbyMessage));
        }

        if (user != null) {
            String receiveGift = null;
            Context context = this.context;
            if (context != null) {
                GiftListCache companion = GiftListCache.Companion.getInstance(context);
                if (companion != null) {
                    HashMap stringHashMap = companion.getGiftMap();
                    if (stringHashMap != null) {
                        // Looks up the gift title by the gift's type. It falls back to the gift's
                        // display name when the cache, map or entry is missing or the title is
                        // empty. If both are empty, no gift step is added and the placeholder text
                        // stays.
                        GiftItem gift = (GiftItem) stringHashMap.get(user.getType());
                        if (gift != null) {
                            receiveGift = gift.getLongTitle();
                        }
                    }
                }
            }
            Ref.ObjectRef giftName = new Ref.ObjectRef();
            giftName.element = "";
            if (receiveGift != null) {
                giftName.element = receiveGift;
            }
            if (((CharSequence) giftName.element).length() == 0) {
                giftName.element = user.getDisplayName();
            }
            if (((CharSequence) giftName.element).length() > 0) {
                int key = StringsKt.indexOf((CharSequence) text.element, ":giftName", 0, false);
                text.element = StringsKt.replace((String) text.element, ":giftName", (String) giftName.element, false);
                highlighters.put(key, new GiftHighlight(spannable, text, this, giftName, isLobbyMessage));
            }
        }
        // Apply the highlights in ascending placeholder position
        for (Map.Entry entry : (Set<Map.Entry>) MapsKt.toSortedMap(highlighters, ComparisonsKt.naturalOrder()).entrySet()) {
            ((Function0) entry.getValue()).invoke();
        }
        // At least one step has run by this point, because a non-null actor or receiver always
        // adds an entry, so spannable holds the styled text.
        return new SpannableString((CharSequence) spannable.element);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 (chat message) uses the dialog item layout; type 2 and any other value use
        // the system-message layout.
        int layoutId = viewType == 1 ? R.layout.room_message_list_dialog_item : R.layout.room_dialog_system_message_item;
        View view = LayoutInflater.from(this.context).inflate(layoutId, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Row ids equal positions, so an id does not stay with a message when the list shifts.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        String type = null;
        LiveStreamView videoChatManager;
        ArrayList messages;
        if ((videoChatManager = streamManager) != null
            && (messages = videoChatManager.getBlockedUsers()) != null) {
            LiveStreamChannelMessageItem message = (LiveStreamChannelMessageItem) messages.get(position);
            if (message != null) {
                type = message.getType();
            }
        }

        // Gives 1 only for ChannelMessageType.Message; a missing manager, list or item gives 2.
        return Objects.equals(type, ChannelMessageType.Message.getStrType()) ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        LiveStreamView videoChatManager;
        ArrayList messages;
        if ((videoChatManager = streamManager) != null
            && (messages = videoChatManager.getBlockedUsers()) != null) {
            return messages.size();
        }

        return 0;
    }

    public final void destroy() {
        this.context = null;
        this.streamManager = null;
    }

    /**
     * Passes every flag through unchanged, so the caller's fullColor value is kept.
     */
    public static final SpannableString highlightActTaker(MessageListAdapter messageListAdapter, String str, SpannableString spannableString, boolean z, boolean z2) {
        return messageListAdapter.applyHighlight(str, spannableString, z, z2);
    }

    /**
     * Follows the Kotlin default-argument pattern: bit 8 of the mask marks the fourth argument as
     * defaulted, so fullColor becomes false regardless of z2.
     */
    public static /* synthetic */ SpannableString highlightDefault$default(MessageListAdapter messageListAdapter, String str, SpannableString spannableString, boolean z, boolean z2, int i, Object obj) {
        boolean z3 = z2;
        if ((i & 8) != 0) {
            z3 = false;
        }
        return messageListAdapter.applyHighlight(str, spannableString, z, z3);
    }


    /**
     * Returns its input unchanged; buildMessage uses it on the path without any users.
     */
    public final String passThrough(String str) {
        return str;
    }

    /**
     * Mask 14 makes the default implementation substitute its own defaults for the three arguments
     * after the id. Nothing happens when the user id is null.
     */
    public static final void onUserClick(LiveStreamActionUser liveStreamActionUser, LiveStreamView videoChatManager, View view) {

        String u_id = liveStreamActionUser.getUserId();
        if (u_id != null) {
            LiveStreamView.DefaultImpls.showUserProfile(videoChatManager, u_id, null, null, false, 14, null);
        }
    }

    public MessageListAdapter(Context context, LiveStreamView videoChatManager) {
        this.context = context;
        this.streamManager = videoChatManager;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder messageViewHolder, int i) {

        LiveStreamView videoChatManager = this.streamManager;

        if (videoChatManager != null) {
            // Reads the same list that getItemCount sizes, indexed by adapter position.
            LiveStreamChannelMessageItem message = (LiveStreamChannelMessageItem) videoChatManager.getBlockedUsers().get(i);
            String message2;
            // A type found in getPredefinedMessages() uses that text as is, skipping translation
            // and the name prefix.
            if (videoChatManager.getPredefinedMessages().containsKey(message.getType())) {
                String string = (String) Objects.requireNonNull(videoChatManager.getPredefinedMessages().get(message.getType()));
                message2 = string;
            } else {
                // True only when the actor's user id equals the streamer's. Without an actor it
                // stays false. Without streamer info it compares against null, so it is true only
                // if the actor's id is also null.
                boolean equals = false;
                if (message.getActTaker() != null) {
                    LiveStreamActionUser action_taker = Objects.requireNonNull(message.getActTaker());
                    String user_id = action_taker.getUserId();
                    ObservableStreamerUserInfo video_ci = videoChatManager.getStreamerInfo();
                    VideoChatUserInfo streamerUserInfo;
                    equals = Objects.equals(user_id, video_ci != null
                        && (streamerUserInfo = video_ci.getStreamerUserInfo()) != null
                        ? streamerUserInfo.getUserId()
                        : null);
                }

                if (equals) {
                    // Messages written by the streamer are shown untranslated
                    if (!Objects.equals(message.getType(), ChannelMessageType.Message.getStrType())
                        && !Objects.equals(message.getType(),
                            ChannelMessageType.SystemMessage.getStrType())) {
                        message2 = message.getMessage();
                        if (message2 == null) {
                            message2 = "";
                        }
                    } else {
                        // Chat and system messages from the streamer get the placeholder prefix so
                        // buildMessage can substitute the name: "hello" becomes
                        // ":actTakerDisplayName hello" and renders as "Al hello" with "Al" styled.
                        message2 = ":actTakerDisplayName " + message.getMessage();
                    }
                } else if (Objects.equals(message.getType(), ChannelMessageType.Message.getStrType())
                    || Objects.equals(message.getType(),
                        ChannelMessageType.SystemMessage.getStrType())) {
                    // Chat and system messages from other users prefer the translation for the app
                    // language and fall back to the raw message; a null raw message becomes the
                    // text "null" through concatenation.
                    String str22 = (String) message.getTranslations().get(LanguageUtils.getAppLanguage());
                    message2 = ":actTakerDisplayName " + (str22 == null ? message.getMessage() : str22);
                } else {
                    // Every other type uses the translation, then the raw message, then an empty
                    // string, and gets no name prefix.
                    message2 = (String) message.getTranslations().get(LanguageUtils.getAppLanguage());
                    if (message2 == null) {
                        message2 = message.getMessage();
                        if (message2 == null) {
                            message2 = "";
                        }
                    }
                }
            }

            // The last argument is true only for SystemMessage, which gives the actor name the
            // lobby colour.
            SpannableString spannableString2 = buildMessage(
                message.getActTaker(),
                message.getActReceiver(),
                message.getGift(),
                message2, Objects.equals(message.getType(), ChannelMessageType.SystemMessage.getStrType())
            );
            // Text direction 3 is left-to-right and 5 follows the locale; the choice depends on
            // RtlDrawableUtils.isRtl for the adapter's context.
            if (!RtlDrawableUtils.isRtl(this.context)) {
                messageViewHolder.getTextView().setTextDirection(3);
            } else {
                messageViewHolder.getTextView().setTextDirection(5);
            }
            messageViewHolder.getTextView().setClickable(true);
            messageViewHolder.getTextView().setMovementMethod(LinkMovementMethod.getInstance());
            messageViewHolder.getTextView().setText(spannableString2);
            // Clears any listener left on a recycled holder before deciding whether this row gets
            // one.
            messageViewHolder.getTextView().setOnClickListener(null);
            LiveStreamActionUser action_taker = message.getActTaker();
            if (action_taker != null) {
                String str31 = action_taker.getUserId();
                ObservableStreamerUserInfo video_ci = videoChatManager.getStreamerInfo();
                VideoChatUserInfo streamerUserInfo;
                boolean equals = Objects.equals(str31, video_ci != null
                    && (streamerUserInfo = video_ci.getStreamerUserInfo()) != null
                    ? streamerUserInfo.getUserId()
                    : null);
                // Only rows whose actor is not the streamer and which are not system messages open
                // the actor's profile when tapped.
                if (!equals && !Objects.equals(message.getType(), ChannelMessageType.SystemMessage.getStrType())) {
                    messageViewHolder.getTextView().setOnClickListener(view -> onUserClick(action_taker, videoChatManager, view));
                }
            }
        }
    }
}
