/*
 * Has bob call host alice twice and carol once, each call answered and paid, then opens alice's
 * fans screen from the online tab. Bob ranks first with "20 coins" and "2 videos", and carol
 * second with "10 coins". Carol is made offline. The action button on bob's row starts a new call
 * from alice to bob. The one on carol's row opens a message thread with her and sends a compose
 * request for her id.
 */
package mobi.valremex.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;

import backend.CallEndpoints;
import backend.RandomCallEndpoints;
import backend.Store;
import mobi.valremex.R;
import mobi.valremex.activities.nd.FansActivity;
import mobi.valremex.messages.NdMessageView;
import mobi.valremex.videochat.activities.nd.NdVideoChatDirectCallActivity;
import mobi.valremex.videochat.fragments.nd.NdVideoChatOnlineUsersFragment;

/** C-5: a host's fans screen lists the callers whose calls the backend holds; an online fan can be called, an offline one messaged. */
@RunWith(RobolectricTestRunner.class)
public class FansTest extends CallHarness {

	@Test
	public void fansScreenListsTheHostsCallersCallsAnOnlineOneAndMessagesAnOfflineOne() throws Exception {
		Store.User alice = user("alice", 50);
		// The host flag is what makes the fans button visible on the online tab.
		RandomCallEndpoints.of(alice).host = true;
		Store.User bob = user("bob", 50);
		Store.User carol = user("carol", 50);
		Phone alices = phone(alice).start();
		Phone bobs = phone(bob).start();
		Phone carols = phone(carol).start();
		answered(bobs, alices, alice);
		answered(carols, alices, alice);
		// Bob's second answered call is what gives his row "20 coins" and "2 videos", against
		// carol's single call.
		answered(bobs, alices, alice);
		// Alice's phone is released before her app signs in as alice.
		alices.release();
		// Bob's phone stays started, so only carol is offline when the fans screen loads.
		carol.lastSeen = 0;

		NdVideoChatOnlineUsersFragment online = tab(home(alice), R.id.onlineFragment, NdVideoChatOnlineUsersFragment.class);
		waitUntil("the fans button", () -> online.fansButton.getVisibility() == View.VISIBLE);
		online.fansButton.performClick();
		FansActivity fans = open(FansActivity.class);
		// The pager's first fragment is created lazily, so the wait covers both the field and its
		// view.
		waitUntil("the first page", () -> fans.pagerAdapter.firstFragment != null && fans.pagerAdapter.firstFragment.getView() != null);
		ViewGroup list = fans.pagerAdapter.firstFragment.requireView().findViewById(R.id.recycler_card_list);
		waitUntil("both fans", () -> row(list, "bob, 20 coins") != null && row(list, "carol, 10 coins") != null);
		assertNotNull(withText(row(list, "bob, 20 coins"), "1."));
		assertNotNull(withText(row(list, "bob, 20 coins"), "2 videos"));
		assertNotNull(withText(row(list, "carol, 10 coins"), "2."));
		assertEquals(View.GONE, row(list, "carol, 10 coins").findViewById(R.id.imgBadgeLock).getVisibility());

		row(list, "bob, 20 coins").findViewById(R.id.btnAction).performClick();
		waitForStart(NdVideoChatDirectCallActivity.class);
		// Index 3 because setup recorded three calls, numbered 0 to 2.
		CallEndpoints.Call call = CallEndpoints.calls(backend.store).get(3);
		assertEquals(alice, call.caller);
		assertEquals(bob, call.callee);

		row(list, "carol, 10 coins").findViewById(R.id.btnAction).performClick();
		NdMessageView thread = open(NdMessageView.class);
		assertEquals("carol", thread.getIntent().getStringExtra("receiverName"));
		// Opening the thread sends a compose request for carol's id to the backend.
		assertTrue(backend.requests.contains("GET msg/compose/" + carol.id));
		waitUntil("the empty conversation", () -> visibleTexts(thread).contains("Say hello to carol"));
	}

	/** The caller's phone calls the host, the host's phone answers, the caller hangs up. */
	private static void answered(Phone caller, Phone host, Store.User hostUser) throws Exception {
		// The caller's steps run off the test thread. They call, acknowledge the accept, pay and
		// hang up, so the host's answer on the test thread can unblock them.
		CompletableFuture<Void> calling = async(() -> {
			caller.call(hostUser);
			caller.ackAccept();
			caller.pay();
			caller.event("video_chat_hangup_clicked");
		});
		// A channel code means the call has been placed, and a not-yet-done future means the
		// caller is still waiting for the answer.
		waitUntil("the call ringing", () -> caller.rtmChannelCode != null && !calling.isDone());
		host.answer();
		// get() rethrows any failure in the caller's steps, wrapped in an ExecutionException.
		calling.get();
		// Clearing the code makes the next answered(...) wait for the new call's code rather than
		// pass at once on the old one.
		caller.rtmChannelCode = null;
	}
}
