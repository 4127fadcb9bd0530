/*
 * Bottom sheet base that inflates a horizontal sheet layout and sets it as the dialog content. It
 * gives the content a transparent parent and registers the fragment as the view tree's
 * ViewModelStoreOwner. It then hands the view to onContentCreated for subclasses to fill, and like
 * its base it dismisses itself when recreated from saved state.
 */
package mobi.valremex.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewTreeViewModelStoreOwner;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

abstract public class NdCoreBottomSheetDialogFragment extends CoreBottomSheetDialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && shouldDismissOnRestore()) {
            try {
                dismiss();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View view = View.inflate(getContext(), R.layout.dialog_bottom_sheet_horizontal, null);
        dialog.setContentView(view);
        // Compose content of the sheet finds the sheet's view models.
        ViewTreeViewModelStoreOwner.set(view, this);
        ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // Called after the view is attached and the owner is set, so content added here can rely
        // on both.
        onContentCreated(view);
    }

    @Override
    public boolean shouldDismissOnRestore() {
        return true;
    }

    abstract public void onContentCreated(View view);
}
