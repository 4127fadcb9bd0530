package util;

import android.content.Context;

import app.core2.AppUtils;

/**
 * Short toast for a message text.
 */
public abstract class ToastUtils {

    public static void show(Context context, CharSequence message) {
        AppUtils.showToast(context, message);
    }
}
