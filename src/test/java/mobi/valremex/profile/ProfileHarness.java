package mobi.valremex.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Store;
import mobi.valremex.R;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.shell.ShellHarness;
import mobi.valremex.util.uploadservice.StoryUploadService;
import prefs.UserPrefs;

/** Opens the own-profile tab from the app's start, and finds the sheets the profile screens show. */
abstract class ProfileHarness extends ShellHarness {

	/** Signs the user in on a session of the backend, as a login does, and starts the app. */
	@Override
	public MainContainerActivity home(Store.User user) {
		Store.Session session = backend.store.newSession();
		session.userId = user.id;
		new UserPrefs(ApplicationProvider.getApplicationContext(), "userAuthenticationData").setSessionId(session.id);
		return super.home(user);
	}

	NdMyProfileFragment profileTab(Store.User user) {
		Application app = ApplicationProvider.getApplicationContext();
		StoryUploadService uploads = Robolectric.buildService(StoryUploadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StoryUploadService.class), uploads.onBind(null));
		MainContainerActivity main = home(user);
		main.findViewById(R.id.profileFragment).performClick();
		NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
		waitUntil("the profile tab", () -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof NdMyProfileFragment);
		NdMyProfileFragment tab = (NdMyProfileFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
		waitUntil("the profile", () -> tab.getWarehouse().isInitialized2() && !tab.getWarehouse().isInProgress());
		return tab;
	}

	/** Drops the app's requests still running, so no answer of this test reaches the next one. */
	@After
	public void cancelRequests() {
		CoreApplication.getInstance().getNetworkHelper().getRequestQueue().cancelAll(request -> true);
	}

	/** Waits for a shown dialog of the type anywhere in the activity's fragment tree. */
	static <T extends DialogFragment> T sheet(FragmentActivity activity, Class<T> type) {
		Object[] found = new Object[1];
		waitUntil(type.getSimpleName(), () -> (found[0] = find(activity.getSupportFragmentManager(), type)) != null);
		return type.cast(found[0]);
	}

	private static Object find(FragmentManager manager, Class<?> type) {
		for (Fragment f : manager.getFragments()) {
			if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
				return f;
			}
			Object inner = find(f.getChildFragmentManager(), type);
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/** Lets the main looper's clock run on, for layout passes and short animations. */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Waits for a toast with the text. */
	static void toast(String text) {
		waitUntil("the toast \"" + text + "\"", () -> {
			settle();
			return ShadowToast.showedToast(text);
		});
	}

	/** Presses and releases the view, as a finger does. */
	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		settle();
	}

	/** Waits for a shown view whose whole text matches the pattern, and returns it. */
	static TextView text(Activity activity, String text) {
		TextView[] found = new TextView[1];
		waitUntil("\"" + text + "\"", () -> {
			settle();
			return (found[0] = find(activity.getWindow().getDecorView(), text)) != null;
		});
		return found[0];
	}

	private static TextView find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().matches(text)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView inner = find(((ViewGroup) view).getChildAt(i), text);
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}

	/** The texts shown inside the view, in tree order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	/** The list row (a RecyclerView's child) holding the view. */
	static View row(View view) {
		while (!(view.getParent() instanceof RecyclerView)) {
			view = (View) view.getParent();
		}
		return view;
	}
}
