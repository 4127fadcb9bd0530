/*
 * Opens the change-email, change-username or change-password screen when the matching preference
 * from account_preferences is tapped.
 */
package settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import mobi.valremex.R;
import mobi.valremex.preferences.activity.NdActivityChangeEmailPreferences;
import mobi.valremex.preferences.activity.NdActivityChangePasswordPreferences;
import mobi.valremex.preferences.activity.NdActivityChangeUsernamePreferences;

public class AccountPreferencesFragment extends BasePreferenceFragment {
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        Intent intent = null;
        // Keys outside these three leave intent null, so nothing is started.
        switch (preference.getKey()) {
            case "account_preferences_change_email":
                intent = new Intent(getActivity(), NdActivityChangeEmailPreferences.class);
                break;
            case "account_preferences_change_username":
                intent = new Intent(getActivity(), NdActivityChangeUsernamePreferences.class);
                break;
            case "account_preferences_change_password":
                intent = new Intent(getActivity(), NdActivityChangePasswordPreferences.class);
                break;
        }

        if (intent != null) startActivity(intent);
        // Returns true for every key, including unmatched ones, so a click never reaches the
        // superclass handler.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.account_preferences);
    }
}
