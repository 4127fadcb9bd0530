/*
 * Tests the conversation's more sheet on Robolectric: blocking and unblocking the other user,
 * reporting them, refusing a send to a user who has blocked the writer, and opening the gift
 * history. Each test seeds messages into the backend store, opens the thread with openThread and
 * picks a sheet option through moreOption. moreOption uses waitForSheet to find a showing
 * DialogFragment of a given class.
 */
package mobi.valremex.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.core.UserReportManager;
import backend.RandomCallEndpoints;
import backend.ProfileEndpoints;
import backend.Store;
import mobi.valremex.R;
import mobi.valremex.nd.NdGiftHistoryActivity;
import mobi.valremex.nd.NdOneButtonBottomSheetDialog;
import mobi.valremex.nd.NdUserReportBottomSheet;

/** E-6, K-1: the conversation's more sheet blocks, unblocks and reports the other user and opens the gift history. */
@RunWith(RobolectricTestRunner.class)
public class BlockAndGiftsTest extends MessagesHarness {

	@Test
	public void blockThenUnblock() {
		Store.User me = user("alice");
		Store.User bob = user("bob");
		box().send(bob, me, "text", "Hi Alice");
		NdMessageView thread = openThread(me, bob, "Hi Alice");

		// The block takes effect when the option is tapped, before the confirmation sheet's button
		// is pressed; that button only closes the conversation.
		moreOption(thread, "block_user").performClick();
		NdOneButtonBottomSheetDialog blocked = waitForSheet(thread, NdOneButtonBottomSheetDialog.class);
		assertTrue(ProfileEndpoints.of(me).blocked.contains(bob));
		blocked.getDialog().findViewById(R.id.nd_dialog_two_buttons_bottom_positive).performClick();
		waitUntil("the conversation closed", thread::isFinishing);

		// Reopening the thread with bob blocked offers unblock_user in place of block_user.
		// Unblocking leaves the conversation open.
		NdMessageView again = openThread(me, bob, "Hi Alice");
		moreOption(again, "unblock_user").performClick();
		waitUntil("bob unblocked", () -> !ProfileEndpoints.of(me).blocked.contains(bob));
		assertFalse(again.isFinishing());
	}

	@Test
	public void reportWithAReasonLoadedOnAFreshStart() {
		// Clearing the report manager's singleton makes the sheet load the reasons as on a fresh
		// start. The list must reach 4 rows before the second one, which maps to insult, is
		// tapped.
		UserReportManager.instance = null;
		Store.User me = user("alice");
		Store.User bob = user("bob");
		box().send(bob, me, "text", "Hi Alice");
		NdMessageView thread = openThread(me, bob, "Hi Alice");

		moreOption(thread, "report_abuse").performClick();
		NdUserReportBottomSheet report = waitForSheet(thread, NdUserReportBottomSheet.class);
		waitUntil("the reasons", () -> report.recyclerView.getChildCount() == 4);
		report.recyclerView.getChildAt(1).performClick();
		waitUntil("the report", () -> ProfileEndpoints.of(me).reports.equals(List.of(bob.id + ":insult")));
	}

	@Test
	public void blockedUsersCantBeWritten() {
		Store.User me = user("alice");
		Store.User bob = user("bob");
		box().send(bob, me, "text", "Hi Alice");
		NdMessageView thread = openThread(me, bob, "Hi Alice");
		// The block is added after the thread is open, so the refusal has to come from the send
		// itself, and the store keeps only bob's opening message.
		ProfileEndpoints.of(bob).blocked.add(me);

		((EditText) thread.findViewById(R.id.message_edit_text)).setText("Are you there?");
		thread.findViewById(R.id.message_send_button).performClick();

		waitUntil("the refusal", () -> "You can't send messages to this user.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, box().between(me, bob).messages.size());
	}

	@Test
	public void giftHistoryListsTheGiftsReceived() {
		Store.User me = user("alice");
		Store.User bob = user("bob");
		me.giftsEnabled = true;
		RandomCallEndpoints.of(bob).host = true;
		box().send(bob, me, "text", "Hi Alice");
		// alice receives two roses and a teddy bear and sends one bear back. The count is 3, from
		// gifts received only, and the list has 2 rows, one per gift kind.
		box().gift(bob, me, backend.baseUrl() + "gifts/rose.png", "Rose");
		box().gift(bob, me, backend.baseUrl() + "gifts/rose.png", "Rose");
		box().gift(bob, me, backend.baseUrl() + "gifts/bear.png", "Teddy bear");
		box().gift(me, bob, backend.baseUrl() + "gifts/bear.png", "Teddy bear");
		NdMessageView thread = openThread(me, bob, "Hi Alice");

		moreOption(thread, "gift_history").performClick();
		NdGiftHistoryActivity history = open(NdGiftHistoryActivity.class);

		waitUntil("the gifts", () -> visibleTexts(history).contains("Teddy bear"));
		assertTrue(visibleTexts(history).contains("Rose"));
		assertEquals("3", ((android.widget.TextView) history.findViewById(R.id.title_count)).getText().toString());
		assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) history.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
	}

	/**
	 * Waits for the more button to be shown, opens the sheet and returns the option view whose tag
	 * equals the given string. Fails the test if no child carries that tag.
	 */
	static View moreOption(NdMessageView thread, String tag) {
		waitUntil("the more button", () -> thread.findViewById(R.id.more_options_button) != null && thread.findViewById(R.id.more_options_button).isShown());
		thread.findViewById(R.id.more_options_button).performClick();
		NdMessageViewMoreBottomSheet sheet = waitForSheet(thread, NdMessageViewMoreBottomSheet.class);
		ViewGroup options = sheet.getDialog().findViewById(R.id.options_container);
		for (int i = 0; i < options.getChildCount(); i++) {
			if (tag.equals(options.getChildAt(i).getTag())) {
				return options.getChildAt(i);
			}
		}
		throw new AssertionError("no option " + tag);
	}

	/**
	 * A one-slot array holds the match because the lambda cannot assign a local. peek runs on each
	 * matching fragment since the filter leaves the stream's size unknown to count. With several
	 * matches, the last one seen is returned.
	 */
	static <T extends DialogFragment> T waitForSheet(NdMessageView thread, Class<T> type) {
		Object[] found = new Object[1];
		waitUntil(type.getSimpleName(), () -> thread.getSupportFragmentManager().getFragments().stream()
				.filter(f -> type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
				.peek(f -> found[0] = f).count() > 0);
		return type.cast(found[0]);
	}
}
