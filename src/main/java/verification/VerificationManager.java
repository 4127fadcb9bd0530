package verification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;

import mobi.valremex.verification.phone.PhoneNumberActivity;
import network.ApiClient2;

/**
 * Runs the phone number check of the verification status screen: the phone number screen is
 * started for a result, and the result the screen's onActivityResult hands back is told to the
 * listener of the last started verification. A verified phone is first reported to the backend,
 * whose answer is the user's new verification status.
 */
public class VerificationManager {

    public static final int REQUEST_PHONE_VERIFICATION = 7301;

    public static VerificationManager instance;

    private PhoneVerificationListener listener;

    public static synchronized VerificationManager getInstance(Context context) {
        if (instance == null) {
            instance = new VerificationManager();
        }
        return instance;
    }

    /**
     * The number is typed on the phone number screen, which asks for it.
     */
    public void startPhoneVerification(Activity activity, PhoneVerificationListener listener, String phoneNumber) {
        this.listener = listener;
        PhoneNumberActivity.Companion.startForResult(REQUEST_PHONE_VERIFICATION, activity);
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PHONE_VERIFICATION || listener == null) {
            return;
        }
        PhoneVerificationListener current = listener;
        listener = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("isPhoneVerified", false)) {
            ApiClient2.getInstance().request(Request.Method.POST, "valremex/profile/phone_verification", null,
                    (status, fromCache, unchanged) -> current.onSuccess(resultCode, status), error -> current.onFailure(resultCode, null));
        } else {
            current.onFailure(resultCode, null);
        }
    }
}
