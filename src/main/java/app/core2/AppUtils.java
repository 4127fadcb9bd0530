/*
 * Static helpers used across the app. Every message helper ends in one showToast overload, and the
 * "message", "flash" and "error" variants pick the long duration by default. Context helpers fall
 * back to the CoreApplication instance for null input and walk through wrappers to find the
 * hosting activity. Package lookups record failures to Crashlytics and return "", 0 or null
 * instead of throwing. Outside screens start through startOutside, which adds the new-task flag
 * when needed and swallows a missing handler.
 */
package app.core2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

import mobi.valremex.app.CoreApplication;

/**
 * App-wide helpers: toasts and server "flash" messages, keyboard, context lookups, version info and
 * links to settings, the store and web pages.
 */
public abstract class AppUtils {

    // region messages

    /**
     * The flag picks the long toast duration.
     */
    public static Toast showToast(Context context, CharSequence message, boolean longDuration) {
        // The toast is returned already shown, so the caller can keep it and cancel it.
        Toast toast = Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    public static Toast showToast(Context context, int messageRes, boolean longDuration) {
        // Resolves the string with the given context's resources, then uses the text overload.
        return showToast(context, context.getResources().getString(messageRes), longDuration);
    }

    public static Toast showToast(Context context, CharSequence message) {
        return showToast(context, message, false);
    }

    public static Toast showToast(Context context, int messageRes) {
        return showToast(context, messageRes, false);
    }

    public static Toast toast(Context context, CharSequence message) {
        return showToast(context, message, false);
    }

    /**
     * Server messages ("flash", "failReason") stay up for the long duration unless told otherwise.
     */
    public static Toast showMessage(Context context, CharSequence message) {
        return showToast(context, message, true);
    }

    public static Toast showMessage(Context context, CharSequence message, boolean longDuration) {
        return showToast(context, message, longDuration);
    }

    public static Toast showMessage(Context context, int messageRes, boolean longDuration) {
        return showToast(context, messageRes, longDuration);
    }

    public static Toast showMessageRes(Context context, int messageRes) {
        return showToast(context, messageRes, true);
    }

    public static Toast showMessageResource(Context context, int messageRes) {
        return showToast(context, messageRes, true);
    }

    public static Toast showFlash(Context context, CharSequence flash) {
        return showMessage(context, flash);
    }

    public static Toast showFlashMessage(Context context, CharSequence flash) {
        return showMessage(context, flash);
    }

    public static Toast applyFlash(Context context, CharSequence flash) {
        return showMessage(context, flash);
    }

    public static Toast showError(Context context, CharSequence error) {
        return showMessage(context, error);
    }

    // endregion

    // region keyboard

    /**
     * Does nothing when no view has focus.
     */
    public static void hideKeyboard(Activity activity) {
        // A null activity is ignored, just like a missing focus.
        if (activity == null) return;
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token comes from the focused view, so the keyboard is hidden for
            // whichever window holds focus.
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context) {
        if (context == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles rather than only opening, so the result depends on the keyboard's current state;
        // unlike VerificationItem.showKeyboard it needs no view.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    // endregion

    // region contexts

    /**
     * Falls back to the application when the given context is null.
     */
    public static Context getNonNullContext(Context context) {
        // The other context helpers go through this, so a null context never reaches a system call
        // there.
        return context != null ? context : CoreApplication.getInstance();
    }

    public static Context nonNullContext(Context context) {
        return getNonNullContext(context);
    }

    public static Context resolveContext(Context context) {
        return getNonNullContext(context);
    }

    /**
     * A context whose resources use the language picked in the app's "language" preference; the
     * given context itself when none is set.
     */
    public static Context getLocalizedContext(Context context) {
        Context base = getNonNullContext(context);
        // The preference is read through CoreApplication, not through the given context; an unset
        // key yields "" and so the base context.
        String language = CoreApplication.getInstance().getPreferences().getString("language", "");
        // A value shorter than two characters counts as unset.
        if (language == null || language.length() < 2) {
            return base;
        }
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        // Only the first two characters are used, so a stored "pt_BR" gives the "pt" locale with
        // no region.
        configuration.setLocale(new Locale(language.substring(0, 2)));
        // Returns a new context with the changed configuration; the base context and its resources
        // keep their own locale.
        return base.createConfigurationContext(configuration);
    }

    public static Context wrapContext(Context context) {
        return getLocalizedContext(context);
    }

    /**
     * The activity behind a context wrapper, or null when there is none.
     */
    public static Activity getHostActivity(Context context) {
        Context current = context;
        // Activity is itself a ContextWrapper, so the check inside the loop is reached for it. The
        // walk stops at the first context that is not a wrapper, null included, and then returns
        // null.
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }

    /**
     * The hosting activity when there is one, otherwise the context as given.
     */
    public static Context unwrapContext(Context context) {
        // A context that wraps no activity, such as the application, comes back unchanged.
        Activity activity = getHostActivity(context);
        return activity != null ? activity : context;
    }

    public static FragmentManager getFragmentManager(Context context) {
        Activity activity = getHostActivity(context);
        // A plain Activity, or no activity at all, gives null, so callers must check the result.
        if (activity instanceof FragmentActivity) {
            return ((FragmentActivity) activity).getSupportFragmentManager();
        }
        return null;
    }

    public static View inflate(Context context, int layoutRes, ViewGroup parent, boolean attachToRoot) {
        // Uses the inflater of the given context, so that context's theme applies to the inflated
        // views.
        return LayoutInflater.from(context).inflate(layoutRes, parent, attachToRoot);
    }

    public static int getStatusBarHeight(Resources resources) {
        // Looks the platform dimension up by name. getIdentifier returns 0 when the name is
        // unknown, and the height is then 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    // endregion

    // region app and device info

    private static PackageInfo getPackageInfo() {
        Context context = CoreApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // Null here makes getVersion and getVersionCode fall back to "" and 0.
            return null;
        }
    }

    /**
     * The version name, e.g. "1.2.3"; empty when it can't be read.
     */
    public static String getVersion() {
        PackageInfo info = getPackageInfo();
        // A missing package info and a missing version name both become "".
        return info != null && info.versionName != null ? info.versionName : "";
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // The deprecated int code; 0 when the package info could not be read.
        return info != null ? info.versionCode : 0;
    }

    public static int getAppVersionCode() {
        return getVersionCode();
    }

    /**
     * A manifest meta-data value of the application, or null when absent.
     */
    public static String getMetaData(String key) {
        Context context = CoreApplication.getInstance();
        try {
            // GET_META_DATA is needed here, or metaData stays null and every key reads as absent.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) return null;
            Object value = info.metaData.get(key);
            // String.valueOf turns non-string values into text, e.g. an integer entry 5 becomes
            // "5".
            return value != null ? String.valueOf(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        // Uses the application context when none is given.
        return Settings.Secure.getString(getNonNullContext(context).getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Blocks while Play services answers, so it must not run on the main thread.
     */
    public static AdvertisingIdClient.Info getAdvertisingInfo(Context context) throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(context);
    }

    // endregion

    // region outside screens

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startOutside(context, intent);
    }

    /**
     * The app's details page in the system settings.
     */
    public static void openAppSettings(Context context) {
        // The "package:" URI built from the app's own package name selects its details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        startOutside(context, intent);
    }

    public static void openSettings(Context context) {
        openAppSettings(context);
    }

    /**
     * The store app's page for this app; the web store page when no store app is installed.
     */
    public static void openAppStore(Context context) {
        String packageName = context.getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            // The new-task flag is added for every context here, not only for contexts that are
            // not activities.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Falls back through openUrl, so the web page goes through startOutside and its error
            // handling.
            openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void openStore(Context context) {
        openAppStore(context);
    }

    private static void startOutside(Context context, Intent intent) {
        // Starting an activity from a context that is not an activity needs its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A missing handler is recorded and otherwise ignored, so callers get no sign that
            // nothing opened.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // endregion
}
