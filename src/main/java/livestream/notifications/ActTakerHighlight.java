/*
 * Deferred step that bolds and colours the acting user's display name in a message assembled by
 * MessageListAdapter.buildMessage. It shares the text and spannable holders with the other
 * highlight steps. Whichever step runs first turns the finished text into a SpannableString, and
 * each later step styles the result of the one before.
 */
package livestream.notifications;

import android.text.SpannableString;

import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Lambda;

import java.util.Objects;

import tr.com.pelmelin.videochat.livestream.messaging.LiveStreamActionUser;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class ActTakerHighlight extends Lambda implements Function0 {
    public final Ref.ObjectRef $spannable;
    public final Ref.ObjectRef $text;
    public final MessageListAdapter this$0;
    public final LiveStreamActionUser user;
    public final boolean isSystemMessage;

    public ActTakerHighlight(Ref.ObjectRef spannable, Ref.ObjectRef text, MessageListAdapter adapter, LiveStreamActionUser act_taker, boolean is_lobby) {
        super(0);
        this.$spannable = spannable;
        this.$text = text;
        this.this$0 = adapter;
        this.user = act_taker;
        this.isSystemMessage = is_lobby;
    }

    @Override
    public Object invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        // The SpannableString is built from text.element at call time, and by then that text
        // already holds every substituted name.
        if (this.$spannable.element == null) {
            this.$spannable.element = new SpannableString((CharSequence) this.$text.element);
        }
        // Passes true as the last flag, so the name gets the system_actor colour, or
        // lobby_violation_actor when isSystemMessage is set.
        this.$spannable.element = MessageListAdapter.highlightActTaker(this.this$0, this.user.getDisplayName(), (SpannableString) Objects.requireNonNull(this.$spannable.element), this.isSystemMessage, true);
    }
}
