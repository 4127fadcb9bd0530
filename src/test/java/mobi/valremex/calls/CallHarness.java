/*
 * Sets up and tears down the call tests. Before each test it resets the video-chat singletons,
 * local broadcasts and notification helper that earlier tests leave behind, and grants camera and
 * microphone. After each test it releases every Phone the test made through phone(...). Tests
 * build users with user(...), open the signed-in home screen with home(...) and switch bottom tabs
 * with tab(...). They then find dialogs, rows and views by class or by shown text. The waiting
 * helpers keep driving the main looper through the inherited waitUntil or awaitFrames until their
 * condition holds.
 */
package mobi.valremex.calls;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.RandomCallEndpoints;
import backend.Store;
import io.agora.rtc2.RtcEngine;
import mobi.valremex.R;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.core.notification.NotificationHelper;
import mobi.valremex.main.Main;
import mobi.valremex.support.AppHarness;
import tr.com.pelmelin.videochat.VideoChatConfigurationManager;
import tr.com.pelmelin.videochat.VideoChatStateManager;
import tr.com.pelmelin.videochat.helpers.VideoChatCallManager;

/** Starts the app from Main with a signed-in user and runs other users' phones. */
abstract class CallHarness extends AppHarness {
	/**
	 * Every Phone handed out by phone(...), kept so releasePhones can release each one after the
	 * test.
	 */
	private final List<Phone> phones = new ArrayList<>();

	@Before
	public void grantCameraAndMicrophone() throws Exception {
		// The RTC engine is destroyed first, so a test never starts with an engine left by the
		// previous test.
		RtcEngine.destroy();
		VideoChatConfigurationManager.getInstance().clearVideoChatConfigurations();
		// Earlier tests' screens stay registered with these singletons.
		freshLocalBroadcasts();
		NotificationHelper.instance = null;
		VideoChatConfigurationManager.getInstance().setUserInVideoChat(false);
		VideoChatStateManager.getInstance().destroy();
		// The call manager's singleton sits in a private static field named "cachedInstance" and
		// is cleared by reflection. If that field is renamed, getDeclaredField throws
		// NoSuchFieldException and every test in these classes fails during setup.
		Field calls = VideoChatCallManager.class.getDeclaredField("cachedInstance");
		calls.setAccessible(true);
		calls.set(null, null);
		Application app = ApplicationProvider.getApplicationContext();
		// Permissions are granted on Robolectric's shadow application, so the app's camera and
		// microphone checks pass without a prompt.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		// Robolectric's ShadowMediaPlayer needs media info for a data source before it accepts
		// that source. Returning an empty MediaInfo for every source lets media players, such as
		// the ringtone player, be set up in tests.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@After
	public void releasePhones() {
		// Runs for every phone phone(...) registered, before the video-chat flags are reset for
		// the next test.
		phones.forEach(Phone::release);
		VideoChatConfigurationManager.getInstance().setUserInVideoChat(false);
		VideoChatConfigurationManager.getInstance().clearVideoChatConfigurations();
	}

	/** Runs the main looper until the condition holds, letting a frame of time pass per round for the call screen's timers. */
	static void await(String what, BooleanSupplier condition) {
		// Passes the condition to awaitFrames with a budget of 10_000; what is waited on is named
		// by what in the wait's description.
		awaitFrames(what, 10_000, condition);
	}

	Phone phone(Store.User user) {
		// The phone is registered before it is returned, so it is released after the test even if
		// the test fails. Tests call start() on it themselves.
		Phone phone = new Phone(backend, user);
		phones.add(phone);
		return phone;
	}

	Store.User user(String name, int coins) {
		// Every test user gets the password "secret1". Coins are set on the random-call endpoints'
		// record for that user, so user("alice", 50) starts alice with 50 coins.
		Store.User user = backend.store.createUser(name, "secret1");
		RandomCallEndpoints.of(user).coins = coins;
		return user;
	}

	MainContainerActivity home(Store.User user) {
		// Signs in first, so Main starts with a signed-in user. Then open(...) returns the
		// MainContainerActivity that Main leads to.
		signIn(user);
		Robolectric.buildActivity(Main.class).setup();
		return open(MainContainerActivity.class);
	}

	static <T extends Fragment> T tab(MainContainerActivity main, int tab, Class<T> screen) {
		// The click alone does not show the screen at once. The wait checks that the
		// NavHostFragment's primary navigation fragment is of the requested class and that its
		// view is on screen.
		main.findViewById(tab).performClick();
		NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
		waitUntil(screen.getSimpleName(), () -> {
			Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
			return screen.isInstance(shown) && shown.getView() != null && shown.getView().isShown();
		});
		return screen.cast(host.getChildFragmentManager().getPrimaryNavigationFragment());
	}

	static <T extends DialogFragment> T waitForDialog(FragmentManager manager, Class<T> type) {
		// A one-slot array lets the lambda pass out the dialog it found, since a lambda can only
		// capture effectively final locals.
		Object[] found = new Object[1];
		waitUntil(type.getSimpleName(), () -> {
			for (Fragment f : manager.getFragments()) {
				// A dialog fragment counts only when its Dialog exists and is showing, so one that
				// was added but not yet shown is skipped. The first match in getFragments order
				// wins.
				if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
					found[0] = f;
					return true;
				}
			}
			return false;
		});
		return type.cast(found[0]);
	}

	/** The shown view under root whose text is the given one, or null. */
	static View withText(View root, String text) {
		// Depth-first search that checks the root before its children. A hidden TextView, or one
		// whose text differs even only in case, does not match.
		if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The row of a list (a direct child of the list) that shows the given text. */
	static View row(ViewGroup list, String text) {
		// Returns the whole direct child, so callers can find buttons inside it, as in row(grid,
		// "bob").findViewById(R.id.btnCall). It returns null for an empty list or when no row
		// holds the text.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (withText(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
