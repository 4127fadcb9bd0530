package support;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;

import java.util.Map;

import network.ApiClient;
import network.ApiClient2;
import network.ApiRequests;

import mobi.valremex.app.CoreApplication;

/**
 * Base dialog: its requests go through the app's shared API client and are not tied to the
 * dialog's life, so a dialog can send one and close at once.
 */
public abstract class BaseDialogFragment extends DialogFragment implements ApiClient {

    @Override
    public void request(int method, String path, Map params, ApiRequests.ResponseListener listener, boolean useCache, Response.ErrorListener errorListener) {
        ApiClient2.getInstance().request(method, path, params, listener, useCache, errorListener);
    }

    /**
     * The attached context, or the application while detached.
     */
    public Context getNonNullContext() {
        Context context = getContext();
        return context != null ? context : CoreApplication.getInstance();
    }

    @Override
    public void cancelRequests() {
        ApiClient2.getInstance().cancelRequests();
    }
}
