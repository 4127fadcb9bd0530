package verification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Runs the phone number check of the verification status screen. The check itself needs an SMS
 * sign-in service this build does not have, so a started verification ends at once as cancelled
 * and no activity result ever belongs to it.
 */
public class VerificationManager {

    public static VerificationManager instance;

    public static synchronized VerificationManager getInstance(Context context) {
        if (instance == null) {
            instance = new VerificationManager();
        }
        return instance;
    }

    public void startPhoneVerification(Activity activity, PhoneVerificationListener listener, String phoneNumber) {
        listener.onFailure(Activity.RESULT_CANCELED, null);
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
