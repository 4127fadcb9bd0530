package app.chat.media;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

/**
 * Puts a text on the clipboard from a view's screen.
 */
public abstract class ClipboardHelper {

    public static void copy(View view, String text) {
        if (view == null) return;
        ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }
}
