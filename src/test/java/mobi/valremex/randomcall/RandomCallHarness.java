/*
 * Base for the random-call tests. Before each test it pauses the Robolectric choreographer, tears
 * down the RTC engine and video-chat singletons, and grants camera and microphone. After each test
 * it releases every Phone made through phone() and restores that state. entry() signs in and opens
 * the video_chat tab, startSearch() taps through to the search activity via launch(), and
 * waitForFragment() with find() locates whatever screen the flow reaches. All waiting goes through
 * await(), which runs the main looper frame by frame rather than sleeping.
 */
package mobi.valremex.randomcall;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.RandomCallEndpoints;
import backend.Store;
import io.agora.rtc2.RtcEngine;
import mobi.valremex.R;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.main.Main;
import mobi.valremex.support.AppHarness;
import mobi.valremex.videochat.activities.nd.NdVideoChatRandomCallActivity;
import mobi.valremex.videochat.fragments.nd.NdVideoChatRandomCallEntryFragment;
import tr.com.pelmelin.videochat.VideoChatConfigurationManager;
import tr.com.pelmelin.videochat.VideoChatStateManager;

/**
 * Starts the app on the video_chat tab with camera and microphone granted, and finds the fragments
 * and dialogs the screens show.
 */
public abstract class RandomCallHarness extends AppHarness {
	private final List<Runnable> releases = new ArrayList<>();
	/**
	 * The choreographer's paused state before the test, put back afterwards so later tests see it
	 * unchanged.
	 */
	private boolean choreographerPaused;

	@Before
	public void resetVideoChat() throws Exception {
		choreographerPaused = ShadowChoreographer.isPaused();
		// With the choreographer paused, frames run only when looper time is advanced, as await
		// does one frame at a time.
		ShadowChoreographer.setPaused(true);
		// Clears any engine and video-chat state a previous test left in these process-wide
		// singletons.
		RtcEngine.destroy();
		VideoChatConfigurationManager.getInstance().clearVideoChatConfigurations();
		VideoChatConfigurationManager.getInstance().setUserInVideoChat(false);
		VideoChatStateManager.getInstance().destroy();
		// Granted up front so that no permission request interrupts the flow to the call screen.
		shadowOf(ApplicationProvider.<Application>getApplicationContext()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
	}

	@After
	public void releaseVideoChat() {
		// Phones leave their channel and release RTM before the app's video-chat configuration is
		// cleared.
		releases.forEach(Runnable::run);
		VideoChatConfigurationManager.getInstance().setUserInVideoChat(false);
		VideoChatConfigurationManager.getInstance().clearVideoChatConfigurations();
		ShadowChoreographer.setPaused(choreographerPaused);
	}

	/**
	 * Runs the main looper until the condition holds (30 s at most, for busy machines), letting one
	 * frame of time pass per round so that layout and the screens' endless animations move on.
	 */
	public static void await(String what, BooleanSupplier condition) {
		// 30_000 is the limit in milliseconds.
		awaitFrames(what, 30_000, condition);
	}

	static RandomCallEndpoints.UserState state(Store.User user) {
		// The backend's per-user random-call state, which tests both seed and assert on.
		return RandomCallEndpoints.of(user);
	}

	Phone phone(Store.User user) {
		Phone phone = new Phone(backend, user);
		// Registering the release here means tests need no cleanup of their own.
		releases.add(0, phone::release);
		return phone;
	}

	/** Signs the user in, starts the app and waits for the video_chat tab's content. */
	protected NdVideoChatRandomCallEntryFragment entry(Store.User user) {
		signIn(user);
		// Main is set up first, and the activity it starts is picked up by launch rather than
		// built directly.
		Robolectric.buildActivity(Main.class).setup();
		MainContainerActivity main = launch(MainContainerActivity.class);
		NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
		// A one-element array carries the found fragment out of the lambda.
		NdVideoChatRandomCallEntryFragment[] entry = new NdVideoChatRandomCallEntryFragment[1];
		await("the entry screen", () -> {
			Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
			entry[0] = shown instanceof NdVideoChatRandomCallEntryFragment ? (NdVideoChatRandomCallEntryFragment) shown : null;
			// The fragment alone is not enough: its content layout must also be visible, meaning
			// the tab has finished loading.
			return entry[0] != null && entry[0].contentLayout.getVisibility() == View.VISIBLE;
		});
		return entry[0];
	}

	/** Waits for the app to start an activity of that class and brings it up to resumed. */
	public static <T extends Activity> T launch(Class<T> type) {
		List<Intent> started = new ArrayList<>();
		await("start of " + type.getSimpleName(), () -> {
			Intent next;
			// Each call consumes one started intent, so all of them are collected into started;
			// otherwise an earlier, unrelated start could hide the wanted one.
			while ((next = shadowOf(ApplicationProvider.<Application>getApplicationContext()).getNextStartedActivity()) != null) {
				started.add(next);
			}
			// Intents without an explicit component are ignored, and matching is by exact class
			// name.
			return started.stream().anyMatch(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()));
		});
		// The await guarantees a match, so get() cannot fail; the first matching intent is used so
		// its extras reach the built activity.
		Intent intent = started.stream().filter(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())).findFirst().get();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The user's tap on their photo on the video_chat tab, past the community rules, up to the search screen. */
	NdVideoChatRandomCallActivity startSearch(Store.User user) {
		NdVideoChatRandomCallEntryFragment entry = entry(user);
		// Tapping the photo brings up the community-rules dialog, whose button starts the search
		// activity.
		entry.getView().findViewById(R.id.photoImageView).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.oneTimeDialogButtonTextView).performClick();
		return launch(NdVideoChatRandomCallActivity.class);
	}

	public static <T extends Fragment> T waitForFragment(FragmentActivity activity, Class<T> type) {
		Object[] found = new Object[1];
		// The assignment inside the condition keeps the fragment found on the round that succeeds.
		await(type.getSimpleName(), () -> (found[0] = find(activity.getSupportFragmentManager(), type)) != null);
		return type.cast(found[0]);
	}

	static Fragment find(FragmentManager manager, Class<? extends Fragment> type) {
		for (Fragment fragment : manager.getFragments()) {
			// A dialog fragment counts as shown while its dialog is showing; any other fragment
			// must be resumed and have a view.
			boolean shown = fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
					? ((DialogFragment) fragment).getDialog().isShowing() : fragment.isResumed() && fragment.getView() != null;
			// A matching fragment that is not yet shown is skipped, but its children are still
			// searched.
			if (type.isInstance(fragment) && shown) {
				return fragment;
			}
			// Depth-first: each fragment's children are searched before its next sibling, so the
			// first shown match in that order wins.
			Fragment child = find(fragment.getChildFragmentManager(), type);
			if (child != null) {
				return child;
			}
		}
		// Returning null makes the caller's await keep polling.
		return null;
	}
}
