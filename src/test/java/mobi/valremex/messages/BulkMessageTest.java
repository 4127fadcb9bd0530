package mobi.valremex.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.ProfileEndpoints;
import backend.Store;
import mobi.valremex.nd.message.model.User;

/** E-7: the bulk message screen, which nothing in this version starts, sends one message to each recipient when started directly. */
@RunWith(RobolectricTestRunner.class)
public class BulkMessageTest extends MessagesHarness {

	@Test
	public void sendsTheMessageToEachRecipientWhoHasNotBlockedTheSender() {
		Store.User me = user("alice");
		Store.User bob = user("bob");
		Store.User carol = user("carol");
		ProfileEndpoints.of(carol).blocked.add(me);
		signIn(me);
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
		assertTrue(box().between(me, carol).messages.isEmpty());
	}
}
