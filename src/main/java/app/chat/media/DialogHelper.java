package app.chat.media;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.core2.AppUtils;
import mobi.valremex.R;
import mobi.valremex.nd.ConfirmDialog;
import ui.dialogs.DialogExtensionsKt;

/**
 * Dialog helpers: the "permission blocked" prompt that leads to the app's settings, a dialog shown
 * in place of another, and the finishing check done before showing one.
 */
public abstract class DialogHelper {

    /**
     * Explains that a permission is blocked and offers the app's system settings.
     */
    public static void showPermissionBlockedDialog(Activity activity, int messageRes) {
        new ConfirmDialog.Builder()
                .setMessage(activity.getString(messageRes))
                .setPositiveButton(activity.getString(R.string.settings), () -> AppUtils.openAppSettings(activity))
                .setNegativeButton(activity.getString(R.string.action_cancel), null)
                .show(activity);
    }

    public static void showDialog(Activity activity, int messageRes) {
        showPermissionBlockedDialog(activity, messageRes);
    }

    /**
     * Shows dialog in place of parent; see DialogExtensionsKt.showDialogReplacing.
     */
    public static void show(AppCompatActivity activity, DialogFragment dialog, DialogFragment parent) {
        DialogExtensionsKt.showDialogReplacing(activity, dialog, parent);
    }

    /**
     * True when the activity is finishing or already destroyed.
     */
    public static boolean isActivityFinishing(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }
}
