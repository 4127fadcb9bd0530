/*
 * Base for fragments that make network requests. It implements ApiClient by forwarding every
 * request call to a per-fragment ApiClient2 presenter, which onCreate builds from the shared
 * errorListener and the subclass's getRequestParams. Volley errors reaching that listener show a
 * failure toast unless the fragment has no activity or is removing or detached. Pending requests
 * are cancelled in onStop, and the keyboard is hidden when the view is destroyed. Dialogs are
 * shown under the same availability check and fall back to a state-loss commit when the normal
 * show throws.
 */
package app.support;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

import network.ApiClient;
import network.ApiClient2;
import network.ApiRequests;
import app.core2.AppUtils;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.app.R;

/**
 * base fragment
 */

public abstract class BaseFragment extends Fragment implements ApiClient {
    /**
     * Set in onCreate. If it is still null when a request is made, getPresenter fills it lazily.
     */
    public ApiClient presenter;

    /**
     * Hook that subclasses override to read their arguments. onCreate calls it only when the
     * arguments are non-null.
     */
    public void onExtractArguments(Bundle bundle) {

    }

    public void showErrorToast() {
        if (isUnavailable()) {
            return;
        }
        Toast.makeText(getActivity(),
                getResources().getString(R.string.error_failed_communication),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * When presenter is still null, for example on a request made before onCreate, a fallback
     * ApiClient2 is built without request params. A NullPointerException carrying the current
     * stack is recorded in Crashlytics rather than thrown, so the call proceeds and the caller's
     * path is still reported.
     */
    public ApiClient getPresenter() {
        if (presenter == null) {
            presenter = new ApiClient2(errorListener);
            NullPointerException t = new NullPointerException();
            t.setStackTrace(Thread.currentThread().getStackTrace());
            FirebaseCrashlytics.getInstance().recordException(t);
        }
        return presenter;
    }

    /**
     * Tries the fragment's context, then its activity, then the application instance. The result
     * is non-null even after detachment, but it may be the application context.
     */
    public Context getNonNullContext(){
        Context context = getContext();
        if(context == null)
            context = getActivity();
        if(context == null)
            context = CoreApplication.getInstance();
        return context;
    }

    public boolean isUnavailable(){
        return getActivity() == null || isRemoving() || isDetached();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // errorListener is a field initialized during construction, so it is already set here. Any
        // params a subclass returns from getRequestParams go to this presenter.
        presenter = new ApiClient2(errorListener, getRequestParams());

        if (getArguments() != null) {
            onExtractArguments(getArguments());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onStop() {
        // Requests are cancelled each time the fragment stops, so a fragment that becomes visible
        // again must issue them anew.
        getPresenter().cancelRequests();
        super.onStop();
    }

    public void showDialog(DialogFragment dialog) {
        showDialog(getChildFragmentManager(), dialog, dialog.getClass().getSimpleName());
    }

    public void showDialog(FragmentManager fm, DialogFragment dialog, String tag) {
        if (isUnavailable()) {
            return;
        }

        // adds a transaction to show the dialog
        try {
            FragmentTransaction transaction = fm.beginTransaction();
            // Any fragment already held under the same tag is removed in the same transaction, so
            // two copies of the dialog do not stack.
            Fragment prev = fm.findFragmentByTag(tag);
            if (prev != null) {
                transaction.remove(prev);
            }

            dialog.show(transaction, tag);
        } catch (Exception e1) {
            // If show throws, a fresh transaction adds the dialog and commits with
            // commitAllowingStateLoss. Failures here are only recorded, and for
            // IllegalStateException the dialog's isAdded state is logged first.
            try {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(dialog, tag);
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e2) {
                FirebaseCrashlytics.getInstance().log("isAdded : " + dialog.isAdded());
                FirebaseCrashlytics.getInstance().recordException(e2);
            } catch (Exception e2) {
                FirebaseCrashlytics.getInstance().recordException(e2);
            }
        }
    }

    private void onVolleyError(@NonNull VolleyError error) {
        showErrorToast();
    }

    /**
     * One listener instance, passed to the presenter in onCreate and getPresenter. It routes each
     * Volley error to onVolleyError, which only shows the toast.
     */
    public final Response.ErrorListener errorListener =  (Response.ErrorListener) (error) -> {
        BaseFragment.this.onVolleyError(error);
    };

    @Override
    public void sendRequest(int method, String resourcePath, Map params, ApiRequests.ResponseListener2 listener, @Nullable Response.ErrorListener errorListener) {
        getPresenter().sendRequest(method, resourcePath, params, listener, errorListener);
    }

    @Override
    public void fetch(int method, String resourcePath, Map params, ApiRequests.ResponseListener2 listener) {
        getPresenter().fetch(method, resourcePath, params, listener);
    }

    /**
     * Returning null means no extra params. Subclasses override this to supply params, which
     * onCreate reads once.
     */
    public Map getRequestParams() {
        return null;
    }

    @Override
    public void requestWithCallback(int method, String resourcePath, Map params, ApiRequests.ResponseListener2 listener, boolean async) {
        getPresenter().requestWithCallback(method, resourcePath, params, listener, async);
    }

    @Override
    public void requestWithErrorListener(int method, String resourcePath, Map params, ApiRequests.ResponseListener2 listener, boolean async, Response.ErrorListener errorListener) {
        getPresenter().requestWithErrorListener(method, resourcePath, params, listener, async, errorListener);
    }

    @Override
    public void cancelRequests() {
        getPresenter().cancelRequests();
    }
}
