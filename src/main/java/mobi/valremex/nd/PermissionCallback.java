/*
 * Connects the storage-permission result to the photo capture activity. A grant saves the held
 * bitmap through saveBitmap, a denial shows a toast, and a blocked permission shows a dialog
 * explaining that storage is needed to save the photo.
 */
package mobi.valremex.nd;

import android.graphics.Bitmap;

import tr.com.pelmelin.support.permission.PermissionManager;

import app.chat.media.DialogHelper;

import app.core2.AppUtils;

import mobi.valremex.R;

public class PermissionCallback implements PermissionManager.PermissionListener {

    private final NdVerificationPhotoCaptureActivity activity;

    /**
     * Kept until the permission result arrives, so the grant path can save the photo that was just
     * captured.
     */
    private final Bitmap bitmap;

    public PermissionCallback(NdVerificationPhotoCaptureActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void onPermissionGranted() {
        activity.saveBitmap(bitmap);
    }

    @Override
    public void onPermissionDenied() {
        AppUtils.showToast(activity, R.string.storage_permission_required_to_save_photo);
    }

    @Override
    public void onPermissionBlocked() {
        DialogHelper.showDialog(activity, R.string.storage_permission_required_to_save_photo_massage);
    }
}
