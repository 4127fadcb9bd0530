/*
 * An entry activity that picks the next screen each time it resumes. With a session and no
 * required update, it opens the main container or the activity named by a notification intent;
 * otherwise it calls the server's welcome endpoint, which either starts the stepped registration
 * flow or logs the user in from the returned user data. The static launched flag is shared across
 * instances and set after routing, so startup work runs only while it is false. A failed welcome
 * request shows one toast and retries every second while the activity stays resumed;
 * welcomeLoading stops overlapping requests, and onPause clears any pending retry.
 */
package mobi.valremex.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mobi.valremex.R;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.app.NotificationManager;
import mobi.valremex.loginRegister.NdSteppedRegisterWelcomeActivity;
import mobi.valremex.pojos.WelcomeUserGeneratedDialogModel;

import app.support.AnalyticsLogger;

import org.json.JSONObject;

import tr.com.pelmelin.videochat.agora.RtcEngineInstance;

import network.ApiClient2;
import network.ApiRequests;

import app.core2.AppUtils;
import app.core2.FeatureFlags;
import app.core2.LanguageUtils;

import app.chat.media.StringHelper;

import prefs.PreferencesStore;
import prefs.UserPrefs;

public class Main extends AppCompatActivity {
	public String preSelectedGender = null;
	public String preSelectedLookingFor = null;
	public String[] registerSteps = null;
	/**
	 * Static, so it outlives this activity for the whole process; it is set to true after routing.
	 */
	public static boolean launched = false;
	public Toast toast;
	public android.os.Handler delayHandler;
	/**
	 * True while a welcome request is in flight; it is reset on a network error or a response with
	 * success false.
	 */
	public boolean welcomeLoading;

	public static void restart(Context context) {
		restartApp(context, false);
	}

	/**
	 * NEW_TASK together with CLEAR_TASK removes the existing back stack, so Main starts as the
	 * only activity of a fresh task.
	 */
	public static void restartApp(Context context, boolean showAbout) {
		Intent intent = new Intent(context, Main.class);
		intent.putExtra("restart", showAbout);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		runStartupTasks();
		RtcEngineInstance.INSTANCE.destroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Routing runs on every resume, so a return from the background or after a paused retry
		// checks the session again.
		routeToNextScreen();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets the following onResume read the new extras, such as
		// from_notification.
		setIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Cancels a pending retry so no request fires while paused; nulling the handler lets
		// scheduleWelcomeRetry create a fresh one.
		if(delayHandler != null) {
			delayHandler.removeCallbacksAndMessages(null);
			delayHandler = null;
		}

		// The toast field is not cleared, so this instance never shows the connection toast a
		// second time.
		if(toast != null) {
			toast.cancel();
		}
	}

	public final void routeToNextScreen() {
		boolean hasSession = StringHelper.hasSession();
		boolean updateRequired = StringHelper.isUpdateRequired();

		// With no session, or when an update is required, the server's welcome response decides
		// the next screen.
		if(!hasSession || updateRequired) {
			requestWelcome();
			return;
		}

		if(!launched) {
			CoreApplication appInstance = CoreApplication.getInstance();
			appInstance.onActivityStarted(this);
		}

		Intent intent = getIntent();

		// The notification intent is reused with its class swapped to the one named in
		// "originalClass", so its extras reach that activity; any failure is recorded and the
		// activity still finishes.
		if(intent != null && intent.getBooleanExtra("from_notification", false)) {
			try {
				intent.setClass(this, Class.forName(intent.getStringExtra("originalClass")));
				startActivity(intent);
			} catch (Exception ex) {
				FirebaseCrashlytics.getInstance().recordException(ex);
			}
		} else {
			MainContainerActivity.launch(this);
		}

		launched = true;
		finish();
	}

	public final void runStartupTasks() {
		// Clearing notifications and writing preferences touch storage, so they run on a
		// background thread, and only before the first routing.
		if (!launched) {
			// Do non-UI work (read/write device storage) in a background thread!
			AsyncTask.execute(this::clearNotificationsAndLog);
		}
	}

	private void clearNotificationsAndLog() {
		NotificationManager.getInstance(CoreApplication.getInstance()).clearNotifications(0);
		reportAppOpenMetrics();
	}

