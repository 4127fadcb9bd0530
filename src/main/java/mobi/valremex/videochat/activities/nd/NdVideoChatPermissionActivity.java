/*
 * Screen shown while camera and microphone permission is needed. Each resume puts a permission
 * fragment in the container and, when both permissions are already held, finishes at once through
 * onPermissionGranted. Denied and blocked callbacks and the back button do nothing. If a fragment
 * transaction throws, it is recorded and the activity is restarted with its own intent.
 */
package mobi.valremex.videochat.activities.nd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import mobi.valremex.R;
import mobi.valremex.nd.CoreFragmentActivity;
import mobi.valremex.videochat.fragments.nd.NdVideoChatPermissionFragment;

import permission.VideoPermissionHelper;

import tr.com.pelmelin.support.permission.PermissionManager;

public class NdVideoChatPermissionActivity extends CoreFragmentActivity implements PermissionManager.PermissionListener {
    public static void start(Context context) {
        try {
            Intent intent = new Intent(context, NdVideoChatPermissionActivity.class);
            // NEW_TASK lets this start from a context that is not an activity, such as a service
            // or the application.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable th) {
            FirebaseCrashlytics.getInstance().recordException(th);
            // The error is rethrown after it is recorded, so the caller still sees the failure.
            throw th;
        }
    }

    public final void showFragment(Fragment fragment) {
        if (fragment == null)
            return;
        try {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.nd_fr_base, fragment)
                    .commit();
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // Restarting gives a fresh instance whose onResume tries the transaction again.
            restartActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is replaced on every resume, before the permission check, so coming back
        // from the system dialog shows a new fragment.
        showFragment(NdVideoChatPermissionFragment.newInstance());
        if (VideoPermissionHelper.hasCameraAndMicPermission(this)) {
            onPermissionGranted();
        }
    }

    /**
     * Finishes first, then starts the same intent again, so one instance replaces the other
     * instead of stacking.
     */
    public final void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
    }

    @Override
    public void onPermissionGranted() {
        finish();
    }

    @Override
    public void onPermissionDenied() {

    }

    @Override
    public void onPermissionBlocked() {

    }

    public int getLayoutId() {
        return 2131558610;
    }

    /**
     * The empty body stops the back button from closing the screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
