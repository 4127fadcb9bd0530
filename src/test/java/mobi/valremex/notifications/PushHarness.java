package mobi.valremex.notifications;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import backend.Store;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.core.notification.NotificationHelper;
import mobi.valremex.gcm.FcmListenerService;
import mobi.valremex.main.Main;
import mobi.valremex.shell.ShellHarness;
import mobi.valremex.util.uploadservice.StoryUploadService;
import app.support.DeviceTokenManager;
import prefs.UserPrefs;

/** Starts the app signed in on a backend session, and hands the app's FCM service what FCM delivers. */
abstract class PushHarness extends ShellHarness {

	@Before
	public void resetNotifications() {
		NotificationHelper.instance = null;
		DeviceTokenManager.instance = null;
		Main.launched = false;
	}

	/** Drops the app's requests still running, so no answer of this test reaches the next one. */
	@After
	public void cancelRequests() {
		CoreApplication.getInstance().getNetworkHelper().getRequestQueue().cancelAll(request -> true);
	}

	@Override
	public MainContainerActivity home(Store.User user) {
		Store.Session session = backend.store.newSession();
		session.userId = user.id;
		new UserPrefs(ApplicationProvider.getApplicationContext(), "userAuthenticationData").setSessionId(session.id);
		Application app = ApplicationProvider.getApplicationContext();
		StoryUploadService uploads = Robolectric.buildService(StoryUploadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StoryUploadService.class), uploads.onBind(null));
		return super.home(user);
	}

	/** A data message as FCM hands it to the app's messaging service. */
	static void deliver(Map<String, String> data) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		data.forEach(intent::putExtra);
		Robolectric.setupService(FcmListenerService.class).handleIntent(intent);
	}

	/** A new registration token as FCM hands it to the app's messaging service. */
	static void newToken(String token) {
		Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token);
		Robolectric.setupService(FcmListenerService.class).handleIntent(intent);
	}

	static List<Notification> shown() {
		NotificationManager manager = (NotificationManager) ApplicationProvider.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	static String text(Notification notification) {
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
