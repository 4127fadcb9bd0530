/*
 * Launches the app the way a user would, for a user who is already signed in, and waits for the
 * dialogs its screens show. home() writes the user into the app's preferences before Main starts,
 * so Main can find them, and then resumes the MainContainerActivity that Main starts. The two
 * dialog waits poll the main looper through waitUntil and fail with an AssertionError after 10
 * seconds.
 */
package mobi.valremex.shell;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;

import backend.Store;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.main.Main;
import mobi.valremex.support.AppHarness;

/** Starts the app from Main with a signed-in user, and finds the dialogs its screens show. */
public abstract class ShellHarness extends AppHarness {

	public MainContainerActivity home(Store.User user) {
		signIn(user);
		Robolectric.buildActivity(Main.class).setup();
		return open(MainContainerActivity.class);
	}

	public static <T extends DialogFragment> T waitForDialog(FragmentActivity activity, Class<T> type) {
		// A one-slot array, because the lambda cannot assign a local variable; it holds the first
		// matching fragment in fragment-manager order.
		Object[] found = new Object[1];
		waitUntil(type.getSimpleName(), () -> {
			for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
				if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
					found[0] = f;
					return true;
				}
			}
			return false;
		});
		return type.cast(found[0]);
	}

	public static void waitUntilGone(DialogFragment dialog) {
		// Passes once the fragment is no longer added, whether or not its dialog object is still
		// around.
		waitUntil("dismissal of " + dialog.getClass().getSimpleName(), () -> !dialog.isAdded());
	}
}
