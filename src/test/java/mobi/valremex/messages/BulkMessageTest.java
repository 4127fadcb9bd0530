/*
 * Tests the bulk message screen, MessageViewBulkActivity. It can be reached from a message box's
 * fan group or started directly with an intent carrying a list of User recipients and a group
 * name. Each test waits for the Compose texts to show the group name, the recipient count and the
 * names, types a message and taps Send. It then checks the per-pair conversations in the backend
 * store. The last two tests cover the profile sheet closing when it has no user id or when the
 * activity is recreated.
 */
package mobi.valremex.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.CallEndpoints;
import backend.ProfileEndpoints;
import backend.RandomCallEndpoints;
import backend.Store;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.messages.dialog.MessageProfileBottomSheetDialog;
import mobi.valremex.nd.message.model.User;
import viewmodel.MessageBoxMode;

/**
 * E-7: the bulk message screen sends one message to each recipient; a whitelisted user's message box (which nothing in
 * this version shows, so the test adds it to the home screen) offers their fans, the callers whose calls they took, as groups to message.
 */
@RunWith(RobolectricTestRunner.class)
public class BulkMessageTest extends MessagesHarness {

	@Test
	public void aWhitelistedUserMessagesTheirFansFromTheMessageBox() throws Exception {
		Store.User me = user("alice");
		Store.User bob = user("bob");
		Store.User carol = user("carol");
		// dave's message gives alice's inbox a conversation to load.
		box().send(user("dave"), me, "text", "Hi");
		RandomCallEndpoints.of(me).host = true;
		me.lastSeen = System.currentTimeMillis();
		// Each fan gets exactly the call price in coins, starts a direct call to alice, and the
		// call is accepted and hung up through videochat events. That makes both of them callers
		// whose calls she took.
		for (Store.User fan : List.of(bob, carol)) {
			RandomCallEndpoints.of(fan).coins = CallEndpoints.PRICE;
			String code = request(backend, fan, "POST", "videochat/initiate_call", Map.of("callee_id", me.id)).getString("rtmChannelCode");
			for (String action : List.of("accept_direct_call", "video_chat_hangup_clicked")) {
				request(backend, fan, "POST", "videochat/event", Map.of("action", action, "rtm_channel_code", code, "info", "{}"));
			}
		}
		MainContainerActivity main = home(me);
		// The message box is added by hand over the home screen in ALL mode. The Daily group is
		// tapped once it can be found.
		MessageBoxFragment messages = MessageBoxFragment.Companion.newInstance(MessageBoxMode.ALL);
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, messages).commitNow();
		waitUntil("the day's fans", () -> tapCompose(messages.requireView(), "Daily"));

		MessageViewBulkActivity bulk = open(MessageViewBulkActivity.class);
		// The header lists the group name, then the count 2, then each fan.
		waitUntil("the recipients", () -> composeTexts(bulk).containsAll(List.of("Daily", "2", "bob", "carol")));
		View decor = bulk.getWindow().getDecorView();
		typeCompose(decor, "See you tonight");
		waitUntil("the send button", () -> tapCompose(decor, bulk.getString(mobi.valremex.R.string.Send)));
		waitUntil("the fans' messages", () -> !box().between(me, bob).messages.isEmpty() && !box().between(me, carol).messages.isEmpty());
		assertEquals("See you tonight", box().between(me, carol).messages.get(0).body);
	}

	@Test
	public void sendsTheMessageToEachRecipientWhoHasNotBlockedTheSender() {
		Store.User me = user("alice");
		Store.User bob = user("bob");
		Store.User carol = user("carol");
		ProfileEndpoints.of(carol).blocked.add(me);
		signIn(me);
		// Backend ids are strings, while the User model takes an int, so each id is parsed.
		ArrayList<User> users = new ArrayList<>(List.of(new User(Integer.parseInt(bob.id), "bob", "", false), new User(Integer.parseInt(carol.id), "carol", "", false)));
		Intent intent = new Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), MessageViewBulkActivity.class)
				.putExtra("conversationIds", users).putExtra("bulkMessageName", "My fans");
		MessageViewBulkActivity bulk = Robolectric.buildActivity(MessageViewBulkActivity.class, intent).setup().get();
		waitUntil("the recipients", () -> composeTexts(bulk).containsAll(List.of("My fans", "2", "bob", "carol")));

		View decor = bulk.getWindow().getDecorView();
		typeCompose(decor, "See you tonight");
		waitUntil("the send button", () -> tapCompose(decor, bulk.getString(mobi.valremex.R.string.Send)));

		waitUntil("bob's message", () -> !box().between(me, bob).messages.isEmpty());
		assertEquals("See you tonight", box().between(me, bob).messages.get(0).body);
		// carol blocked alice before the send, so only bob gets the message; carol's conversation
		// stays empty.
		assertTrue(box().between(me, carol).messages.isEmpty());
	}

	@Test
	public void aProfileSheetWithoutAUserIdClosesQuietly() {
		signIn(user("alice"));
		Intent intent = new Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), MessageViewBulkActivity.class)
				.putExtra("conversationIds", new ArrayList<User>()).putExtra("bulkMessageName", "My fans");
		MessageViewBulkActivity bulk = Robolectric.buildActivity(MessageViewBulkActivity.class, intent).setup().get();
		// An empty user id makes the profile sheet dismiss itself, so its tag disappears from the
		// fragment manager.
		bulk.showSheet(MessageProfileBottomSheetDialog.Companion.create(() -> kotlin.Unit.INSTANCE, ""), "Message_User_Profile");
		waitUntil("the sheet to close", () -> bulk.getSupportFragmentManager().findFragmentByTag("Message_User_Profile") == null);
	}

	@Test
	public void anOpenProfileSheetClosesWhenTheScreenIsRecreated() {
		signIn(user("alice"));
		User bob = new User(Integer.parseInt(user("bob").id), "bob", "", false);
		Intent intent = new Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), MessageViewBulkActivity.class)
				.putExtra("conversationIds", new ArrayList<User>(List.of(bob))).putExtra("bulkMessageName", "My fans");
		ActivityController<MessageViewBulkActivity> controller = Robolectric.buildActivity(MessageViewBulkActivity.class, intent).setup();
		controller.get().showUserProfile(bob);
		// Saving the screen's state runs the pending add, so the sheet is open when it is recreated.
		controller.recreate();
		waitUntil("the sheet to close", () -> controller.get().getSupportFragmentManager().findFragmentByTag("Message_User_Profile") == null);
	}
}
