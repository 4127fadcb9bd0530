/*
 * Tests the own profile tab, the follower and friend lists, another user's profile and the
 * blocked-users screen in settings. Most tests start from followers(), which builds alice with two
 * followers and opens her follower list, then open carol's profile from that list. Actions go
 * through taps and bottom sheets, and each test waits until the backend's follow, block and report
 * sets change. The fields hold the users the setup made, so tests can check the backend for them
 * afterwards.
 */
package mobi.valremex.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import app.core.UserReportManager;
import backend.ProfileEndpoints;
import backend.Store;
import mobi.valremex.R;
import mobi.valremex.activities.nd.NdFollowActivity;
import mobi.valremex.blockedusers.BlockedUsersActivity;
import mobi.valremex.nd.NdOneButtonBottomSheetDialog;
import mobi.valremex.nd.NdUserReportBottomSheet;
import mobi.valremex.preferences.activity.NdActivityMainPreferences;
import mobi.valremex.user.NdPhotoView;

/** F-1, F-2, F-3, F-6, F-7: own profile tab, follow lists, another user's profile with follow, unfollow and reports, blocked users. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest extends ProfileHarness {
	private Store.User alice, bob, carol;

	/**
	 * bob and carol follow alice and alice follows bob, so her tab shows 2 followers and 1
	 * following.
	 */
	private NdMyProfileFragment aliceWithFollowers() {
		alice = backend.store.createUser("alice", "secret1");
		bob = backend.store.createUser("bob", "secret1");
		carol = backend.store.createUser("carol", "secret1");
		ProfileEndpoints.of(bob).following.add(alice);
		ProfileEndpoints.of(carol).following.add(alice);
		ProfileEndpoints.of(alice).following.add(bob);
		return profileTab(alice);
	}

	/**
	 * Opens alice's follower list and waits for carol's row; the pattern is a regex because the
	 * row text is the name, a comma and a number.
	 */
	private NdFollowActivity followers() {
		aliceWithFollowers().requireView().findViewById(R.id.followers_section).performClick();
		NdFollowActivity list = open(NdFollowActivity.class);
		text(list, "carol, \\d+");
		return list;
	}

	@Test
	public void ownProfileTabShowsTheCounters() {
		View tab = aliceWithFollowers().requireView();
		assertEquals("alice", texts(tab).get(0));
		assertEquals(List.of("2", "Followers"), texts(tab.findViewById(R.id.followers_section)));
		assertEquals(List.of("1", "Following"), texts(tab.findViewById(R.id.following_section)));
	}

	@Test
	public void followListsShowWhatTheBackendHolds() {
		NdFollowActivity followers = followers();
		assertEquals("Followers", ((android.widget.TextView) followers.findViewById(R.id.toolbarTitle)).getText().toString());
		text(followers, "bob, \\d+");

		// Follows carol from her row in the list; a tap dispatches real touch events instead of
		// performClick.
		tap(row(text(followers, "carol, \\d+")).findViewById(R.id.tv_follow));
		waitUntil("the follow", () -> ProfileEndpoints.of(alice).following.equals(Set.of(bob, carol)));
		// The same row now offers Unfollow.
		assertTrue(row(text(followers, "carol, \\d+")).findViewById(R.id.tv_unfollow).isShown());

		// The friends button opens a second list; after the follow, alice and bob follow each
		// other, and so do alice and carol, so both appear.
		followers.findViewById(R.id.friendsButton).performClick();
		NdFollowActivity friends = open(NdFollowActivity.class);
		text(friends, "bob, \\d+");
		text(friends, "carol, \\d+");
	}

	@Test
	public void anotherUsersProfileFollowsAndUnfollowsAndCanCallThemWhileOnline() {
		NdFollowActivity followers = followers();
		// Set before carol's profile opens so she counts as online; the call button and the online
		// dot depend on it.
		carol.lastSeen = System.currentTimeMillis();
		row(text(followers, "carol, \\d+")).performClick();
		NdUserProfileActivity profile = open(NdUserProfileActivity.class);
		View follow = text(profile, "Follow");
		assertEquals(View.VISIBLE, profile.findViewById(R.id.user_profile_call_buton).getVisibility());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.iv_online_indicator).getVisibility());
		// carol starts with no followers; alice's follow below raises the shown count to 1.
		assertEquals(List.of("0", "Followers"), texts(profile.findViewById(R.id.followers_section)));

		tap(follow);
		waitUntil("the follow", () -> ProfileEndpoints.of(alice).following.contains(carol));
		assertEquals(List.of("1", "Followers"), texts(profile.findViewById(R.id.followers_section)));
		tap(text(profile, "Unfollow"));
		waitUntil("the unfollow", () -> !ProfileEndpoints.of(alice).following.contains(carol));
		text(profile, "Follow");
	}

	@Test
	public void followRefusedByTheServerIsUndone() {
		NdFollowActivity followers = followers();
		// carol blocking alice makes the backend refuse alice's follow.
		ProfileEndpoints.of(carol).blocked.add(alice);
		row(text(followers, "carol, \\d+")).performClick();
		NdUserProfileActivity profile = open(NdUserProfileActivity.class);
		tap(text(profile, "Follow"));
		// lastSeen is not set in this test, so carol shows as offline.
		assertEquals(View.GONE, profile.findViewById(R.id.iv_online_indicator).getVisibility());
		toast("You can't follow this user.");
		// The button returns to Follow after the refusal, and the backend's set stays unchanged.
		text(profile, "Follow");
		assertFalse(ProfileEndpoints.of(alice).following.contains(carol));
	}

	@Test
	public void blockFromAnotherUsersProfileEndsTheirFollow() {
		row(text(followers(), "carol, \\d+")).performClick();
		NdUserProfileActivity profile = open(NdUserProfileActivity.class);
		text(profile, "Follow");
		profile.findViewById(R.id.btn_more).performClick();
		// Options in the more sheet are found by their view tag.
		sheet(profile, NdUserProfileMoreBottomSheet.class).getDialog().getWindow().getDecorView().findViewWithTag("block_user").performClick();

		waitUntil("the block", () -> ProfileEndpoints.of(alice).blocked.contains(carol));
		// Blocking also removes carol from alice's followers.
		assertFalse(ProfileEndpoints.of(carol).following.contains(alice));
		NdOneButtonBottomSheetDialog done = sheet(profile, NdOneButtonBottomSheetDialog.class);
		assertTrue(texts(done.getDialog().getWindow().getDecorView()).contains("carol is blocked."));
	}

	@Test
	public void reportAnotherUsersProfileAndPhotoWithReasonsLoadedOnAFreshStart() {
		// Clearing the static manager makes the report sheet load its reasons afresh, as after an
		// app start.
		UserReportManager.instance = null;
		NdFollowActivity followers = followers();
		// carol gets one photo, so her avatar opens the viewer at "1/1".
		ProfileEndpoints.addPhoto(backend, carol, new byte[] {1}, false);
		row(text(followers, "carol, \\d+")).performClick();
		NdUserProfileActivity profile = open(NdUserProfileActivity.class);
		text(profile, "Follow");
		profile.findViewById(R.id.btn_more).performClick();
		sheet(profile, NdUserProfileMoreBottomSheet.class).getDialog().getWindow().getDecorView().findViewWithTag("report_abuse").performClick();
		chooseReason(profile, 0);
		// Reports are stored as "userId:reason"; the first reason in the list is nudity.
		waitUntil("the profile report", () -> ProfileEndpoints.of(alice).reports.equals(List.of(carol.id + ":nudity")));

		// Cleared again so the photo's report sheet also loads its reasons afresh.
		UserReportManager.instance = null;
		profile.findViewById(R.id.user_avatar).performClick();
		NdPhotoView viewer = open(NdPhotoView.class);
		tap(text(viewer, "1/1").getRootView().findViewById(R.id.user_photos_more_option_report));
		chooseReason(viewer, 2);
		// The third reason, index 2, is recorded as underage, after the profile report.
		waitUntil("the photo report", () -> ProfileEndpoints.of(alice).reports.equals(List.of(carol.id + ":nudity", carol.id + ":underage")));
	}

	/**
	 * Waits until the sheet lists all four reasons, then clicks the one at the index.
	 */
	private static void chooseReason(FragmentActivity screen, int index) {
		NdUserReportBottomSheet report = sheet(screen, NdUserReportBottomSheet.class);
		waitUntil("the reasons", () -> report.recyclerView.getChildCount() == 4);
		report.recyclerView.getChildAt(index).performClick();
	}

	@Test
	public void unblockABlockedUserFromSettings() {
		alice = backend.store.createUser("alice", "secret1");
		bob = backend.store.createUser("bob", "secret1");
		// alice starts with bob blocked, so the blocked list has one row.
		ProfileEndpoints.of(alice).blocked.add(bob);
		home(alice);
		NdActivityMainPreferences settings = Robolectric.buildActivity(NdActivityMainPreferences.class).setup().get();
		// Pattern.quote is needed because text() matches its argument as a regex against the whole
		// text.
		row(text(settings, Pattern.quote(settings.getString(R.string.str_blocked_blocked_users)))).performClick();
		BlockedUsersActivity blocked = open(BlockedUsersActivity.class);

		// bob's row is unblocked by clicking its timeView.
		row(text(blocked, "bob")).findViewById(R.id.timeView).performClick();
		waitUntil("the unblock", () -> ProfileEndpoints.of(alice).blocked.isEmpty());
		NdOneButtonBottomSheetDialog done = sheet(blocked, NdOneButtonBottomSheetDialog.class);
		assertTrue(texts(done.getDialog().getWindow().getDecorView()).contains("bob is unblocked."));
		// With the list empty, the screen shows its no-blocked-users text.
		text(blocked, Pattern.quote(blocked.getString(R.string.nd_you_dont_have_any_blocked_users)));
	}
}
