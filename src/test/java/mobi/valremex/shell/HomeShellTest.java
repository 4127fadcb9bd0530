/*
 * Robolectric tests of MainContainerActivity's bottom tabs and of the panel answer that each tab
 * change fetches. They also cover the update screens a panel answer can open and Main's redirect
 * of a notification tapped before the app was launched. Tests create a backend user and open home
 * for it. They then read the results from the NavHostFragment's primary navigation fragment, the
 * badges on the bottom navigation, the backend's recorded requests and the activities that were
 * started.
 */
package mobi.valremex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.core2.AppUtils;
import app.core2.FeatureFlags;
import backend.CallEndpoints;
import backend.RandomCallEndpoints;
import backend.Store;
import mobi.valremex.R;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.app.NotificationManager;
import mobi.valremex.core.notification.NotificationAction;
import mobi.valremex.core.notification.NotificationHelper;
import mobi.valremex.main.Main;
import mobi.valremex.main.UpdateForcerActivity;
import mobi.valremex.nd.NdMessageBoxPagerFragment;
import mobi.valremex.nd.NdViewPagerFragment;
import mobi.valremex.profile.NdMyProfileFragment;
import mobi.valremex.util.uploadservice.StoryUploadService;
import mobi.valremex.videochat.fragments.nd.NdVideoChatCallHistoryPagerFragment;
import mobi.valremex.videochat.fragments.nd.NdVideoChatOnlineUsersFragment;
import mobi.valremex.videochat.fragments.nd.NdVideoChatRandomCallEntryFragment;

/** A-1 (notification redirect through Main), A-6, home shell: MainContainerActivity's tabs, the page a tab opens on, and the panel. */
@RunWith(RobolectricTestRunner.class)
public class HomeShellTest extends ShellHarness {

	@Test
	public void eachTabShowsItsScreenAndAsksForThePanel() {
		bindStoryUploadService();
		MainContainerActivity main = home(backend.store.createUser("alice", "secret1"));

		// Home opens on the random call tab, and each tab click then waits for its own fragment to
		// be shown.
		waitForTab(main, NdVideoChatRandomCallEntryFragment.class);
		main.findViewById(R.id.chatFragment).performClick();
		waitForTab(main, NdMessageBoxPagerFragment.class);
		main.findViewById(R.id.historyFragment).performClick();
		waitForTab(main, NdVideoChatCallHistoryPagerFragment.class);
		main.findViewById(R.id.onlineFragment).performClick();
		waitForTab(main, NdVideoChatOnlineUsersFragment.class);
		main.findViewById(R.id.profileFragment).performClick();
		waitForTab(main, NdMyProfileFragment.class);

		// On the user's own profile tab the profile message button must be hidden.
		assertEquals(View.GONE, main.findViewById(R.id.user_profile_message_button).getVisibility());
		// Five panel requests are expected, one for the first screen and one for each of the four
		// tab changes, counted as GET panel entries in the backend's request log.
		waitUntil("a panel request per tab", () -> backend.requests.stream().filter("GET panel"::equals).count() == 5);
	}

