package logging;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Outcome log lines of background work, kept with the crash reports.
 */
public abstract class Logger {

    public static void logSuccess(String tag) {
        FirebaseCrashlytics.getInstance().log(tag + ": success");
    }

    public static void logFailure(String tag, String reason) {
        FirebaseCrashlytics.getInstance().log(tag + ": failure: " + reason);
    }
}
