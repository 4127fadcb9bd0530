/*
 * Gives alice two calls before her app starts: one that bob cancels while ringing her, and one
 * that carol rejects from alice's phone. Then it opens her history tab and checks the all, missed
 * and third pages of the pager. On the all page, bob's row shows "Call missed" and carol's shows
 * "Call declined". The missed page lists only bob, and the third page shows its empty layout.
 * Last, the video-call button on bob's row must make the backend record a new call from alice to
 * bob.
 */
package mobi.valremex.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Supplier;

import backend.CallEndpoints;
import backend.Store;
import livestream.notifications.CallHistoryPagerAdapter;
import mobi.valremex.R;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.videochat.activities.nd.NdVideoChatDirectCallActivity;
import mobi.valremex.videochat.fragments.nd.NdVideoChatCallHistoryFragmentCore;
import mobi.valremex.videochat.fragments.nd.NdVideoChatCallHistoryPagerFragment;

/** C-3: the call history tabs list the backend's calls by kind; a row's call button calls back. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest extends CallHarness {

	@Test
	public void tabsListCallsByKindAndTheCallButtonCallsBack() throws Exception {
		Store.User alice = user("alice", 50);
		Store.User bob = user("bob", 50);
		Store.User carol = user("carol", 0);
		Phone alices = phone(alice).start();
		Phone bobs = phone(bob).start();
		Phone carols = phone(carol).start();
		bobs.ring(alice);
		bobs.event("cancel_direct_call");
		alices.ring(carol);
		// Carol's phone takes the channel code of the call alice's phone placed, so the
		// reject_direct_call event it sends belongs to that call.
		carols.rtmChannelCode = alices.rtmChannelCode;
		carols.event("reject_direct_call");
		// Alice's phone is released before her app signs in as alice.
		alices.release();

		MainContainerActivity main = home(alice);
		NdVideoChatCallHistoryPagerFragment history = tab(main, R.id.historyFragment, NdVideoChatCallHistoryPagerFragment.class);
		CallHistoryPagerAdapter pages = (CallHistoryPagerAdapter) ((ViewPager) history.requireView().findViewById(R.id.viewPager)).getAdapter();
		ViewGroup all = page(() -> pages.allCallsFragment).findViewById(R.id.recycler_card_list);
		// The list fills after the page appears, so the test waits until both rows are present
		// before checking their status texts.
		waitUntil("both calls", () -> row(all, "bob, 0") != null && row(all, "carol, 0") != null);
		assertNotNull(withText(row(all, "bob, 0"), "Call missed"));
		assertNotNull(withText(row(all, "carol, 0"), "Call declined"));

		((TabLayout) history.requireView().findViewById(R.id.tabs)).getTabAt(1).select();
		ViewGroup missed = page(() -> pages.missedCallsFragment).findViewById(R.id.recycler_card_list);
		waitUntil("the missed call", () -> row(missed, "bob, 0") != null);
		assertNull(row(missed, "carol, 0"));
		((TabLayout) history.requireView().findViewById(R.id.tabs)).getTabAt(2).select();
		View matches = page(() -> pages.outgoingCallsFragment);
		// This page has no rows for alice, so the wait is for its empty layout to become visible.
		waitUntil("no matches", () -> matches.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);

		((TabLayout) history.requireView().findViewById(R.id.tabs)).getTabAt(0).select();
		// The page is looked up again after returning to tab 0 rather than reusing the earlier
		// list view.
		ViewGroup again = page(() -> pages.allCallsFragment).findViewById(R.id.recycler_card_list);
		waitUntil("the calls again", () -> row(again, "bob, 0") != null);
		row(again, "bob, 0").findViewById(R.id.fab_video_call).performClick();
		waitForStart(NdVideoChatDirectCallActivity.class);
		// Index 2 because calls 0 and 1 were recorded during setup, so this third call is the one
		// started from the history row.
		CallEndpoints.Call back = CallEndpoints.calls(backend.store).get(2);
		assertEquals(alice, back.caller);
		assertEquals(bob, back.callee);
	}

	private static View page(Supplier<NdVideoChatCallHistoryFragmentCore> page) {
		// The pager adapter fills its page fields lazily, so the supplier is read again each round
		// until the field is set and the fragment has a view.
		waitUntil("the page", () -> page.get() != null && page.get().getView() != null);
		return page.get().requireView();
	}
}
