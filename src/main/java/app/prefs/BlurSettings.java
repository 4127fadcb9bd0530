package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import mobi.valremex.app.CoreApplication;
import ui.ProfileVisibility;

/**
 * The video call blur setting and how many more times each call-type tooltip may be shown.
 */
public abstract class BlurSettings {

    public static final String PREFS_NAME = "BlurSettings";
    public static final String KEY_BLUR_ENABLED = "blur_effect";
    /**
     * Each tooltip is shown at most this many times.
     */
    public static final int TOOLTIP_SHOWS = 3;

    private static SharedPreferences prefs() {
        return CoreApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isBlurEnabled() {
        return prefs().getBoolean(KEY_BLUR_ENABLED, true);
    }

    public static boolean isBlurEffectEnabled() {
        return isBlurEnabled();
    }

    public static void setBlurEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_BLUR_ENABLED, enabled).apply();
    }

    public static int getRemainingTooltipShows(ProfileVisibility type) {
        return prefs().getInt("tooltip_" + type.name(), TOOLTIP_SHOWS);
    }

    /**
     * Counts one showing; the count stops at 0.
     */
    public static void onTooltipShown(ProfileVisibility type) {
        int remaining = Math.max(getRemainingTooltipShows(type) - 1, 0);
        prefs().edit().putInt("tooltip_" + type.name(), remaining).apply();
    }
}
