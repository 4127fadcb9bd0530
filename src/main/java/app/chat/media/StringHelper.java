package app.chat.media;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONArray;

import app.core2.AppUtils;
import mobi.valremex.app.CoreApplication;
import prefs.UserPrefs;

/**
 * String checks plus the start-up questions asked of the stored login: is there a session, and
 * must the welcome call run again because the app or OS version changed.
 */
public abstract class StringHelper {

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * A session needs both the user id and the token that login and welcome store.
     */
    public static boolean hasSession() {
        UserPrefs prefs = CoreApplication.getInstance().getUserAuthenticationData();
        return !TextUtils.isEmpty(prefs.getUserId()) && !TextUtils.isEmpty(prefs.getUserToken());
    }

    /**
     * The welcome call stores the app version code and the OS level it ran with; either one
     * differing from the current value asks for it again.
     */
    public static boolean isUpdateRequired() {
        UserPrefs prefs = CoreApplication.getInstance().getUserAuthenticationData();
        return prefs.getAppVersion() != AppUtils.getVersionCode() || prefs.getOsVersion() != Build.VERSION.SDK_INT;
    }

    /**
     * A null array gives an empty one; entries keep their order, missing ones read as "".
     */
    public static String[] toStringArray(JSONArray array) {
        if (array == null) {
            return new String[0];
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.optString(i);
        }
        return result;
    }
}
