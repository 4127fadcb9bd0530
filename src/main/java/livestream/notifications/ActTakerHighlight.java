package livestream.notifications;

import android.text.SpannableString;

import id.h0_2;
import id.s_2;

import java.util.Objects;

import tr.com.pelmelin.videochat.livestream.messaging.LiveStreamActionUser;

import uc.a0_2;

import hd.a_2;

/**
 * Styles the act taker's display name; fullColor is passed as true, so its colour depends on
 * isSystemMessage.
 */
public final class ActTakerHighlight extends s_2 implements a_2 {
    public final h0_2 $spannable;
    public final h0_2 $text;
    public final MessageListAdapter this$0;
    public final LiveStreamActionUser user;
    public final boolean isSystemMessage;

    public ActTakerHighlight(h0_2 spannable, h0_2 text, MessageListAdapter adapter, LiveStreamActionUser act_taker, boolean is_lobby) {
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
        return a0_2.a;
    }

    /**
     * The first highlight to run builds spannable.a from the finished text; later ones reuse it,
     * keeping spans already applied.
     */
    public final void invoke_2() {
        if (this.$spannable.a == null) {
            this.$spannable.a = new SpannableString((CharSequence) this.$text.a);
        }
        this.$spannable.a = MessageListAdapter.highlightActTaker(this.this$0, this.user.getDisplayName(), (SpannableString) Objects.requireNonNull(this.$spannable.a), this.isSystemMessage, true);
    }
}
