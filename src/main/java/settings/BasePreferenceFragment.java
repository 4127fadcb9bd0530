/*
 * Base for the settings screens: it implements ApiClient by forwarding each request method to an
 * ApiClient2 proxy created in onCreate with this fragment's error listener, so subclasses call
 * requestSimple and the others directly. It registers itself for shared-preference changes while
 * resumed and unregisters on pause. The preference screen's enabled state doubles as a loading
 * flag: hideLoading disables it, showLoading enables it, and isLoading reports whether it is
 * enabled.
 */
package settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

import app.core2.AppUtils;
import mobi.valremex.R;
import network.ApiClient;
import network.ApiClient2;
import network.ApiRequests.ResponseListener2;

public class BasePreferenceFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, ApiClient {
    public ApiClient volleyProxy;
    /**
     * Initialised at construction, so it already exists when onCreate hands it to the proxy.
     */
    public Response.ErrorListener errorListener = this::onVolleyError;

    private void onVolleyError(VolleyError error) {
        // Re-enables the screen after a failed request, then shows a server error toast.
        showLoading();
        showErrorToast();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        volleyProxy = new ApiClient2(errorListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    public void showErrorToast() {
        // Skips the toast once the fragment is detached, since getResources needs an attached
        // fragment.
        if (!isAdded()) return;
        AppUtils.showToast(getActivity(), getResources().getString(R.string.Server_Error));
    }

    public ApiClient getVolleyProxy() {
        // A missing proxy, for example a request made before onCreate, is rebuilt so the call
        // still goes through, and a NullPointerException carrying the current stack is reported to
        // Crashlytics to show where it happened.
        if (volleyProxy == null) {
            volleyProxy = new ApiClient2(errorListener);
            NullPointerException e = new NullPointerException("Volley Proxy is null");
            e.setStackTrace(Thread.currentThread().getStackTrace());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return volleyProxy;
    }

    @Override
    public void requestSimple(int method, String path, Map<String, String> params, ResponseListener2 responseListener) {
        getVolleyProxy().requestSimple(method, path, params, responseListener);
    }

    @Override
    public void requestJson(int method, String path, Map<String, String> params, ResponseListener2 responseListener, boolean useApiPath) {
        getVolleyProxy().requestJson(method, path, params, responseListener, useApiPath);
    }

    @Override
    public void requestWithListener(int method, String path, Map<String, String> params, ResponseListener2 responseListener, Response.ErrorListener errorListener) {
        getVolleyProxy().requestWithListener(method, path, params, responseListener, errorListener);
    }

    @Override
    public void requestWithError(int method, String path, Map<String, String> params, ResponseListener2 responseListener, boolean useApiPath, Response.ErrorListener errorListener) {
        getVolleyProxy().requestWithError(method, path, params, responseListener, useApiPath, errorListener);
    }

    @Override
    public void cancelRequests() {
        getVolleyProxy().cancelRequests();
    }

    public void hideLoading() {
        getPreferenceScreen().setEnabled(false);
    }

    public void showLoading() {
        getPreferenceScreen().setEnabled(true);
    }

    public boolean isLoading() {
        // True while the screen is enabled; subclasses read this as no request being pending.
        return getPreferenceScreen().isEnabled();
    }
}
