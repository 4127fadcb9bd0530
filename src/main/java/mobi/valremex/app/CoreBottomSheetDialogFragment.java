/*
 * Base bottom sheet that dismisses itself when it is recreated from saved state, unless a subclass
 * overrides shouldDismissOnRestore to return false.
 */
package mobi.valremex.app;

import android.os.Bundle;

import app.support.ProfileDialogListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

abstract public class CoreBottomSheetDialogFragment extends ProfileDialogListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (shouldDismissOnRestore()) {
                // A dismiss that throws is recorded in Crashlytics instead of crashing onCreate.
                try {
                    dismiss();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    public boolean shouldDismissOnRestore() {
        return true;
    }
}
