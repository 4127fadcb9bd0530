/*
 * Support settings screen offering feedback, privacy and terms links, and profile deletion.
 * Deletion takes two confirmation dialogs: showDeleteProfileDialog leads to showSubmitDialog,
 * whose red button calls deleteProfile. On a reply with success true, a dialog shows the server's
 * "flash" text with a Logout button, which opens a loading dialog whose dismissal logs the user
 * out through CoreApplication. The loading dialog lasts until ten seconds have passed since the
 * reply, and at least one second.
 */
package settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;

import api.ProfileDeleteApi;

import com.android.volley.VolleyError;

import app.core2.AppUtils;
import app.core2.DateUtils2;
import mobi.valremex.R;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.nd.ConfirmDialog;
import mobi.valremex.nd.LoadingDialog;
import mobi.valremex.preferences.activity.NdActivityFeedbackPreferences;

import org.json.JSONObject;

public class SupportPreferencesFragment extends BasePreferenceFragment {

    private void showLoadingDialog(final long lastMillis) {
        final long currentMillis = DateUtils2.currentTime();
        // Example: reply at 50000 ms and Logout tapped at 53000 gives 10000 - 3000 = 7000 ms;
        // tapped at 62000 gives -2000, raised to the 1000 ms floor.
        long remainingMillis = 10000 - (currentMillis - lastMillis);
        long showDuration = Math.max(1000, remainingMillis);
        DialogFragment dialog = new LoadingDialog.Builder()
                .setDuration(showDuration)
                .setDescription(getString(R.string.Loading_logout_legend))
                .setDismissListener(SupportPreferencesFragment::onLoadingTimeout)
                .build();
        // Without a fragment manager the dialog is not shown, so no logout is triggered.
        if (getFragmentManager() != null) {
            dialog.show(getFragmentManager(), "LoadingDialog");
        }
    }

    public static void onFeedbackCancel() {

    }

    public static void onLoadingTimeout() {
        CoreApplication.getInstance().logout();
    }

    private void onFeedbackResponse(JSONObject data, boolean success, boolean error) {
        // Captured as soon as the reply arrives, so the loading countdown runs from the server's
        // answer rather than from the Logout tap.
        final long currentMillis = DateUtils2.currentTime();
        if (!isAdded()) return;
        boolean feedbackSuccess = data.optBoolean("success", false);
        // A reply whose success is missing or false ends here with no message.
        if (feedbackSuccess) {
            @SuppressLint("InflateParams") View contentView = getLayoutInflater().inflate(R.layout.dialog_confirmed_profile_delete, null);
            TextView legendText = contentView.findViewById(R.id.confirmedFeedbackLegend);
            legendText.setText(data.optString("flash"));
            new ConfirmDialog.Builder()
                    .setTitle(getString(R.string.profile_delete_confirm_button))
                    .setView(contentView)
                    .setPositiveButton(getString(R.string.Logout), () -> showLoadingDialog(currentMillis))
                    .show(getActivity());
        }
    }

    public static void onDeleteCancel() {

    }

    private void onFeedbackError(VolleyError error) {
        if (!isAdded()) return;
        AppUtils.showToast(getActivity(), getString(R.string.Server_Error));
    }

    private void deleteProfile() {
        if (getActivity() == null) return;
        ProfileDeleteApi.deleteProfile(
                null,
                (data, success, error) -> onFeedbackResponse((JSONObject) data, success, error),
                error -> onFeedbackError(error)
        );
    }

    private void showSubmitDialog() {
        @SuppressLint("InflateParams") View contentView = getLayoutInflater().inflate(R.layout.dialog_profile_delete_confirm, null);
        new ConfirmDialog.Builder()
                .setTitle(getString(R.string.profile_delete_confirm_button))
                .setView(contentView)
                .setNegativeButton(getString(R.string.Cancel), SupportPreferencesFragment::onFeedbackCancel)
                .setColoredButton(
                        getString(R.string.profile_delete_confirm_button),
                        getResources().getColor(R.color.red_800),
                        this::deleteProfile)
                .show(getActivity());
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (handlePreferenceClick(preference.getKey())) return true;
        return super.onPreferenceTreeClick(preference);
    }

    public final void showDeleteProfileDialog() {
        // Skipped when the activity is gone or finishing, since the dialog is shown on it.
        if (getActivity() == null || getActivity().isFinishing()) return;
        @SuppressLint("InflateParams") View contentView = getLayoutInflater().inflate(R.layout.dialog_profile_delete_confirm, null);
        TextView legendView = contentView.findViewById(R.id.feedbackLegend);
        legendView.setText(R.string.profile_delete_confirm_message);
        new ConfirmDialog.Builder()
                .setTitle(getString(R.string.profile_delete_confirm_button))
                .setView(contentView)
                .setNegativeButton(getString(R.string.profile_delete_cancel), SupportPreferencesFragment::onDeleteCancel)
                .setPositiveButton(getString(R.string.profile_delete_confirm), this::showSubmitDialog)
                .show(getActivity());
    }

    /**
     * Returns true for the four keys it handles so onPreferenceTreeClick stops there; any other
     * key falls through to the superclass.
     */
    public final boolean handlePreferenceClick(String key) {
        Intent intent;
        switch (key) {
            case "feedback":
                intent = new Intent(getActivity(), NdActivityFeedbackPreferences.class);
                startActivity(intent);
                return true;
            case "privacy_policy":
                AppUtils.openUrl(getContext(), "https://app.example/privacy");
                return true;
            case "terms_of_service":
                AppUtils.openUrl(getContext(), "https://app.example/terms");
                return true;
            case "delete_profile":
                showDeleteProfileDialog();
                return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.support_preferences);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
