/*
 * Tests direct calls from the online-users tab against the in-test backend. The cases are: a call
 * that bob's phone answers, the backend's refusals one after another, a failing health check, the
 * grid opening a profile or a story, and a callee who has blocked the caller. Each test signs
 * alice in with home(...), opens the online tab, finds user rows in its grid by name, and then
 * checks dialogs, started activities and what the backend recorded.
 */
package mobi.valremex.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import app.callwaiting.CallScreenFragment;
import app.callwaiting.CallWaitingFragment;
import backend.CallEndpoints;
import backend.ProfileEndpoints;
import backend.RandomCallEndpoints;
import backend.StoryEndpoints;
import backend.VideoChatEndpoints;
import backend.Store;
import mobi.valremex.R;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.nd.BehaviorWarningDialog;
import mobi.valremex.nd.NdOneButtonDialog;
import mobi.valremex.nd.NdUserStoryPagerActivity;
import mobi.valremex.nd.VerifyEmailDialog;
import mobi.valremex.profile.NdUserProfileActivity;
import mobi.valremex.videochat.activities.nd.NdVideoChatDirectCallActivity;
import mobi.valremex.videochat.fragments.nd.NdVideoChatCallHistoryPagerFragment;
import mobi.valremex.videochat.fragments.nd.NdVideoChatOnlineUsersFragment;

/** C-1, C-4: direct calls from the online-users grid, answered by the callee's phone or refused by the backend; a user's story from the grid. */
@RunWith(RobolectricTestRunner.class)
public class DirectCallTest extends CallHarness {

	@Test
	public void callFromOnlineUsersIsAnsweredAndBothSeeItInTheirHistory() throws Exception {
		Store.User alice = user("alice", 50);
		// Bob starts with no coins; only the caller's coins are checked.
		Store.User bob = user("bob", 0);
		// Bob's phone is started so he appears in alice's online grid. In these tests, a user with
		// neither a started phone nor a recent lastSeen is left out of the grid.
		Phone bobs = phone(bob).start();
		MainContainerActivity main = home(alice);
		ViewGroup grid = grid(online(main));
		row(grid, "bob").findViewById(R.id.btnCall).performClick();

		NdVideoChatDirectCallActivity call = open(NdVideoChatDirectCallActivity.class);
		// The waiting fragment must be resumed, not only attached, before the callee name is read.
		waitUntil("the waiting screen", () -> call.getSupportFragmentManager().findFragmentById(R.id.nd_fr_base) instanceof CallWaitingFragment
				&& call.getSupportFragmentManager().findFragmentById(R.id.nd_fr_base).isResumed());
		assertEquals("bob", ((TextView) call.findViewById(R.id.displayNameText)).getText().toString());
		// Bob's answer runs off the main thread while waitUntil drives the main looper. join()
		// then rethrows any failure from answer.
		CompletableFuture<Void> answered = async(bobs::answer);
		waitUntil("the answer", answered::isDone);
		answered.join();
		waitUntil("the call screen", () -> call.getSupportFragmentManager().findFragmentById(R.id.nd_fr_base) instanceof CallScreenFragment);
		CallEndpoints.Call recorded = CallEndpoints.calls(backend.store).get(0);
		assertEquals(alice, recorded.caller);
		// The call's state becomes "accepted" on the backend once bob's answer goes through.
		waitUntil("the call accepted", () -> recorded.state().equals("accepted"));
		// Uses await so frame time passes and the call screen's timers run. With 50 coins, alice
		// ends with 50 - PRICE after the first minute, and bob earns MINUTE_POINTS.
		await("the first minute paid", () -> RandomCallEndpoints.of(alice).coins == 50 - CallEndpoints.PRICE);
		assertEquals(RandomCallEndpoints.MINUTE_POINTS, RandomCallEndpoints.of(bob).points);

		call.findViewById(R.id.endCallButton).performClick();
		// ended stays 0 until the backend records the end of the call.
		waitUntil("the call ended", () -> recorded.ended != 0);
		waitUntil("the call screen closed", call::isFinishing);
		tab(main, R.id.historyFragment, NdVideoChatCallHistoryPagerFragment.class);
		// Matches on a prefix, because the duration text after "Call outgoing, 0:0" can vary from
		// run to run.
		waitUntil("bob in the history", () -> visibleTexts(main).stream().anyMatch(t -> t.startsWith("Call outgoing, 0:0")));
		assertTrue(visibleTexts(main).contains("bob, 0"));
	}

