/*
 * Dialog fragment that dismisses itself when it is rebuilt from saved state, as long as
 * shouldDismissOnRestore returns true, which it does unless a subclass overrides it. An exception
 * thrown by dismiss is recorded in Crashlytics and does not crash the app.
 */
package mobi.valremex.app;

import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import mobi.valremex.core.app.CoreWarehouseDialogFragment;

public class AppDialogWarehouseFragment extends CoreWarehouseDialogFragment {
    public boolean shouldDismissOnRestore() {
        return true;
    }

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
}
