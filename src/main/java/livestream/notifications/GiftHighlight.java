package livestream.notifications;

import android.text.SpannableString;

import id.h0_2;
import id.s_2;

import java.util.Objects;

import uc.a0_2;

import hd.a_2;

/**
 * Styles the gift name in giftName.a; mask 8 forces fullColor false, so it always gets base_text
 * whatever isSystemMessage is.
 */
public final class GiftHighlight extends s_2 implements a_2 {
    public final h0_2 $giftName;
    public final h0_2 $spannable;
    public final h0_2 $text;
    public final MessageListAdapter this$0;
    public final boolean isSystemMessage;

    public GiftHighlight(h0_2 spannable, h0_2 text, MessageListAdapter adapter, h0_2 giftName, boolean is_lobby) {
        super(0);
        this.$spannable = spannable;
        this.$text = text;
        this.this$0 = adapter;
        this.$giftName = giftName;
        this.isSystemMessage = is_lobby;
    }

    @Override
    public Object invoke() {
        invoke_2();
        return a0_2.a;
    }

    /**
     * Builds spannable.a only if no earlier highlight did, so spans already applied are kept.
     */
    public final void invoke_2() {
        if (this.$spannable.a == null) {
            this.$spannable.a = new SpannableString((CharSequence) this.$text.a);
        }
        this.$spannable.a = MessageListAdapter.highlightDefault$default(this.this$0, (String) this.$giftName.a, (SpannableString) Objects.requireNonNull(this.$spannable.a), this.isSystemMessage, false, 8, null);
    }
}
