/*
 * Applies one or more spans to the first occurrence of a substring within a new copy of the given
 * text.
 */
package app.chat.media;

import android.text.Spannable;
import android.text.SpannableString;

public final class SpanUtils {
    public static final SpanUtils INSTANCE = new SpanUtils();

    public final SpannableString applySpans(
            SpannableString text,
            String targetText,
            Object... spans
    ) {
        SpannableString spannableString = new SpannableString(text);
        for (Object span : spans) {
            // Every span gets the same range; with "Hello world" and target "world", each covers 6
            // to 11, and text inserted at the start is included in the span.
            spannableString.setSpan(
                    span,
                    text.toString().indexOf(targetText),
                    text.toString().indexOf(targetText) + targetText.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            );
        }

        return spannableString;
    }
}