	@Test
	public void backendRefusalsShowTheirDialogsAndStartNoCall() throws Exception {
		Store.User alice = user("alice", 50);
		Store.User bob = user("bob", 0);
		Store.User carol = user("carol", 50);
		phone(bob).start();
		Phone carols = phone(carol).start();
		// An email is set so the verification dialog has an address to show.
		alice.email = "alice@example.com";
		// A pending behaviour warning makes the first tap show BehaviorWarningDialog. The wait
		// then checks that the backend cleared the warning.
		CallEndpoints.of(alice).behaviorWarning = Map.of("title", "Please be kind", "description", "Others reported your behaviour.", "buttonText", "I understand");
		MainContainerActivity main = home(alice);
		NdVideoChatOnlineUsersFragment online = online(main);
		ViewGroup grid = grid(online);
		FragmentManager dialogs = online.getParentFragmentManager();

		// The refusals are triggered in order, one tap each: behaviour warning, email
		// verification, callee busy, and too few coins.
		row(grid, "bob").findViewById(R.id.btnCall).performClick();
		waitForDialog(dialogs, BehaviorWarningDialog.class);
		waitUntil("the warning seen", () -> CallEndpoints.of(alice).behaviorWarning == null);

		row(grid, "bob").findViewById(R.id.btnCall).performClick();
		VerifyEmailDialog verify = waitForDialog(dialogs, VerifyEmailDialog.class);
		assertNotNull(withText(verify.requireView(), "alice@example.com"));
		verify.requireView().findViewById(R.id.resendButton).performClick();
		// Confirms alice's email, so the next tap gets past verification.
		openMailedLink(alice);

		// Carol's phone starts a call to bob, so alice's next tap gets the "not available" answer.
		carols.request("POST", "videochat/initiate_call", Map.of("callee_id", bob.id));
		row(grid, "bob").findViewById(R.id.btnCall).performClick();
		NdOneButtonDialog unavailable = waitForDialog(dialogs, NdOneButtonDialog.class);
		assertNotNull(withText(unavailable.requireView(), "bob is not available for a call right now."));

		// One coin short of PRICE, the cost the first test charges for a minute.
		RandomCallEndpoints.of(alice).coins = CallEndpoints.PRICE - 1;
		row(grid, "bob").findViewById(R.id.btnCall).performClick();
		// Five initiate_call requests by now: alice's four taps plus carol's one. No dialog is
		// awaited for the coin refusal, so the test waits on the request count instead.
		waitUntil("the coin answer", () -> backend.requests.stream().filter("POST videochat/initiate_call"::equals).count() == 5);
		// Only carol's call was recorded; none of the refusals created a call or charged alice.
		assertEquals(1, CallEndpoints.calls(backend.store).size());
		assertEquals(carol, CallEndpoints.calls(backend.store).get(0).caller);
		assertEquals(CallEndpoints.PRICE - 1, RandomCallEndpoints.of(alice).coins);
	}

	@Test
	public void failedHealthCheckShowsItsDialogAndSendsNoCall() throws Exception {
		// With the health checker silenced, tapping call shows the generic error dialog and no
		// initiate_call request is sent.
		VideoChatEndpoints.silenceHealthChecker(backend);
		Store.User alice = user("alice", 50);
		phone(user("bob", 0)).start();
		NdVideoChatOnlineUsersFragment online = online(home(alice));
		row(grid(online), "bob").findViewById(R.id.btnCall).performClick();

		NdOneButtonDialog failed = waitForDialog(online.getParentFragmentManager(), NdOneButtonDialog.class);
		assertNotNull(withText(failed.requireView(), online.getString(R.string.an_error_occurred)));
		assertFalse(backend.requests.contains("POST videochat/initiate_call"));
	}

