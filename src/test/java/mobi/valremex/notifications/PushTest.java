/*
 * Checks that the app sends its FCM registration token to the backend only once a session exists,
 * shows pushes as notifications, ignores pushes meant for another user or a newer app version, and
 * opens the matching screen when a notification is tapped. PushHarness.home signs the user in on a
 * backend session, newToken and deliver hand FCM intents straight to FcmListenerService, and
 * shown() reads the notification manager's list. A tap fires the notification's contentIntent,
 * after which open takes the started activities in order, MainContainerActivity first and then the
 * target screen. The harness clears the notification and token singletons and Main.launched before
 * each test.
 */
package mobi.valremex.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core2.AppUtils;
import backend.DeviceEndpoints;
import backend.ProfileEndpoints;
import backend.Store;
import mobi.valremex.R;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.activities.nd.NdFollowActivity;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.main.Main;
import mobi.valremex.messages.NdMessageView;
import mobi.valremex.preferences.activity.NdActivityMainPreferences;
import mobi.valremex.profile.NdUserProfileActivity;
import mobi.valremex.user.NdPhotoView;
import mobi.valremex.videochat.activities.nd.NdVideoChatPermissionActivity;

/** J-2: FCM token registration, pushes shown as notifications, taps opening their screens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends PushHarness {

	private Store.User signedInWithToken(String name) {
		Store.User user = backend.store.createUser(name, "secret1");
		home(user);
		newToken("token-1");
		// Both sides must agree: the backend lists the token for the user and the app stores it as
		// its registration id, so later pushes and token changes start from a registered device.
		waitUntil("the registration", () -> DeviceEndpoints.tokens(user).contains("token-1")
				&& "token-1".equals(CoreApplication.getInstance().getFcmAuthenticationData().getRegistrationId()));
		return user;
	}

	private static void tap(Notification notification) throws Exception {
		// Sends the notification's PendingIntent as a tap in the tray would.
		notification.contentIntent.send();
	}

	@Test
	public void aNewTokenReplacesTheDevicesRegistration() {
		Store.User alice = signedInWithToken("alice");

		newToken("token-2");

		// Equality with a one-element set shows the old token was removed as well as the new one
		// added.
		waitUntil("the new registration", () -> DeviceEndpoints.tokens(alice).equals(Set.of("token-2")));
		assertTrue(backend.requests.contains("POST valremex/device/unregister_gcm"));
	}

	@Test
	public void withoutASessionANewTokenIsNotSent() {
		// Main runs with nobody signed in, so no session exists.
		Robolectric.buildActivity(Main.class).setup();

		newToken("token-1");

		// The welcome request marks a point by which the app would already have sent a token if it
		// were going to.
		waitUntil("the welcome request", () -> backend.requests.contains("POST valremex/welcome/index"));
		assertTrue(backend.requests.stream().noneMatch(r -> r.contains("register_gcm")));
	}

	@Test
	public void pushesOfTwoCategoriesShowTwoNotificationsThatOpenTheirScreens() throws Exception {
		Store.User alice = signedInWithToken("alice");
		Store.User bob = backend.store.createUser("bob", "secret1");
		// Bob follows alice, so her followers list has a row for him.
		ProfileEndpoints.of(bob).following.add(alice);

		deliver(DeviceEndpoints.push(alice, "profile", "bob looked at your profile",
				Map.of("type", "profile", "email", bob.username, "member_id", bob.id)));
		deliver(DeviceEndpoints.push(alice, "follow", "bob follows you",
				Map.of("type", "navigation", "key", "followers")));

		// Delivery is synchronous, so both notifications are listed right away.
		List<Notification> shown = shown();
		assertEquals(2, shown.size());
		// Notifications are matched by text because the list's order is not relied on.
		Notification profile = shown.stream().filter(n -> text(n).equals("bob looked at your profile")).findFirst().get();
		Notification follow = shown.stream().filter(n -> text(n).equals("bob follows you")).findFirst().get();

		tap(profile);
		open(MainContainerActivity.class);
		NdUserProfileActivity profileScreen = open(NdUserProfileActivity.class);
		waitUntil("bob's profile", () -> visibleTexts(profileScreen).contains("bob"));

		tap(follow);
		open(MainContainerActivity.class);
		NdFollowActivity followers = open(NdFollowActivity.class);
		assertEquals("Followers", ((TextView) followers.findViewById(R.id.toolbarTitle)).getText().toString());
		// Matches by prefix since the follower row's text may carry more than the name.
		waitUntil("bob in the list", () -> visibleTexts(followers).stream().anyMatch(t -> t.startsWith("bob")));
	}

	/** Taps the notification with the text and returns what the app opens for it. */
	private Intent opened(String text) throws Exception {
		tap(shown().stream().filter(n -> text(n).equals(text)).findFirst().get());
		open(MainContainerActivity.class);
		Intent next;
		// Skips starts without a component and starts of the video chat permission screen,
		// returning the first other activity the tap leads to.
		do {
			next = waitForAnyStart();
		} while (next.getComponent() == null || next.getComponent().getClassName().equals(NdVideoChatPermissionActivity.class.getName()));
		return next;
	}

	@Test
	public void messagePhotoSettingsAndHistoryPushesOpenTheirScreens() throws Exception {
		Store.User alice = signedInWithToken("alice");
		Store.User bob = backend.store.createUser("bob", "secret1");
		// The conversation id is passed as the number 7 and is expected back as the string extra
		// "7".
		deliver(DeviceEndpoints.push(alice, "messages", "bob: hi", Map.of("type", "chat", "email", bob.username,
				"conversation_id", 7, "photo", "", "subject", "hi", "username", bob.username, "age", "30")));
		deliver(DeviceEndpoints.push(alice, "photo", "bob likes your photo", Map.of("type", "photo", "email", alice.username, "member_id", alice.id, "position", 2)));
		deliver(DeviceEndpoints.push(alice, "settings", "check your settings", Map.of("type", "settings", "key", "notifications")));
		deliver(DeviceEndpoints.push(alice, "video_chat_history", "you missed a call", Map.of("type", "video_chat_history")));
		assertEquals(4, shown().size());

		Intent chat = opened("bob: hi");
		assertEquals(NdMessageView.class.getName(), chat.getComponent().getClassName());
		assertEquals("bob", chat.getStringExtra("receiverName"));
		assertEquals("7", chat.getStringExtra("conversationId"));
		Intent photo = opened("bob likes your photo");
		assertEquals(NdPhotoView.class.getName(), photo.getComponent().getClassName());
		assertEquals(alice.id, photo.getStringExtra("userId"));
		assertEquals(2, photo.getIntExtra("rawPosition", 0));
		Intent settings = opened("check your settings");
		assertEquals(NdActivityMainPreferences.class.getName(), settings.getComponent().getClassName());
		assertEquals("notifications", settings.getStringExtra("key"));
		Intent history = opened("you missed a call");
		// The history push opens no screen of its own; its navigation extra, given to a new
		// MainContainerActivity, selects the history tab.
		assertEquals("video_chat_history", history.getStringExtra("navigation"));
		MainContainerActivity main = Robolectric.buildActivity(MainContainerActivity.class, history).setup().get();
		assertEquals(R.id.historyFragment, main.bottomNav.getSelectedItemId());
	}

	@Test
	public void aTapBeforeTheAppRunsOpensTheScreenThroughMain() throws Exception {
		Store.User alice = signedInWithToken("alice");
		Store.User bob = backend.store.createUser("bob", "secret1");
		deliver(DeviceEndpoints.push(alice, "profile", "bob looked at your profile",
				Map.of("type", "profile", "email", bob.username, "member_id", bob.id)));
		// Clearing the flag makes the app count as not running, so the tap has to go through Main.
		Main.launched = false;

		tap(shown().get(0));
		open(MainContainerActivity.class);
		open(Main.class);
		// Main empties the tray before the profile screen appears.
		waitUntil("the cleared tray", () -> shown().isEmpty());

		NdUserProfileActivity profileScreen = open(NdUserProfileActivity.class);
		waitUntil("bob's profile", () -> visibleTexts(profileScreen).contains("bob"));
	}

	@Test
	public void pushesForAnotherUserOrAnotherAppVersionAreNotShown() {
		Store.User alice = signedInWithToken("alice");
		Map<String, String> push = DeviceEndpoints.push(alice, "profile", "hello", Map.of("type", "panel"));

		// Copies of one push, each changed in a single field: one addressed to bob, one requiring
		// a version code one above the installed app's.
		Map<String, String> forBob = new java.util.HashMap<>(push);
		forBob.put("username", "bob");
		deliver(forBob);
		Map<String, String> forNewer = new java.util.HashMap<>(push);
		forNewer.put("app_min_version", String.valueOf(AppUtils.getVersionCode() + 1));
		deliver(forNewer);

		assertTrue(shown().isEmpty());
	}

	@Test
	public void aPushWithoutDataFallsBackToAPlainNotificationOpeningTheApp() throws Exception {
		Store.User alice = signedInWithToken("alice");
		Map<String, String> push = new java.util.HashMap<>(DeviceEndpoints.push(alice, "news", "something new", Map.of()));
		// Without the data entry the push carries no screen to open.
		push.remove("data");

		deliver(push);

		assertEquals("something new", text(shown().get(0)));
		tap(shown().get(0));
		// The plain notification opens Main, which goes on to MainContainerActivity.
		open(Main.class);
		open(MainContainerActivity.class);
	}
}