	public final void reportAppOpenMetrics() {
		try {
			String language = LanguageUtils.getAppLanguage();
			FirebaseCrashlytics.getInstance().setCustomKey("language", language);

			PreferencesStore userData = CoreApplication.getInstance().getUserAuthenticationDataPersistent();
			final String firstOpen = "first_open_time";

			long firstOpenTime = userData.getLong(firstOpen, 0);
			long now = new Date().getTime();

			// A stored value of 0 means no first-open time has been saved yet.
			if (firstOpenTime == 0) {
				// it's the first time we open the app
				userData.putLong(firstOpen, now);
				firstOpenTime = now;
			}

			long diff = now - firstOpenTime;
			// 1000*60*60*24 is 86,400,000 ms per day, which fits in an int. Integer division
			// truncates, so 47 hours gives 1 and 3 full days give "0003" after formatting.
			long diffAsDays = diff / (1000 * 60 * 60 * 24);
			String diffFormatted = String.format(Locale.ENGLISH, "%04d", diffAsDays);
			FirebaseCrashlytics.getInstance().setCustomKey("device_age", diffFormatted);

			boolean launchedFromNotification = getIntent() != null && getIntent().getBooleanExtra("from_notification", false);
			FirebaseCrashlytics.getInstance().setCustomKey("from_notification", launchedFromNotification);
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
	}

	public final void requestWelcome() {
		// Skips if a request is already running; the flag is set before sending so retries and
		// resumes cannot stack requests.
		if(welcomeLoading)
			return;

		welcomeLoading = true;

		UserPrefs userAuthenticationData = CoreApplication.getInstance().getUserAuthenticationData();

		Map<String, String> params = new HashMap<String, String>();
		params.put("advertisingId", CoreApplication.getInstance().getAdvertisingId());
		params.put("appName", "valremex");
		params.put("appType", "android");
		params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
		params.put("deviceBrand", Build.BRAND);
		params.put("deviceModel", Build.MODEL);
		params.put("appVersion", String.valueOf(AppUtils.getVersionCode()));

		String userToken = userAuthenticationData.getUserToken();
		// The token is sent only when one is stored, so a device without a token sends none.
		if (!TextUtils.isEmpty(userToken))
			params.put("token", userToken);

		ApiClient2.getInstance()
				.request(Request.Method.POST, "valremex/welcome/index", params, welcomeListener, errorListener);
	}

	/**
	 * Casts the response to JSONObject, which throws ClassCastException for any other response
	 * type.
	 */
	public final ApiRequests.ResponseListener2 welcomeListener = (response, cached, fromNetwork) -> {
		JSONObject json = (JSONObject) response;
		handleWelcomeResult(json);
	};

	public final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			welcomeLoading = false;
			scheduleWelcomeRetry();
		}
	};

	/**
	 * Shows the connection toast only once per instance, then schedules a retry one second later
	 * if the activity is still resumed.
	 */
	public final void scheduleWelcomeRetry() {
		if(!isDestroyed() && !isFinishing() && toast == null) {
			int messageId = R.string.errorCouldNotConnectServer;
			Resources resources = getResources();
			String message = resources.getString(messageId);
			toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			toast.show();
		}

		// When the activity is not resumed, no retry is scheduled; the next onResume calls
		// routeToNextScreen, which requests again.
		if(isFinishing() || isDestroyed() || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
			return;

		delayHandler = new Handler(Looper.getMainLooper());
		delayHandler.postDelayed(() -> {
			requestWelcome();
		}, 1000l);
	}

	public final void handleWelcomeResult(JSONObject response) {
		// On success false the flag is cleared and the failure recorded, but no retry is scheduled
		// and the activity stays open.
		if(!response.optBoolean("success")) {
			welcomeLoading = false;
			FirebaseCrashlytics.getInstance().recordException(new Exception("Success false in welcome result"));
			return;
		}

		UserPrefs userData = CoreApplication.getInstance().getUserAuthenticationData();
		userData.setAppVersion(AppUtils.getVersionCode());
		userData.setOsVersion(Build.VERSION.SDK_INT);

		String token = response.optString("token");
		// A new token is saved and the FCM data is flagged as changed.
		if(!TextUtils.isEmpty(token)) {
			userData.setUserToken(token);
			CoreApplication.getInstance().getFcmAuthenticationData().setTokenChanged(true);
		}

		// If registerStepsConfig is missing, both preselected values stay null; if it is present
		// but a key is missing, optString yields an empty string.
		if(response.optBoolean("register")) {
			registerSteps = StringHelper.toStringArray(response.optJSONArray("registerSteps"));
			JSONObject registerPresets = response.optJSONObject("registerStepsConfig");
			if(registerPresets != null) {
				preSelectedGender = registerPresets.optString("preSelectedGender");
				preSelectedLookingFor = registerPresets.optString("preSelectedLookingFor");
			}

			// The dialog model is built only when the response contains the key.
			WelcomeUserGeneratedDialogModel ugcDialogModel = response.has("show_ugc_dialog")
					? new WelcomeUserGeneratedDialogModel(response.optJSONObject("show_ugc_dialog"))
					: null;

			NdSteppedRegisterWelcomeActivity.launch(this, preSelectedGender, preSelectedLookingFor, registerSteps, ugcDialogModel);
		}
		else { // set necessary preferences here!
			JSONObject userJson = response.optJSONObject("userData");
			handleLoginUser(userJson);
		}

		launched = true;
		finish();
	}

	/**
	 * An id that is empty or the literal "null", which org.json's optString returns for a JSON
	 * null, is treated as a failed login: it is recorded, a toast is shown and the activity
	 * closes.
	 */
	public final void handleLoginUser(JSONObject userJson) {
		String userId = userJson.optString("id");

		if (TextUtils.isEmpty(userId) || "null".equals(userId)) {
			String warning = "User id in login is null";
			FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException(warning));
			AppUtils.showToast(this, R.string.errorCouldNotConnectServer);
			finish();
			return;
		}

		UserPrefs userData = CoreApplication.getInstance().getUserAuthenticationData();

		userData.setUserId(userId);
		userData.setUsername(userJson.optString("username"));
		String avatar = userJson.optString("profile_photo");
		userData.putString("profilePicture", avatar);

		FeatureFlags.ignoreFlags(userJson);

		AnalyticsLogger.logLogin("Valremex");

		CoreApplication appInstance = CoreApplication.getInstance();
		appInstance.onActivityStarted(this);

		MainContainerActivity.launch(this);

		finish();
	}

	/**
	 * Builds the same cleared-task intent as restartApp but without the "restart" extra.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		return intent;
	}
}