	@Test
	public void onlineGridShowsWhoIsOnlineAndOpensTheirProfileOrStory() throws Exception {
		Store.User alice = user("alice", 50);
		Store.User bob = user("bob", 0);
		// Carol has no phone and no lastSeen, so she must not appear in the grid.
		user("carol", 0);
		Store.User dave = user("dave", 0);
		phone(bob).start();
		phone(dave).start();
		// Only dave has an approved story. In this test his row opens the story pager, while bob's
		// row opens a profile.
		StoryEndpoints.Story story = StoryEndpoints.addApproved(dave, "Morning run");
		NdVideoChatOnlineUsersFragment online = online(home(alice));
		ViewGroup grid = grid(online);

		assertNull(row(grid, "carol"));
		// Alice is not made a host here, so the fans button stays gone.
		assertEquals(View.GONE, online.fansButton.getVisibility());
		assertNotNull(withText(row(grid, "bob"), "Online"));
		row(grid, "bob").performClick();
		Intent profile = waitForStart(NdUserProfileActivity.class);
		assertEquals(bob.id, profile.getStringExtra("userId"));

		row(grid, "dave").performClick();
		NdUserStoryPagerActivity pager = open(NdUserStoryPagerActivity.class);
		assertEquals(story.id, pager.getIntent().getStringExtra("storyId"));
		// The backend records alice as a watcher once the pager shows the story.
		waitUntil("the story watched", () -> story.watchers.contains(alice.id));
		assertTrue(visibleTexts(pager).contains("Morning run"));
		assertEquals(View.VISIBLE, pager.findViewById(R.id.pageVideoCallButton).getVisibility());
		assertEquals(View.VISIBLE, pager.findViewById(R.id.pageHeaderAvatarView).getVisibility());
	}

	@Test
	public void userWhoBlockedTheCallerCantBeCalledAndLeavesTheOnlineGrid() {
		Store.User alice = user("alice", 50);
		Store.User bob = user("bob", 0);
		// A lastSeen of the current time lists bob and carol as online without starting their
		// phones.
		bob.lastSeen = System.currentTimeMillis();
		user("carol", 0).lastSeen = System.currentTimeMillis();
		MainContainerActivity main = home(alice);
		NdVideoChatOnlineUsersFragment online = online(main);
		ViewGroup grid = grid(online);
		// The block is added after the grid has loaded, so bob stays listed until the refresh.
		ProfileEndpoints.of(bob).blocked.add(alice);

		row(grid, "bob").findViewById(R.id.btnCall).performClick();
		NdOneButtonDialog unavailable = waitForDialog(online.getParentFragmentManager(), NdOneButtonDialog.class);
		assertNotNull(withText(unavailable.requireView(), "bob is not available for a call right now."));
		assertTrue(CallEndpoints.calls(backend.store).isEmpty());
		// The toolbar refresh reloads the grid from the backend. Bob must then be gone while carol
		// remains.
		main.getToolbar().findViewById(R.id.imgRefresh).performClick();
		waitUntil("bob left out of the grid", () -> row(grid, "bob") == null && row(grid, "carol") != null);
	}

	private static NdVideoChatOnlineUsersFragment online(MainContainerActivity main) {
		return tab(main, R.id.onlineFragment, NdVideoChatOnlineUsersFragment.class);
	}

	private static ViewGroup grid(NdVideoChatOnlineUsersFragment online) {
		ViewGroup grid = online.requireView().findViewById(R.id.recycler_card_list);
		// Waits for at least one row, so callers can look rows up right away.
		waitUntil("the online users", () -> grid.getChildCount() > 0);
		return grid;
	}
}
