/*
 * Shows a bottom sheet with a title and two options, camera and gallery. Tapping either one
 * dismisses the sheet first and then reports the choice. The listener is taken in onAttach only
 * when the hosting context implements UploadListener; otherwise it stays null and a tap only
 * dismisses.
 */
package mobi.valremex.bottomsheets.nd;

import android.content.Context;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;

import mobi.valremex.R;
import mobi.valremex.app.IosBottomSheetDialogFragment;

/**
 * Photo source chooser: camera or gallery. The choice goes to the host activity, which opens the
 * source with its own result launcher.
 */
public class NdUploadPhotoBottomSheet extends IosBottomSheetDialogFragment {

    public interface UploadListener {
        void onCameraSelected(ActivityResultLauncher<?> launcher);

        void onGallerySelected(ActivityResultLauncher<?> launcher);
    }

    public UploadListener listener;

    public static NdUploadPhotoBottomSheet newInstance() {
        return new NdUploadPhotoBottomSheet();
    }

    /**
     * Does the same as newInstance: each call returns a fresh sheet with no arguments.
     */
    public static NdUploadPhotoBottomSheet createInstance() {
        return newInstance();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof UploadListener) {
            listener = (UploadListener) context;
        }
    }

    @Override
    public void onContentCreated(View view) {
        setTitle(getString(R.string.add_photo));
        addOption(getString(R.string.camera), "camera", R.color.dialog_button_color, true, v -> onCameraClicked());
        addOption(getString(R.string.SelectFromGallery), "gallery", R.color.dialog_button_color, true, v -> onGalleryClicked());
    }

    private void onCameraClicked() {
        dismiss();
        if (listener != null) {
            listener.onCameraSelected(null);
        }
    }

    private void onGalleryClicked() {
        dismiss();
        if (listener != null) {
            listener.onGallerySelected(null);
        }
    }
}
