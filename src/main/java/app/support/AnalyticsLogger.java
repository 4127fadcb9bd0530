/*
 * Turns app actions into named analytics events. Each log method packs its fields into an Android
 * Bundle and passes it, with a fixed event name, to CoreApplication.logEvent; some pass no bundle
 * at all. Free-form error codes go through truncateErrorCode, and an empty code is first replaced
 * by the string "null", so stored codes stay within 100 characters. logJsonEvents feeds
 * server-supplied JSON event descriptions into the same call. No state is kept between calls.
 */
package app.support;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Iterator;

import app.core2.DateUtils2;
import mobi.valremex.app.CoreApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * analytics logging helper
 */
public abstract class AnalyticsLogger {
    public static void init() {

    }

    /**
     * Each array entry is read as an object with an "event" name, an optional "params" object
     * whose values are all copied as strings, and a numeric "value" that defaults to 1. Only mode
     * 1 adds "value" to the bundle and sends the event; other modes build each bundle but send
     * nothing. The try wraps the whole loop, so one exception is recorded in Crashlytics and skips
     * every entry after it. A non-object entry, which leaves eventDesc null, is one way to cause
     * this.
     */
    public static void logJsonEvents(JSONArray events, int mode) {
        if (events == null) {
            return;
        }

        try {
            for (int i = 0; i < events.length(); i++) {
                JSONObject eventDesc = events.optJSONObject(i);
                String event = eventDesc.optString("event");
                JSONObject params = eventDesc.optJSONObject("params");
                double value = eventDesc.optDouble("value", 1);
                Bundle bundle = new Bundle();
                if (params != null) {
                    Iterator<String> keys = params.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        bundle.putString(key, params.optString(key));
                    }
                }
                if (mode == 1) {
                    bundle.putDouble("value", value);
                    CoreApplication.getInstance().logEvent(event, bundle);
                }
            }
        } catch (Exception error) {
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    /**
     * Keeps at most the first 100 characters. A 150-character code comes back as characters 0 to
     * 99, and a 40-character code is returned unchanged. The argument must be non-null, because
     * length() is called on it directly.
     */
    public static String truncateErrorCode(String code) {
        if (code.length() > 100) {
            code = code.substring(0, 100);
        }
        return code;
    }

    public static void logSignUp(String origin, String bday) {
        //<editor-fold desc="make log object (and bundle)">
        Bundle bundle = new Bundle();

        if (!TextUtils.isEmpty(bday)) {
            // The date fields are added only when bday has more than ten characters. It is then
            // cut to its first ten and stored both as text and as the number
            // DateUtils2.parseIsoDate returns for it. Shorter or empty values leave only "method"
            // in the bundle.
            if (bday.length() > 10) {
                bday = bday.substring(0, 10);
                bundle.putString("custom_register_date", bday);
                bundle.putLong("custom_register_date_timestamp", DateUtils2.parseIsoDate(bday));
            }
        }

        bundle.putString("method", origin);
        //</editor-fold>

        CoreApplication.getInstance().logEvent("sign_up", bundle);
    }

    /**
     * Null or empty codes become the literal "null" before truncation, so truncateErrorCode never
     * receives null and the event always carries an errorcode.
     */
    public static void logRegisterFail(String errorCode) {
        //<editor-fold desc="prepare error code">
        if (TextUtils.isEmpty(errorCode)) {
            errorCode = "null";
        }

        errorCode = truncateErrorCode(errorCode);
        //</editor-fold>

        Bundle bundle = new Bundle();
        bundle.putString("errorcode", errorCode);
        CoreApplication.getInstance().logEvent("custom_register_fail", bundle);
    }

    public static void logLogin(String origin) {
        Bundle bundle = new Bundle();
        bundle.putString("method", origin);
        CoreApplication.getInstance().logEvent("login", bundle);
    }

    public static void logForceLogout() {
        Bundle bundle = new Bundle();
        bundle.putString("reason", "ForceLogout");
        CoreApplication.getInstance().logEvent("custom_logout", bundle);
    }

    public static void logGcmReceived(String senderId, String category) {
        // A missing category is reported as "not-set", so the category parameter is always
        // present.
        String categoryOrDefault = TextUtils.isEmpty(category) ? "not-set" : category;
        Bundle bundle = new Bundle();
        bundle.putString("category", categoryOrDefault);
        CoreApplication.getInstance().logEvent("custom_gcm_received", bundle);
    }

    public static void logGcmInteracted(String senderId, String category) {
        Bundle bundle = new Bundle();
        bundle.putString("action", senderId);
        bundle.putString("category", category);
        CoreApplication.getInstance().logEvent("custom_gcm_interacted", bundle);
    }

    /**
     * Uses the same event name as logMessageSendFail but with a fixed code. Both failure paths
     * therefore land in one event and are told apart by the errorcode value.
     */
    public static void logMessageSendFailNull() {
        String errorCode = "flashnull";

        Bundle bundle = new Bundle();
        bundle.putString("errorcode", errorCode);
        CoreApplication.getInstance().logEvent("custom_messagesenttoserver_fail", bundle);
    }

    public static void logMessageSendFail(String errorCode) {
        if (TextUtils.isEmpty(errorCode)) {
            errorCode = "null";
        }
        errorCode = truncateErrorCode(errorCode);

        Bundle bundle = new Bundle();
        bundle.putString("errorcode", errorCode);
        CoreApplication.getInstance().logEvent("custom_messagesenttoserver_fail", bundle);
    }

    public static void logMessageSendSuccess() {
        //<editor-fold desc="param">
        String succesCode = "senttodest";
        //</editor-fold>

        Bundle bundle = new Bundle();
        bundle.putString("successcode", succesCode);
        CoreApplication.getInstance().logEvent("custom_messagesenttoserver_success", bundle);
    }

    /**
     * Logs the same event as logMessageSendSuccess and differs only in the successcode value
     * "withflasherror".
     */
    public static void logMessageSendSuccessWithError(String errorCode) {
        //<editor-fold desc="param">
        String succesCode = "withflasherror";
        //</editor-fold>

        Bundle bundle = new Bundle();
        bundle.putString("successcode", succesCode);
        CoreApplication.getInstance().logEvent("custom_messagesenttoserver_success", bundle);
    }

    public static void logPhotoSendFail(String category, String errorCode) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("errorcode", errorCode);
        CoreApplication.getInstance().logEvent("custom_photosenttoserver_fail", bundle);
    }

    public static void logPhotoSendSuccess(String successCode) {
        Bundle bundle = new Bundle();
        bundle.putString("successcode", successCode);
        CoreApplication.getInstance().logEvent("custom_photosenttoserver_success", bundle);
    }

    /**
     * Every rating logs custom_rate_given with the value. Ratings below 5 also log
     * custom_rate_given_not_satisfied, so a 4 produces two events and a 5 produces one.
     */
    public static void logRate(int val) {
        Bundle bundle = new Bundle();
        bundle.putInt("value", val);
        CoreApplication.getInstance().logEvent("custom_rate_given", bundle);
        if (val < 5) {
            CoreApplication.getInstance().logEvent("custom_rate_given_not_satisfied", null);
        }
    }

    public static void logRateScreenShown() {
        CoreApplication.getInstance().logEvent("custom_rate_screenshown", null);
    }

    public static void logRateDismissed() {
        CoreApplication.getInstance().logEvent("custom_rate_dismissed", null);
    }

    public static void logArrays(SparseArray<String> rates, SparseArray<String> firsts, SparseArray<String> seconds) {
        // empty
    }

    public static void logStoryShare() {
        CoreApplication.getInstance().logEvent("custom_story_share", null);
    }
}
