/*
 * Notification settings screen whose switches come from the server: onCreate requests
 * "app/notification/options" while the screen is disabled, the listener turns each entry into a
 * NotificationOption, then addOptionPreferences appends one switch per option and the screen is
 * re-enabled. Toggling a switch posts its post_name and new value to the same path. screen is set
 * in onCreatePreferences, which the superclass onCreate runs before options is created and the
 * load starts.
 */
package settings;

import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mobi.valremex.R;
import mobi.valremex.preferences.view.NdSwitchPreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiRequests.ResponseListener2;
import notification.NotificationOption;

public class NotificationPreferencesFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceChangeListener {

    public final String optionsPath;
    public final ResponseListener2<JSONObject> optionsListener;

    public PreferenceScreen screen;
    public ArrayList options;

    public NotificationPreferencesFragment() {
        optionsPath = "app/notification/options";
        optionsListener = new ResponseListener2<JSONObject>() {
            @Override
            public void onResponse(JSONObject data, boolean success, boolean error) {
                // On an error reply the method returns before re-enabling the screen, so it stays
                // disabled and saveOption ignores changes.
                if (error) return;
                JSONArray list = data.optJSONArray("data");
                // A missing or non-array "data" yields null and the loop body never runs; the
                // screen is still re-enabled.
                for (int i = 0; list != null && i < list.length(); i++) {
                    try {
                        JSONObject item = list.getJSONObject(i);
                        options.add(new NotificationOption(
                                item.optString("title"),
                                item.optString("post_name"),
                                item.optBoolean("user_value")
                        ));
                    } catch (JSONException e) {
                        // A malformed entry is reported and skipped; the remaining entries are
                        // still read.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                addOptionPreferences();
                showLoading();
            }
        };
    }

    public final void loadOptions() {
        hideLoading();
        // Sent with null params; the listener was built in the constructor.
        requestSimple(0, optionsPath, null, optionsListener);
    }

    public final void saveOption(Preference pref, Boolean value) {
        // Ignores changes while the screen is disabled, that is until the options have loaded.
        if (!isLoading()) return;
        Map<String, String> params = new HashMap<>();
        params.put("post_name", pref.getKey());
        // The Boolean is sent as "true" or "false".
        params.put("user_value", String.valueOf(value));

        requestWithListener(
                Method.POST,
                optionsPath,
                params,
                (data, success, error) -> onOptionSaved((JSONObject) data, success, error),
                NotificationPreferencesFragment::onOptionError
        );
    }

    public static void onOptionSaved(JSONObject data, boolean success, boolean error) {

    }

    public static void onOptionError(VolleyError error) {

    }

    public final void addOptionPreferences() {
        if (options.isEmpty()) return;
        for (Object object : options) {
            NotificationOption option = (NotificationOption) object;
            NdSwitchPreference list = new NdSwitchPreference(screen.getContext(), null);
            list.setTitle(option.getTitle());
            list.setLayoutResource(R.layout.item_setting_list_view_new);
            // The server's post_name becomes the preference key, which saveOption sends back as
            // post_name.
            list.setKey(option.getPostName());
            list.setTopDividerVisibility(View.GONE);
            list.setIconSpaceReserved(false);
            screen.addPreference(list);
            // Checked after being added to the screen, reflecting the server's user_value.
            list.setChecked(option.getUserValue());
            list.setOnPreferenceChangeListener(this);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        saveOption(preference, (Boolean) newValue);
        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.notification_preferences);
        screen = getPreferenceScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = new ArrayList();
        loadOptions();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
