/*
 * Static wrappers that pass runtime permission calls straight to ActivityCompat and add no checks
 * of their own.
 */
package permissions;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Runtime permission calls of the support library under short names.
 */
public abstract class PermissionHelper {

    /**
     * True when the platform suggests explaining the permission to the user before asking for it
     * again.
     */
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * The user's answer arrives later through the activity's permission result callback, tagged
     * with the same requestCode.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
