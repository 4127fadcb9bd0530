/*
 * Copies feature switches from server JSON responses into the user's preferences store and reads
 * them back with defaults. Both sync methods overwrite a stored flag only when its key is present
 * in the response. The call-button flag is the exception: it is written on every server sync.
 * Readers return their defaults until a sync has stored a value.
 */
package app.core2;

import mobi.valremex.app.CoreApplication;
import prefs.PreferencesStore;

import org.json.JSONObject;

public abstract class FeatureFlags {

    public static void syncServerFlags(JSONObject response) {
        PreferencesStore prefs = CoreApplication.getInstance().getUserAuthenticationData();
        // The response key is camel case, but the value is stored under a snake-case key, which is
        // the one shouldAppStartWithOnlineUsers reads.
        if (response.has("shouldAppStartWithOnlineUsers"))
            prefs.putBoolean2("should_app_start_with_online_users",
                    response.optBoolean("shouldAppStartWithOnlineUsers", false));
        if (response.has("isGiftsEnabled"))
            prefs.putBoolean2("isGiftsEnabled",
                    response.optBoolean("isGiftsEnabled", false));
        // Stored as the inverse of isCallButtonsHidden; an absent field counts as not hidden, so
        // the buttons become enabled.
        prefs.putBoolean2("are_call_buttons_enabled",
                !response.optBoolean("isCallButtonsHidden", false));
    }

    public static void syncSupportFlags(JSONObject response) {
        PreferencesStore prefs = CoreApplication.getInstance().getUserAuthenticationData();
        // Shares its key with syncServerFlags, so whichever sync runs last decides the value.
        if (response.has("isGiftsEnabled"))
            prefs.putBoolean2("isGiftsEnabled",
                    response.optBoolean("isGiftsEnabled", false));
        if (response.has("support_request_enabled"))
            prefs.putBoolean2("support_request_enabled",
                    response.optBoolean("support_request_enabled", false));
    }

    public static void ignoreFlags(JSONObject response) {
    }

    public static boolean areCallButtonsEnabled() {
        PreferencesStore prefs = CoreApplication.getInstance().getUserAuthenticationData();
        return prefs.getBoolean("are_call_buttons_enabled", true);
    }

    public static boolean shouldAppStartWithOnlineUsers() {
        PreferencesStore prefs = CoreApplication.getInstance().getUserAuthenticationData();
        return prefs.getBoolean("should_app_start_with_online_users", false);
    }

    public static boolean isGiftsEnabled() {
        PreferencesStore prefs = CoreApplication.getInstance().getUserAuthenticationData();
        return prefs.getBoolean("isGiftsEnabled", false);
    }

    public static boolean isSupportRequestEnabled() {
        PreferencesStore prefs = CoreApplication.getInstance().getUserAuthenticationData();
        return prefs.getBoolean("support_request_enabled", false);
    }
}
