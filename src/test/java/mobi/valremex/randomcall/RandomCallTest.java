/*
 * Drives random calls where alice uses the app and bob is a scripted Phone that has already
 * searched and waits as a host. search() sets up both users and opens alice's search screen.
 * call() then has the phone answer and verify alice's signed invitation, tap accept in the app,
 * and join the video channel. The tests cover the first paid minute, chat with translation and a
 * report, a refused payment, hanging up with feedback, and the card shown when alice cannot pay a
 * minute. Results are checked in the backend's per-user state and in the screens the activity
 * shows.
 */
package mobi.valremex.randomcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import app.callwaiting.CallScreenFragment;
import app.callwaiting.ConnectingFakeMatchFragment;
import app.callwaiting.RandomCallSearchFragment;
import backend.RandomCallEndpoints;
import backend.Store;
import callwaiting.RandomCallMatchFragment;
import mobi.valremex.R;
import mobi.valremex.nd.NdOneButtonDialog;
import mobi.valremex.videochat.activities.nd.NdVideoChatRandomCallActivity;
import mobi.valremex.videochat.dialogs.nd.NdVideoChatCallFeedbackDialog;
import mobi.valremex.videochat.dialogs.nd.NdVideoChatReportBottomSheetDialog;

/** B-2 and B-3: from the video_chat tab, a random call with another user's phone, and what happens in it. */
@RunWith(RobolectricTestRunner.class)
public class RandomCallTest extends RandomCallHarness {
	private Store.User alice;
	private Store.User bob;
	private Phone phone;
	private NdVideoChatRandomCallActivity activity;

	@Test
	public void searchMatchesTheWaitingUserAndStartsTheCall() throws Exception {
		call(30);

		assertTrue(visibleTexts(activity).contains("Bob Stone"));
		// Alice starts with 30 coins, so 20 means the first 10-coin minute was charged.
		await("the first minute paid", () -> state(alice).coins == 20);
		// verified checks the message's HMAC against bob's signalling token before its data is
		// searched for the 5 earned points.
		assertTrue(phone.verified(phone.next("server_message")).contains("\"earned_points\":5"));
		assertEquals(5, state(bob).points);
	}

	@Test
	public void chatGoesBothWaysWithTranslationAndTheReportEndsTheCall() throws Exception {
		CallScreenFragment screen = call(30);

		EditText message = screen.getView().findViewById(R.id.etChatMessage);
		message.setText("Hello friend");
		screen.getView().findViewById(R.id.send_btn_text).performClick();
		// Bob's phone gets the original line first and then its translation, because his language
		// was set to es.
		assertEquals("Hello friend", new JSONObject(phone.next("message").getString("body")).getString("body"));
		assertEquals("Hola amigo", new JSONObject(phone.next("message_translation").getString("body")).getString("body"));
		phone.say("Hi Alice");
		await("the other side's line", () -> visibleTexts(activity).contains("Hi Alice"));

		NdVideoChatReportBottomSheetDialog report = report(screen);
		// The backend's report configuration yields four reasons, and the second one is chosen
		// next.
		await("the reasons", () -> report.reportList.getChildCount() == 4);
		report.reportList.getChildAt(1).findViewById(R.id.report_option_text).performClick();

		waitForFragment(activity, RandomCallSearchFragment.class);
		Map<String, String> filed = state(bob).reports.get(0);
		assertEquals("insult", filed.get("reason"));
		// The report also asks to block bob, and the backend is expected to add him to alice's
		// blocked list.
		assertEquals("1", filed.get("block"));
		// At least one screenshot must be attached, which is why report() waits for the button to
		// be enabled.
		assertTrue(new JSONArray(filed.get("photos")).length() > 0);
		assertTrue(filed.get("messages").contains("Hi Alice"));
		assertTrue(state(alice).blocked.contains(bob.id));
	}

