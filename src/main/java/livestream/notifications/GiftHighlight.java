/*
 * Deferred step that styles the gift name in a message assembled by
 * MessageListAdapter.buildMessage. The name lives in its own holder. The shared text and spannable
 * holders let it continue from whatever earlier steps produced, or create the SpannableString
 * itself when it runs first.
 */
package livestream.notifications;

import android.text.SpannableString;

import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Lambda;

import java.util.Objects;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class GiftHighlight extends Lambda implements Function0 {
    public final Ref.ObjectRef $giftName;
    public final Ref.ObjectRef $spannable;
    public final Ref.ObjectRef $text;
    public final MessageListAdapter this$0;
    public final boolean isSystemMessage;

    public GiftHighlight(Ref.ObjectRef spannable, Ref.ObjectRef text, MessageListAdapter adapter, Ref.ObjectRef giftName, boolean is_lobby) {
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
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        // The text is read only now, after buildMessage has finished every placeholder
        // substitution.
        if (this.$spannable.element == null) {
            this.$spannable.element = new SpannableString((CharSequence) this.$text.element);
        }
        // Calling through highlightDefault$default with mask 8 forces the last flag to false, so
        // the gift name is bolded in base_text colour whatever isSystemMessage is.
        this.$spannable.element = MessageListAdapter.highlightDefault$default(this.this$0, (String) this.$giftName.element, (SpannableString) Objects.requireNonNull(this.$spannable.element), this.isSystemMessage, false, 8, null);
    }
}
