/*
 * Root settings screen. Taps and an optional "key" argument both go through handleRootPreference,
 * which drops a second call with the same key within one second and launches feedback, blocked
 * users or the privacy and terms pages; openSubPreference then falls back to the account and
 * notification screens. When built by newInstance with a key, onCreate opens that screen once, and
 * keyHandled is saved in the instance state so a recreated fragment does not open it again. The
 * blur_effect switch reads and writes BlurSettings.
 */
package settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;

import app.prefs.BlurSettings;

import mobi.valremex.R;
import mobi.valremex.blockedusers.BlockedUsersActivity;
import mobi.valremex.preferences.activity.ActivityAccountPreferences;
import mobi.valremex.preferences.activity.ActivityNotificationPreferences;
import mobi.valremex.preferences.activity.NdActivityFeedbackPreferences;
import mobi.valremex.preferences.view.NdSwitchPreference;

public class MainPreferencesFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceChangeListener {

    public String lastKey = "";
    public long lastKeyTime = 0L;
    public boolean keyHandled;

    /**
     * A null key leaves the fragment without arguments, so onCreate opens nothing.
     */
    public static MainPreferencesFragment newInstance(@Nullable String key) {
        MainPreferencesFragment fragment = new MainPreferencesFragment();
        if (key != null) {
            Bundle args = new Bundle();
            args.putString("key", key);
            fragment.setArguments(args);
        }
        return fragment;
    }

    // Ignores a repeated click on the same key within one second
    public final boolean handleRootPreference(String key) {
        // Example: "feedback" at elapsedRealtime 5000 and again at 5600 gives 600 < 1000, so the
        // second call returns true and does nothing; a third at 6200 is measured from 5000, since
        // a dropped call does not update the time, and goes through.
        if (lastKey.equals(key)
                && SystemClock.elapsedRealtime() - lastKeyTime < 1000) return true;
        // Key and time are recorded before the switch, so even keys this method does not handle
        // take part in the debounce.
        lastKey = key;
        lastKeyTime = SystemClock.elapsedRealtime();
        Intent intent = null;

        switch (key) {
            case "feedback":
                intent = new Intent(getActivity(), NdActivityFeedbackPreferences.class);
                break;
            case "blocked_user":
                BlockedUsersActivity.start(getActivity());
                return true;
            case "privacy_policy":
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://app.example/privacy")));
                return true;
            case "terms_of_service":
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://app.example/terms")));
                return true;
        }
        if (intent != null) {
            startActivity(intent);
            return true;
        }
        // False means the key was neither handled nor debounced, letting the caller try its own
        // handling.
        return false;
    }

    public final void openSubPreference(String key) {
        if (handleRootPreference(key)) return;
        Intent intent;
        if (getActivity() == null) return;
        // Unknown keys return without starting anything.
        switch (key) {
            case "account_settings":
                intent = new Intent(getActivity(), ActivityAccountPreferences.class);
                break;
            case "notification_settings":
            case "email_notification_settings":
                intent = new Intent(getActivity(), ActivityNotificationPreferences.class);
                break;
            case "blocked_user":
                intent = new Intent(getActivity(), BlockedUsersActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference pref) {
        if (handleRootPreference(pref.getKey())) return true;
        return super.onPreferenceTreeClick(pref);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the blur_effect switch registers this listener, so newValue is that switch's
        // Boolean state.
        BlurSettings.setBlurEnabled((boolean) newValue);
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        String key = null;
        if (getArguments() != null) key = getArguments().getString("key");
        // Restored as true after recreation when the key was already opened, which prevents a
        // second launch.
        keyHandled = savedInstanceState != null && savedInstanceState.getBoolean("key_handle");

        if (key != null && !keyHandled) {
            keyHandled = true;
            openSubPreference(key);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_handle", keyHandled);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NdSwitchPreference blurPreference = findPreference("blur_effect");
        if (blurPreference != null) {
            // Shows the stored blur setting; later toggles reach onPreferenceChange, which stores
            // the new value.
            blurPreference.setChecked(BlurSettings.isBlurEnabled());
            blurPreference.setOnPreferenceChangeListener(this);
        }
        getListView().setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
