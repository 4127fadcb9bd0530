/*
 * Tests the inbox tab of the home screen against conversations seeded in the backend store. loaded
 * waits until a pager page has finished loading and shows the given row titles. select enters edit
 * mode and ticks a row, ticked reads a row's check mark and row finds an attached row by its
 * title. Deletions are checked through deletedBy and marking read through readBy.
 */
package mobi.valremex.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import mobi.valremex.R;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.nd.ConfirmDialog;
import mobi.valremex.nd.NdMessageBoxFragmentCore;
import mobi.valremex.nd.NdMessageBoxPagerFragment;

/** E-1: the inbox tab lists, selects, deletes and marks read what the backend holds. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest extends MessagesHarness {

	@Test
	public void listsConversationsAndDeletesTheSelectedOne() {
		Store.User me = user("alice");
		Store.User bob = user("bob");
		Store.User carol = user("carol");
		bob.lastSeen = System.currentTimeMillis();
		box().send(bob, me, "text", "Hi Alice");
		box().send(carol, me, "text", "Hello there");
		MainContainerActivity main = home(me);
		NdMessageBoxPagerFragment inbox = messagesTab(main);
		RecyclerView list = loaded(inbox.pagerAdapter.fragmentAt(0), "bob, 25", "carol, 25");
		assertTrue(visibleTexts(main).contains("Hi Alice"));
		// bob's lastSeen is set to now, so only his row shows the online status dot.
		assertEquals(View.VISIBLE, row(list, "bob, 25").findViewById(R.id.thumbnail_status).getVisibility());
		assertEquals(View.INVISIBLE, row(list, "carol, 25").findViewById(R.id.thumbnail_status).getVisibility());

		select(inbox, list, "bob, 25");
		// With bob's row ticked, report_button removes the conversation for alice alone: it lands
		// in deletedBy for bob's pair and not for carol's.
		main.findViewById(R.id.report_button).performClick();

		waitUntil("bob's row gone", () -> row(list, "bob, 25") == null && row(list, "carol, 25") != null);
		assertTrue(box().between(me, bob).deletedBy.contains(me));
		assertFalse(box().between(me, carol).deletedBy.contains(me));
	}

	@Test
	public void selectAllDeletesAllButTheUntickedAfterConfirming() {
		Store.User me = user("alice");
		Store.User bob = user("bob");
		Store.User carol = user("carol");
		box().send(bob, me, "text", "Hi Alice");
		box().send(carol, me, "text", "Hello there");
		MainContainerActivity main = home(me);
		NdMessageBoxPagerFragment inbox = messagesTab(main);
		RecyclerView list = loaded(inbox.pagerAdapter.fragmentAt(0), "bob, 25", "carol, 25");

		// Select all ticks both rows and switches the label to unselect_all. Tapping carol's row
		// then unticks only her.
		inbox.editButton.performClick();
		inbox.selectAllText.performClick();
		waitUntil("all ticked", () -> ticked(list, "bob, 25") && ticked(list, "carol, 25"));
		assertEquals(main.getString(R.string.unselect_all), inbox.selectAllText.getText().toString());
		row(list, "carol, 25").performClick();
		main.findViewById(R.id.report_button).performClick();
		waitUntil("the confirmation", () -> main.getSupportFragmentManager().findFragmentByTag("ConfirmDialog") != null);
		AlertDialog confirm = (AlertDialog) ((ConfirmDialog) main.getSupportFragmentManager().findFragmentByTag("ConfirmDialog")).getDialog();
		// Deleting everything but the unticked row asks for confirmation; the dialog's negative
		// button is the one that goes ahead.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		waitUntil("bob's row gone", () -> row(list, "bob, 25") == null && row(list, "carol, 25") != null);
		assertTrue(box().between(me, bob).deletedBy.contains(me));
		assertFalse(box().between(me, carol).deletedBy.contains(me));
	}

	@Test
	public void marksTheSelectedConversationRead() {
		Store.User me = user("alice");
		Store.User bob = user("bob");
		Store.User carol = user("carol");
		box().send(bob, me, "text", "Hi Alice");
		box().send(carol, me, "text", "Hello there");
		MainContainerActivity main = home(me);
		NdMessageBoxPagerFragment inbox = messagesTab(main);
		// Page 2 is the unread tab; its fragment only exists once the pager has moved to it.
		inbox.viewPager.setCurrentItem(2);
		waitUntil("the unread tab", () -> inbox.pagerAdapter.fragmentAt(2) != null);
		RecyclerView unread = loaded(inbox.pagerAdapter.fragmentAt(2), "bob, 25", "carol, 25");

		select(inbox, unread, "bob, 25");
		// On the unread tab, delete_button marks bob's conversation read, which removes it from
		// this list.
		main.findViewById(R.id.delete_button).performClick();

		waitUntil("bob's row gone from unread", () -> row(unread, "bob, 25") == null && row(unread, "carol, 25") != null);
		assertTrue(box().between(me, bob).readBy.contains(me));
		assertFalse(box().between(me, carol).readBy.contains(me));
	}

	static RecyclerView loaded(NdMessageBoxFragmentCore page, String... titles) {
		waitUntil("rows " + String.join(", ", titles), () -> {
			// A page counts as loaded only when it exists, has its list and its warehouse is not
			// in progress, and every title is present. Otherwise rows from an unfinished load
			// could be missed.
			if (page == null || page.recyclerView == null || page.getWarehouse().isInProgress()) {
				return false;
			}
			for (String title : titles) {
				if (row(page.recyclerView, title) == null) {
					return false;
				}
			}
			return true;
		});
		return page.recyclerView;
	}

	static void select(NdMessageBoxPagerFragment inbox, RecyclerView list, String title) {
		inbox.editButton.performClick();
		// Edit mode has to show the row's check box before a tap ticks it instead of opening the
		// thread.
		waitUntil("check boxes", () -> row(list, title).findViewById(R.id.select_check).getVisibility() == View.VISIBLE);
		row(list, title).performClick();
		assertTrue(ticked(list, title));
	}

	static boolean ticked(RecyclerView list, String title) {
		View check = row(list, title).findViewById(R.id.select_check);
		// A row counts as ticked only when its check view is both visible and selected.
		return check.getVisibility() == View.VISIBLE && check.isSelected();
	}

	/**
	 * Only attached children are scanned, so a row scrolled out of the RecyclerView returns null
	 * just like a missing one.
	 */
	static View row(RecyclerView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(R.id.thread_title);
			if (text != null && text.getText().toString().equals(title)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
