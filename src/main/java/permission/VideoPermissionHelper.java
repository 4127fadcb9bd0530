/*
 * Shows the dialogs around camera and microphone access for video calls. requestVideoPermission
 * reads a "videoPermission" flag from the user's authentication data. When the flag is set, it
 * shows a dialog whose positive button opens settings through AppUtils. Otherwise it shows a
 * camera dialog whose Allow button asks PermissionManager for the video permission and reports to
 * the given listener. hasCameraAndMicPermission lets callers check both grants beforehand.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import mobi.valremex.R;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.nd.ConfirmDialog;
import mobi.valremex.videochat.activities.nd.NdVideoChatDirectCallActivity;

import tr.com.pelmelin.support.permission.PermissionManager;

import app.core2.AppUtils;

public abstract class VideoPermissionHelper {

    public static void showVideoPermissionDialog(Activity activity) {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.nd_item_confirm_dialog, null);
        final TextView dialogMessage1 = dialogView.findViewById(R.id.tv_nd_item_confirm_dialog__dialog_message_1);
        // Both dialogs inflate the same confirm layout and fill only its first message line, each
        // with its own text.
        dialogMessage1.setText(R.string.video_permission_alert_from_settings_message);
        new ConfirmDialog.Builder()
                .setTitle(activity.getResources().getString(R.string.common_permission_video_title))
                .setView(dialogView)
                .setPositiveButton(activity.getResources().getString(R.string.settings), () -> openAppSettings(activity))
                .setNegativeButton(activity.getResources().getString(R.string.action_cancel), () -> onCancel())
                .show(activity);
    }

    public static void showCameraPermissionDialog(Activity activity, boolean hasCallPermission, PermissionManager.PermissionListener permissionListener) {
        // When hasCallPermission is true, nothing is shown and the listener is never called, so
        // the caller has to continue on its own.
        if (!hasCallPermission) {
            View dialogView = activity.getLayoutInflater().inflate(R.layout.nd_item_confirm_dialog, null);
            final TextView dialogMessage1 = dialogView.findViewById(R.id.tv_nd_item_confirm_dialog__dialog_message_1);
            dialogMessage1.setText(R.string.alert_camera_permission_message);
            // For the direct call screen, the dialog is built with setCancelable(false). Every
            // other activity gets the builder's default.
            if (activity instanceof NdVideoChatDirectCallActivity) {
                new ConfirmDialog.Builder()
                        .setTitle(activity.getResources().getString(R.string.alert_camera_under_age_title))
                        .setView(dialogView)
                        .setPositiveButton(activity.getResources().getString(R.string.common_allow), () -> onAllowDirectCall(activity, permissionListener))
                        .setCancelable(false)
                        .show(activity);
            } else {
                new ConfirmDialog.Builder()
                        .setTitle(activity.getResources().getString(R.string.alert_camera_under_age_title))
                        .setView(dialogView)
                        .setPositiveButton(activity.getResources().getString(R.string.common_allow), () -> onAllowCall(activity, permissionListener))
                        .show(activity);
            }
        }
    }


    /**
     * Returns true only if both CAMERA and RECORD_AUDIO are granted. The second check is skipped
     * when the first fails.
     */
    public static boolean hasCameraAndMicPermission(Context context) {
        return PermissionManager.getInstance().hasPermission(context, Manifest.permission.CAMERA)
                && PermissionManager.getInstance().hasPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    public static void onCancel() {
    }

    /**
     * Both Allow handlers lead to the same requestPermission call, whichever dialog showed them.
     */
    public static void onAllowDirectCall(Activity activity, PermissionManager.PermissionListener permissionListener) {
        requestPermission(activity, permissionListener);
    }

    public static void onAllowCall(Activity activity, PermissionManager.PermissionListener permissionListener) {
        requestPermission(activity, permissionListener);
    }

    /**
     * Shows the settings dialog when the "videoPermission" flag is set,
     * otherwise the camera permission dialog.
     */
    public static void requestVideoPermission(Activity activity, boolean hasCallPermission, PermissionManager.PermissionListener permissionListener) {
        // A missing flag reads as false and leads to the camera dialog. Only that branch passes
        // the listener on; the settings dialog never reports back to it.
        if (CoreApplication.getInstance().getUserAuthenticationData().getBoolean("videoPermission", false)) {
            showVideoPermissionDialog(activity);
        } else {
            showCameraPermissionDialog(activity, hasCallPermission, permissionListener);
        }
    }

    public static void requestPermission(Activity activity, PermissionManager.PermissionListener permissionListener) {
        // The PermissionManager singleton performs the request and reports the outcome to
        // permissionListener.
        PermissionManager.getInstance().videoPermission(activity, permissionListener);
    }

    public static void openAppSettings(Activity activity) {
        AppUtils.openSettings(activity);
    }
}