	@Test
	public void panelOnTabChangeSetsBadgesFlagsEventsAndStorySettings() throws Exception {
		Store.User user = backend.store.createUser("bob", "secret1");
		MainContainerActivity main = home(user);
		Store.User carol = backend.store.createUser("carol", "secret1");
		// The caller is given exactly the price of one call, so the call can be started.
		RandomCallEndpoints.of(carol).coins = CallEndpoints.PRICE;
		request(backend, carol, "POST", "msg/send/bob", Map.of("body", "Hi"));
		// A direct call that the caller starts and then cancels is what the history badge checked
		// below comes from.
		String code = request(backend, carol, "POST", "videochat/initiate_call", Map.of("callee_id", user.id)).getString("rtmChannelCode");
		request(backend, carol, "POST", "videochat/event", Map.of("action", "cancel_direct_call", "rtm_channel_code", code, "info", "{}"));
		// These are set after home has opened, so they come with the panel fetched by the next tab
		// change: gifts, a change to the story settings and one pending analytics event.
		user.giftsEnabled = true;
		user.storyConfigChanged = true;
		user.pendingEvents.add(Map.of("event", "home_tab_opened", "params", Map.of("tab", "history")));

		main.findViewById(R.id.onlineFragment).performClick();

		waitUntil("the messages badge", () -> main.bottomNav.getBadge(R.id.chatFragment) != null);
		assertNotNull(main.bottomNav.getBadge(R.id.historyFragment));
		assertTrue(FeatureFlags.isGiftsEnabled());
		// The event is looked for in Robolectric's captured log under the FirebaseAnalytics tag,
		// and the pending list must be empty once the panel has handed it out.
		assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("logEvent home_tab_opened")));
		assertTrue(user.pendingEvents.isEmpty());
		waitUntil("the story settings", () -> backend.requests.contains("GET story/config"));

		// Opening history must report video_chat_recent_calls_seen; after leaving it, the next
		// panel clears the history badge while the messages badge stays.
		main.findViewById(R.id.historyFragment).performClick();
		waitUntil("the history seen", () -> RandomCallEndpoints.of(user).events.contains("video_chat_recent_calls_seen"));
		main.findViewById(R.id.onlineFragment).performClick();
		waitUntil("the history badge gone", () -> main.bottomNav.getBadge(R.id.historyFragment) == null);
		assertNotNull(main.bottomNav.getBadge(R.id.chatFragment));
	}

	@Test
	public void softUpdateCanBeSkipped() {
		Store.User user = backend.store.createUser("carol", "secret1");
		// A latest version one above the app's own leads to an optional update screen, and
		// skipping it finishes only that screen.
		user.latestAppVersion = AppUtils.getVersionCode() + 1;
		MainContainerActivity main = home(user);

		UpdateForcerActivity update = open(UpdateForcerActivity.class);
		assertEquals("A new version is available", ((TextView) update.findViewById(R.id.titleView)).getText().toString());
		update.findViewById(R.id.skipButton).performClick();

		assertTrue(update.isFinishing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void forcedUpdateClosesHomeAndLeadsOnlyToTheStore() {
		Store.User user = backend.store.createUser("dave", "secret1");
		// A required version one above the app's own closes home and shows an update screen with
		// no skip button; back is refused with the exit warning toast, and the update button opens
		// the store listing.
		user.requiredAppVersion = AppUtils.getVersionCode() + 1;
		MainContainerActivity main = home(user);

		UpdateForcerActivity update = open(UpdateForcerActivity.class);
		assertTrue(main.isFinishing());
		assertEquals(View.GONE, update.findViewById(R.id.skipButton).getVisibility());
		update.onBackPressed();
		assertFalse(update.isFinishing());
		assertEquals(update.getString(R.string.updateExitWarning), ShadowToast.getTextOfLatestToast());

		update.findViewById(R.id.updateButton).performClick();
		Intent store = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=mobi.valremex", store.getDataString());
	}

	@Test
	public void notificationTappedBeforeLaunchGoesThroughMainToItsTab() throws Exception {
		home(backend.store.createUser("erin", "secret1"));
		// Resetting Main.launched and NotificationHelper.instance makes the app look newly
		// started, so the notification action must go through Main, carrying the target class in
		// originalClass.
		Main.launched = false;
		NotificationHelper.instance = null;

		NotificationManager.getInstance(ApplicationProvider.getApplicationContext()).openVideoChatHistory(new NotificationAction(new JSONObject()));
		Intent redirect = waitForStart(Main.class);
		assertEquals(MainContainerActivity.class.getName(), redirect.getStringExtra("originalClass"));
		// Running Main with the redirect intent must start the container with the history tab
		// selected and fromNotification set.
		Robolectric.buildActivity(Main.class, redirect).setup();

		MainContainerActivity main = open(MainContainerActivity.class);
		waitForTab(main, NdVideoChatCallHistoryPagerFragment.class);
		assertTrue(main.isSelectedTab("video_chat_history"));
		assertTrue(main.fromNotification);
	}

	@Test
	public void messagesAndHistoryTabsOpenOnThePageAsked() {
		signIn(backend.store.createUser("fred", "secret1"));
		// Both tabs are opened with navigation_tab 2 and must show an NdViewPagerFragment whose
		// pager is on index 2, the third page.
		for (String tab : new String[] {"messages", "video_chat_history"}) {
			Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MainContainerActivity.class)
					.putExtra("navigation", tab).putExtra("navigation_tab", 2);
			MainContainerActivity main = Robolectric.buildActivity(MainContainerActivity.class, intent).setup().get();
			NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
			waitUntil(tab + " on its third page", () -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof NdViewPagerFragment
					&& ((NdViewPagerFragment) host.getChildFragmentManager().getPrimaryNavigationFragment()).viewPager.getCurrentItem() == 2);
		}
	}

	/**
	 * Creates the service through Robolectric and registers its binder for its component name, so
	 * a bindService call from the app for StoryUploadService receives this binder.
	 */
	private static void bindStoryUploadService() {
		Application app = ApplicationProvider.getApplicationContext();
		StoryUploadService uploads = Robolectric.buildService(StoryUploadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StoryUploadService.class), uploads.onBind(null));
	}

	/**
	 * Polls until the NavHostFragment's primary navigation fragment is an instance of the expected
	 * class and its view exists and is shown; the class's simple name labels the wait.
	 */
	private static void waitForTab(MainContainerActivity main, Class<? extends Fragment> screen) {
		NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
		waitUntil(screen.getSimpleName(), () -> {
			Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
			return screen.isInstance(shown) && shown.getView() != null && shown.getView().isShown();
		});
	}
}
