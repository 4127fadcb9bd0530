// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics reports to
// Google's servers, which this build can't reach). Not the real SDK: what the app records is written
// to android.util.Log under the tag "FirebaseCrashlytics".
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

	private static final String TAG = "FirebaseCrashlytics";
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	private FirebaseCrashlytics() {
	}

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void recordException(Throwable throwable) {
		Log.w(TAG, "recordException", throwable);
	}

	public void log(String message) {
		Log.i(TAG, message);
	}

	public void setCustomKey(String key, String value) {
		Log.i(TAG, "setCustomKey " + key + "=" + value);
	}

	public void setCustomKey(String key, boolean value) {
		Log.i(TAG, "setCustomKey " + key + "=" + value);
	}
}
