/*
 * Tests a single conversation screen, NdMessageView, opened from an inbox row, from a message
 * request and as a support thread. Each test seeds users and messages in the backend store, then
 * drives the edit text and send button. It checks the thread's visible texts, the stored messages
 * and the request log. The presence indicator in the toolbar follows the other user's lastSeen: it
 * is visible when that is set to now, and invisible when it is left unset.
 */
package mobi.valremex.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.MessageEndpoints;
import backend.ProfileEndpoints;
import backend.Store;
import mobi.valremex.R;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.nd.NdMessageBoxPagerFragment;

/** E-2: a conversation opened from the inbox, from a message request and as a support request. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest extends MessagesHarness {

	@Test
	public void sentTextShowsInTheThreadAndTheBackend() {
		Store.User me = user("alice");
		Store.User bob = user("bob");
		bob.lastSeen = System.currentTimeMillis();
		box().send(bob, me, "text", "Hi Alice");
		MainContainerActivity main = home(me);
		NdMessageBoxPagerFragment inbox = messagesTab(main);
		// Inbox rows are titled by name and age, so bob's row is found as "bob, 25".
		RecyclerView list = InboxTest.loaded(inbox.pagerAdapter.fragmentAt(0), "bob, 25");
		InboxTest.row(list, "bob, 25").performClick();

		NdMessageView thread = open(NdMessageView.class);
		waitUntil("bob's message", () -> visibleTexts(thread).contains("Hi Alice"));
		assertEquals(View.VISIBLE, thread.getToolbar().findViewById(R.id.presence_indicator).getVisibility());
		((EditText) thread.findViewById(R.id.message_edit_text)).setText("Hello Bob");
		thread.findViewById(R.id.message_send_button).performClick();

		// The store holds bob's greeting at index 0, so the sent text is expected at index 1, from
		// alice.
		waitUntil("the message in the backend", () -> box().between(me, bob).messages.size() == 2);
		MessageEndpoints.Message sent = box().between(me, bob).messages.get(1);
		assertEquals(me, sent.from);
		assertEquals("Hello Bob", sent.body);
		waitUntil("the message in the thread", () -> visibleTexts(thread).contains("Hello Bob"));
	}

	@Test
	public void messageRequestStartsANewConversation() {
		Store.User me = user("alice");
		Store.User bob = user("bob");
		bob.lastSeen = System.currentTimeMillis();
		MainContainerActivity main = home(me);

		// A message request to someone with no conversation yet opens an empty thread with a "Say
		// hello" prompt. The first send creates the conversation, which is then marked read
		// through msg/msg_read with its new id.
		main.sendMessageRequest(target(bob));
		NdMessageView thread = open(NdMessageView.class);
		waitUntil("the empty conversation", () -> visibleTexts(thread).contains("Say hello to bob"));
		assertEquals(View.VISIBLE, thread.getToolbar().findViewById(R.id.presence_indicator).getVisibility());
		((EditText) thread.findViewById(R.id.message_edit_text)).setText("Nice to meet you");
		thread.findViewById(R.id.message_send_button).performClick();

		waitUntil("the message in the thread", () -> visibleTexts(thread).contains("Nice to meet you"));
		assertEquals("Nice to meet you", box().between(me, bob).messages.get(0).body);
		assertTrue(backend.requests.contains("GET msg/msg_read/" + box().between(me, bob).id));
	}

	@Test
	public void emptyMessagesAreRefused() {
		Store.User me = user("alice");
		Store.User bob = user("bob");
		box().send(bob, me, "text", "Hi Alice");
		NdMessageView thread = openThread(me, bob, "Hi Alice");
		// bob's lastSeen is never set here, so his indicator is invisible.
		assertEquals(View.INVISIBLE, thread.getToolbar().findViewById(R.id.presence_indicator).getVisibility());
		EditText input = thread.findViewById(R.id.message_edit_text);
		View send = thread.findViewById(R.id.message_send_button);

		// The send button is tapped while the field is still empty. Text enables it and clearing
		// disables it again, while whitespace-only text still enables it and is refused with a
		// toast.
		send.performClick();
		input.setText("x");
		assertTrue(send.isEnabled());
		input.setText("");
		assertFalse(send.isEnabled());
		input.setText("   ");
		send.performClick();

		waitUntil("the refusal", () -> "Please write a message.".equals(ShadowToast.getTextOfLatestToast()));
		// After the refused sends, the request log has one POST msg/send/ entry, and both the
		// store and the list still hold only bob's message.
		assertEquals(1, backend.requests.stream().filter(r -> r.startsWith("POST msg/send/")).count());
		assertEquals(1, box().between(me, bob).messages.size());
		assertEquals(1, ((ListView) thread.findViewById(R.id.message_list_view)).getAdapter().getCount());
	}

	@Test
	public void messageRequestToABlockingUserIsRefused() {
		Store.User me = user("alice");
		Store.User bob = user("bob");
		ProfileEndpoints.of(bob).blocked.add(me);
		MainContainerActivity main = home(me);

		main.sendMessageRequest(target(bob));

		waitUntil("the refusal", () -> "You can't send messages to this user.".equals(ShadowToast.getTextOfLatestToast()));
		// Every queued started activity is drained, so a conversation screen started at any point
		// would fail the test.
		for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
			assertNotEquals(new ComponentName(main, NdMessageView.class), started.getComponent());
		}
	}

	@Test
	public void ownPhotoIsDeletedFromTheThreadAndTheBackend() {
		Store.User me = user("alice");
		Store.User bob = user("bob");
		box().send(bob, me, "text", "Hi Alice");
		// Only the user's own photo, at row 1, gets a visible delete button. Its URL points at the
		// fake backend so the row can load.
		box().send(me, bob, "photo", "").url = backend.baseUrl() + "media/none";
		NdMessageView thread = openThread(me, bob, "Hi Alice");
		ListView list = thread.findViewById(R.id.message_list_view);
		waitUntil("the photo's delete button", () -> list.getChildCount() == 2 && list.getChildAt(1).findViewById(R.id.delete_button) != null
				&& list.getChildAt(1).findViewById(R.id.delete_button).getVisibility() == View.VISIBLE);

		list.getChildAt(1).findViewById(R.id.delete_button).performClick();
		waitUntil("the delete sheet", () -> thread.getSupportFragmentManager().findFragmentByTag("delete_photo") != null);
		((DialogFragment) thread.getSupportFragmentManager().findFragmentByTag("delete_photo")).getDialog().getWindow().getDecorView().findViewWithTag("delete_photo").performClick();

		waitUntil("the photo gone from the thread", () -> list.getAdapter().getCount() == 1);
		assertEquals(1, box().between(me, bob).messages.size());
		assertEquals("Hi Alice", box().between(me, bob).messages.get(0).body);
	}

	@Test
	public void supportRequestThreadSendsThroughTheSupportEndpoints() {
		Store.User me = user("alice");
		Store.User team = user("support");
		// Marking the pair as support routes the thread through the supportrequest endpoints, for
		// both read and send, instead of msg.
		box().between(team, me).support = true;
		box().send(team, me, "text", "How can we help?");

		NdMessageView thread = openThread(me, team, "How can we help?");
		((EditText) thread.findViewById(R.id.message_edit_text)).setText("My call dropped");
		thread.findViewById(R.id.message_send_button).performClick();

		waitUntil("the message in the backend", () -> box().between(me, team).messages.size() == 2);
		assertEquals("My call dropped", box().between(me, team).messages.get(1).body);
		assertEquals(me, box().between(me, team).messages.get(1).from);
		waitUntil("the message in the thread", () -> visibleTexts(thread).contains("My call dropped"));
		long id = box().between(me, team).id;
		assertTrue(backend.requests.contains("GET supportrequest/msg_read/" + id));
		assertTrue(backend.requests.contains("POST supportrequest/send/" + id));
	}
}
