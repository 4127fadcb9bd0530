/*
 * Base dialog fragment that dismisses itself when it is recreated from saved state, as after
 * rotation, unless shouldDismissOnRestore is overridden to return false; a failing dismiss is
 * recorded in Crashlytics.
 */
package mobi.valremex.app;

import android.os.Bundle;

import support.BaseDialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CoreDialogFragment extends BaseDialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (shouldDismissOnRestore()) {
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