	@Test
	public void aMinuteTheBalanceDoesNotCoverIsRefusedAndTheCallEndsForANewSearch() throws Exception {
		call(30);
		// Waiting for the first minute's server_message makes sure that minute is paid before the
		// balance drops.
		phone.next("server_message");
		// 5 coins cannot cover a 10-coin minute.
		state(alice).coins = 5;
		// The backend holds only this call; its refused flag shows when the next payment is turned
		// down.
		RandomCallEndpoints.Call paid = RandomCallEndpoints.calls(backend.store).values().iterator().next();

		// A second at a time, until the next minute's payment is refused.
		for (int second = 0; second < 60 && !paid.refused; second++) {
			// Each round advances one simulated second, and a short real sleep gives the payment
			// request time to reach the backend. The loop stops as soon as the payment is refused,
			// or after 60 rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(20);
		}
		waitForFragment(activity, RandomCallSearchFragment.class);
		assertTrue(paid.refused);
		// Nothing was charged for the refused minute, and bob keeps only the first minute's 5
		// points.
		assertEquals(5, state(alice).coins);
		assertEquals(5, state(bob).points);
		assertTrue(state(alice).events.contains("call_payment_failed"));
		// The activity stays open and goes back to its search screen for a new match.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void hangingUpAsksForFeedbackAndSendsIt() throws Exception {
		CallScreenFragment screen = call(30);
		Thread.sleep(1100);

		screen.getView().findViewById(R.id.endCallButton).performClick();
		NdVideoChatCallFeedbackDialog feedback = waitForFragment(activity, NdVideoChatCallFeedbackDialog.class);
		feedback.getView().findViewById(R.id.btn_submit).performClick();

		waitForFragment(activity, RandomCallSearchFragment.class);
		// Exactly one feedback entry, for bob, is recorded after submit.
		assertEquals(Arrays.asList(bob.id + "/0"), state(alice).feedbacks);
	}

	@Test
	public void withoutCoinsForAMinuteTheMatchIsOnlyACardThatOffersCoins() throws Exception {
		// 5 coins are less than a minute costs, so the app shows a match card instead of calling.
		search(5);

		ConnectingFakeMatchFragment card = waitForFragment(activity, ConnectingFakeMatchFragment.class);
		assertEquals("Bob Stone", ((TextView) card.getView().findViewById(R.id.caller_name_text)).getText().toString());
		card.getView().findViewById(R.id.accept_card).performClick();
		NdOneButtonDialog sorry = waitForFragment(activity, NdOneButtonDialog.class);
		assertEquals("Not enough coins", ((TextView) sorry.getView().findViewById(R.id.title)).getText().toString());
		sorry.getView().findViewById(R.id.button).performClick();

		// Dismissing the dialog closes the activity, and the app cancels its search.
		await("the search cancelled", () -> activity.isFinishing() && backend.requests.contains("POST videochat/cancel_search"));
		// No call was ever created, so no coins were charged.
		assertTrue(RandomCallEndpoints.calls(backend.store).isEmpty());
		await("the card noted", () -> state(alice).fakeMatchCards == 1);
		assertEquals(5, state(alice).coins);
	}

	/** Taps the report button until the call has a screenshot to report with, and returns the sheet. */
	private NdVideoChatReportBottomSheetDialog report(CallScreenFragment screen) {
		View button = screen.getView().findViewById(R.id.reportButton);
		// The button stays disabled until a screenshot exists, so each round taps it only when
		// enabled, until the sheet is found.
		await("the report sheet", () -> {
			if (button.isEnabled()) {
				button.performClick();
			}
			return find(activity.getSupportFragmentManager(), NdVideoChatReportBottomSheetDialog.class) != null;
		});
		return waitForFragment(activity, NdVideoChatReportBottomSheetDialog.class);
	}

	/** Starts the app for alice with the given coins, and her search while bob, a host, waits on his phone. */
	private void search(int coins) throws Exception {
		alice = backend.store.createUser("alice", "secret1");
		bob = backend.store.createUser("bob", "secret2");
		bob.namesurname = "Bob Stone";
		state(alice).coins = coins;
		state(alice).onboardingSeen = true;
		state(alice).genderDialogSeen = true;
		state(alice).inviteDialogSeen = true;
		state(bob).host = true;
		// Bob's language is Spanish, so the app sends him a translation of alice's chat lines.
		state(bob).lang = "es";
		phone = phone(bob);
		// Bob searches first and gets no match (0), so he is the one waiting when alice searches.
		assertEquals(0, phone.search().getInt("match"));

		activity = startSearch(alice);
	}

	/** The call of alice, with the given coins, and bob. */
	private CallScreenFragment call(int coins) throws Exception {
		search(coins);
		// Waits for the app's invitation, checks its signature against bob's token, and acks it.
		JSONObject caller = phone.answerInvitation();
		assertEquals(alice.id, caller.getString("userId"));
		RandomCallMatchFragment match = waitForFragment(activity, RandomCallMatchFragment.class);
		assertEquals("Bob Stone", ((TextView) match.getView().findViewById(R.id.caller_name_text)).getText().toString());
		match.getView().findViewById(R.id.accept_card).performClick();
		phone.next("call_invitation_accept");
		// The phone joins the video channel with the token and channel taken from alice's
		// invitation data.
		phone.accept(caller);
		CallScreenFragment screen = waitForFragment(activity, CallScreenFragment.class);
		await("the other side's video", () -> screen.getView().findViewById(R.id.rlLoadingViewHolder).getVisibility() == View.GONE);
		return screen;
	}
}
