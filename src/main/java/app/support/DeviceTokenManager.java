/*
 * Keeps the server's record of this device's Firebase Cloud Messaging token in step with the app.
 * checkRegistration is the entry point: when the stored registration is missing, from another app
 * version or flagged as changed, requestToken asks FirebaseMessaging for the token.
 * onTokenRetrieved then passes it to registerToken, and a successful POST saves it through
 * saveTokenState. The shared requestInFlight flag lets only one register request run at a time.
 * unregisterDevice posts the stored token for removal and clears the saved id.
 */
package app.support;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import network.ApiClient2;
import app.core2.AppUtils;
import mobi.valremex.app.CoreApplication;

import org.json.JSONObject;

import prefs.RegistrationPrefs;

public class DeviceTokenManager {
    public static DeviceTokenManager instance;
    public boolean requestInFlight;

    /**
     * Created lazily on first call. Every caller then shares the same instance and therefore the
     * same requestInFlight flag.
     */
    public static DeviceTokenManager getInstance() {
        if (instance == null) {
            instance = new DeviceTokenManager();
        }
        return instance;
    }

    /**
     * A failed retrieval is recorded in Crashlytics, using a synthetic exception when the task
     * carries none, and nothing is registered.
     */
    private void onTokenRetrieved(Task<String> task) {
        //<editor-fold desc="error handling">
        if (!task.isSuccessful()) {
            if (task.getException() != null) {
                FirebaseCrashlytics.getInstance().recordException(task.getException());
            } else {
                FirebaseCrashlytics.getInstance().recordException(new Exception("FCM retrieval task failed but there isn't any exception"));
            }
            return;
        }
        //</editor-fold>

        registerToken(task.getResult());
    }

    /**
     * Only this method and onRegisterError clear requestInFlight. While it stays set, later
     * registerToken calls return early.
     */
    private void onRegisterResponse(String token, @Nullable JSONObject data, boolean cached, boolean networkFail) {
        saveTokenState(token);
        requestInFlight = false;
    }

    private void onRegisterError(VolleyError e) {
        requestInFlight = false;
    }

    public static void onUnregisterResponse(@Nullable JSONObject data, boolean cached, boolean networkFail) {
        // empty
    }

    public void unregisterDevice() {
        //<editor-fold desc="get token">
        String userToken = CoreApplication.getInstance().getUserAuthenticationData().getUserToken();
        String gcmToken = CoreApplication.getInstance().getFcmAuthenticationData().getRegistrationId();
        //</editor-fold>

        if (!TextUtils.isEmpty(userToken)) {
            Map<String, String> params = new HashMap<>();
            params.put("deviceToken", gcmToken);
            ApiClient2.getInstance().fetch(Request.Method.POST, "valremex/device/unregister_gcm", params,
                    (data, cached, networkFail) -> onUnregisterResponse((JSONObject) data, cached, networkFail));
            // The saved id is cleared without waiting for the server's reply. The next
            // checkRegistration therefore finds it empty and requests a token again.
            saveTokenState("");
        }
    }

    public void checkRegistration() {
        //<editor-fold desc="fcm cached data">
        RegistrationPrefs regData = CoreApplication.getInstance().getFcmAuthenticationData();
        //</editor-fold>

        int currentAppVersion = AppUtils.getAppVersionCode();
        // All three conditions must hold to skip the request. For example, a stored id saved under
        // version 41 while the app now reports 42 triggers a new token request.
        if (!TextUtils.isEmpty(regData.getRegistrationId()) && (regData.getAppVersion() == currentAppVersion) && !regData.isTokenChanged()) {
            return;
        }

        requestToken();
    }

    public void requestToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> onTokenRetrieved(task));
    }

    public void registerToken(String token) {
        // Registration needs a logged-in user. Without a user token the method returns before
        // requestInFlight is touched.
        if (TextUtils.isEmpty(CoreApplication.getInstance().getUserAuthenticationData().getUserToken())) {
            //not logged in
            return;
        }

        // prevent multiple requests at once
        if (requestInFlight) {
            return;
        }
        requestInFlight = true;

        //<editor-fold desc="prepare data">
        Map<String, String> params = new HashMap<>();
        params.put("deviceToken", token);
        //</editor-fold>

        ApiClient2.getInstance().sendRequest(Request.Method.POST, "valremex/device/register_gcm", params,
                (data, cached, networkFail) -> onRegisterResponse(token, (JSONObject) data, cached, networkFail),
                this::onRegisterError);
    }


    /**
     * Stores the token together with the current app version code and clears the changed flag,
     * which are the three values checkRegistration compares. An empty token makes the next check
     * register again.
     */
    public final void saveTokenState(String token) {
        //<editor-fold desc="app info">
        int currentAppVersion = AppUtils.getAppVersionCode();
        //</editor-fold>

        CoreApplication.getInstance().getFcmAuthenticationData().setRegistrationId(token);
        CoreApplication.getInstance().getFcmAuthenticationData().setAppVersion(currentAppVersion);
        CoreApplication.getInstance().getFcmAuthenticationData().setTokenChanged(false);
    }
}
