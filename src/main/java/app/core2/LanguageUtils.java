/*
 * Derives the app's language code from the device default locale. Some legacy or variant codes are
 * mapped first, and unsupported languages fall back to English.
 */
package app.core2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public abstract class LanguageUtils {

    public static final List supportedLanguages = Arrays.asList("ar", "cs", "de", "el", "es", "fr", "hu", "in", "it", "iw", "ja", "nl", "pl", "pt", "ro", "ru", "th", "vi", "he", "id", "en");
    public static boolean fellBackToEnglish;

    public static String getAppLanguage() {
        String appLang = Locale.getDefault().getLanguage();
        try {
            if ("iw".equals(appLang)) appLang = "he";
            else if ("in".equals(appLang)) appLang = "id";
            else if ("fil".equals(appLang)) appLang = "tl";
            else if (!supportedLanguages.contains(appLang.substring(0, 2))) {
                if (!fellBackToEnglish) {
                    fellBackToEnglish = true;
                }
                appLang = "en";
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return appLang;
    }
}
