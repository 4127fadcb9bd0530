package mobi.valremex.profile;

import android.os.Bundle;

import androidx.annotation.Nullable;

import mobi.valremex.app.CoreApplication;

import prefs.UserPrefs;

/**
 * The profile tab of MainContainerActivity: NdUserProfileFragment on the signed-in user, whom the
 * tab's navigation gives no arguments for.
 */
public class NdMyProfileFragment extends NdUserProfileFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        UserPrefs prefs = CoreApplication.getInstance().getUserAuthenticationData();
        userId = prefs.getUserId();
        username = prefs.getUsername();
        super.onCreate(savedInstanceState);
    }
}
