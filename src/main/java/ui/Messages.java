package ui;

import android.content.Context;

import app.core2.AppUtils;

/**
 * Short messages to the user from a string resource.
 */
public abstract class Messages {

    public static void show(Context context, int messageRes) {
        AppUtils.showToast(context, messageRes);
    }
}
