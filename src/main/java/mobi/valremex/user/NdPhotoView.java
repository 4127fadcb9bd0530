/*
 * Screen that shows one user's photos inside a fragment. Callers build the launch intent with
 * createIntent or one of the two start helpers, and readIntentExtras copies the same four extras
 * back into public fields. onCreate sets the layout and starts loading report options when none
 * are cached. onResume then builds the photos fragment from those fields, so the fragment gets
 * whatever values readIntentExtras last stored.
 */
package mobi.valremex.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.core.UserReportManager;

import mobi.valremex.R;
import mobi.valremex.nd.CoreFragmentActivity;
import mobi.valremex.profile.NdUserPhotosFragment;

public class NdPhotoView extends CoreFragmentActivity {

    /**
     * Filled from the launch intent. order is null when startWithoutOrder was used, and any of
     * these is null if its extra was absent.
     */
    public String userId, username, order;
    public int rawPosition;

    public static Intent createIntent(Context context, String userId, String username, String order, int rawPosition) {
        Intent intent = new Intent(context, NdPhotoView.class);
        intent.putExtra("userId", userId);
        intent.putExtra("username", username);
        intent.putExtra("order", order);
        intent.putExtra("rawPosition", rawPosition);
        return intent;
    }

    public static void startWithOrder(Activity activity, String userId, String username, String order, int rawPosition) {
        activity.startActivity(createIntent(activity, userId, username, order, rawPosition));
    }

    public static void startWithoutOrder(Activity activity, String userId, String username, int rawPosition) {
        startWithOrder(activity, userId, username, null, rawPosition);
    }

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        // A missing position extra defaults to 0.
        rawPosition = intent.getIntExtra("rawPosition", 0);
        userId = intent.getStringExtra("userId");
        username = intent.getStringExtra("username");
        order = intent.getStringExtra("order");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558771);
        if (UserReportManager.getInstance().getReportOptions() == null || UserReportManager.getInstance().getReportOptions().isEmpty()) {
            UserReportManager.load(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is added only when the container is empty, so a later resume or a restore
        // after recreation keeps the existing fragment instead of replacing it.
        if (getSupportFragmentManager().findFragmentById(R.id.nd_fr_base) == null) {
            NdUserPhotosFragment frag = NdUserPhotosFragment.newInstance(userId, username, order, rawPosition);
            getSupportFragmentManager().beginTransaction().replace(R.id.nd_fr_base, frag).commit();
        }
    }
}
