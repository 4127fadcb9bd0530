/*
 * Shared behaviour for the app's activities. Requests made through the ApiClient methods go to one
 * ApiClient2, created on first use with the shared error toast and the subclass's command map, and
 * onDestroy cancels its requests. Lifecycle callbacks track whether the screen is in the
 * foreground and read the intent extras once on create. Dialogs are shown only while fragment
 * transactions are still allowed.
 */
package app.support;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

import mobi.valremex.R;

import network.ApiClient;
import network.ApiClient2;
import network.ApiRequests;

import tr.com.pelmelin.support.permission.PermissionManager;

/**
 * Base activity: hands permission results to PermissionManager, owns the activity's API client
 * (built with getCommandMap, cancelled on destroy) and shows dialogs by tag.
 */
public abstract class PermissionActivity extends AppCompatActivity implements ApiClient {
    public ApiClient2 apiClient;
    /**
     * Starts true, so the activity counts as in the background until its first onResume.
     */
    public boolean inBackground = true;

    /**
     * Request errors without their own listener show the generic toast.
     */
    public final Response.ErrorListener errorListener = error -> {
        // No toast once the activity is finishing.
        if (!isFinishing()) {
            Toast.makeText(this, R.string.error_failed_communication, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Server commands this activity handles, by name; null for none.
     */
    public Map getCommandMap() {
        return null;
    }

    public ApiClient2 getApiClient() {
        if (apiClient == null) {
            // Built once, so getCommandMap is read only at this moment and later changes to its
            // result do not reach the client.
            apiClient = new ApiClient2(errorListener, getCommandMap());
        }
        return apiClient;
    }

    public ApiClient2 getRequestManager() {
        return getApiClient();
    }

    @Override
    public void request(int method, String path, Map params, ApiRequests.ResponseListener listener, boolean useCache, Response.ErrorListener errorListener) {
        getApiClient().request(method, path, params, listener, useCache, errorListener);
    }

    @Override
    public void cancelRequests() {
        // Goes through getApiClient, so it builds the client when none exists yet.
        getApiClient().cancelRequests();
    }

    public void readIntentExtras(Intent intent) {
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public void showDialogFragment(DialogFragment dialog) {
        showDialog(dialog);
    }

    public void showDialog(DialogFragment dialog) {
        // With the class's simple name as the tag, dialogs of one class share a tag.
        showDialogWithTag(dialog, dialog.getClass().getSimpleName());
    }

    /**
     * Replaces a dialog shown under the same tag. Nothing is shown once the activity is finishing
     * or its state is saved; failures are only recorded.
     */
    public void showDialogWithTag(DialogFragment dialog, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        // Committing after the state is saved would throw, so the call is dropped instead.
        if (isFinishing() || isDestroyed() || fm.isStateSaved()) {
            return;
        }
        try {
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag(tag);
            if (prev != null) {
                // The removal and the new show happen in one transaction, which dialog.show
                // commits.
                transaction.remove(prev);
            }
            dialog.show(transaction, tag);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // Runs right after super.onCreate, so the extras are read before the rest of a
            // subclass's onCreate that calls super first.
            readIntentExtras(getIntent());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        inBackground = false;
    }

    @Override
    public void onPause() {
        // Set before super.onPause, so the flag is already true while the rest of pausing runs.
        inBackground = true;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (apiClient != null) {
            // Skips the lazy getter, so a client is not built only to be cancelled.
            apiClient.cancelRequests();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result also goes to the PermissionManager singleton, along with this activity.
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
