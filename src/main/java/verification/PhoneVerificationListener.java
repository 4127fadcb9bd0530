package verification;

import org.json.JSONObject;

/**
 * Outcome of a phone verification started through VerificationManager.
 */
public interface PhoneVerificationListener {

    void onFailure(int cancelCode, String errorCode);

    void onSuccess(int resultCode, JSONObject newUserStatus);
}
