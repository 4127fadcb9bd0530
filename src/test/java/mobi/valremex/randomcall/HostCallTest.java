/*
 * Drives random calls where bob, a host, uses the app under test and alice is a scripted Phone.
 * invited() signs bob in and waits until his search idles and pings. Alice's phone then searches,
 * matches him and invites him, and accepts once bob taps accept. The first two tests have the
 * phone call the payment or gift endpoint as alice and relay the returned server_message to the
 * app over RTM, then check the points on bob's call screen and in the backend. The third lets
 * simulated time pass with no payment and expects the call to end.
 */
package mobi.valremex.randomcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

import app.callwaiting.CallScreenFragment;
import app.callwaiting.RandomCallSearchFragment;
import backend.Store;
import callwaiting.RandomCallMatchFragment;
import mobi.valremex.R;
import mobi.valremex.videochat.activities.nd.NdVideoChatRandomCallActivity;
import tr.com.pelmelin.videochat.VideoChatStateManager;
import tr.com.pelmelin.videochat.enumerations.VideoChatState;

/** B-2 and B-3 from a host's side: waiting until a caller's phone invites, and the points the caller's minutes and gifts earn. */
@RunWith(RobolectricTestRunner.class)
public class HostCallTest extends RandomCallHarness {
	private Store.User bob;
	private Store.User alice;
	private Phone phone;
	/**
	 * Alice's view of bob, as returned by Phone.invite; its videoChannel names the call in the
	 * payment and gift requests.
	 */
	private JSONObject callee;
	private NdVideoChatRandomCallActivity activity;

	@Test
	public void hostWaitsIsInvitedAndEarnsPointsFromTheCallersMinute() throws Exception {
		CallScreenFragment screen = invited();

		JSONObject paid = phone.http("POST", "videochat/payment", Map.of("video_channel_name", callee.getString("videoChannel")));
		// Alice starts with 30 coins, so 20 left means the minute cost 10 coins, while bob is
		// expected to earn 5 points for it.
		assertEquals(20, state(alice).coins);
		// The backend's reply carries the server_message the app expects from the caller; the
		// phone forwards it as an RTM message so bob's screen can update.
		phone.send("server_message", paid.getString("server_message"));
		TextView earned = screen.getView().findViewById(R.id.txtEarnedPoints);
		await("the earned points", () -> earned.getText().toString().equals("5"));
		await("the system line", () -> visibleTexts(activity).contains(activity.getString(R.string.got_point_from_call, 5)));

		// 75 simulated seconds bring the app to its payment check; since the minute was paid, the
		// call stays up and bob's points stay at 5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
		await("the payment check", () -> backend.requests.contains("POST videochat/check_payment_done"));
		// One more second lets the app handle the check's answer before the screen is asserted to
		// be still resumed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(screen.isResumed());
		assertEquals(5, state(bob).points);
	}

	@Test
	public void aGiftFromTheCallerPlaysItsAnimationAndItsPointsStayInTheCallsTotal() throws Exception {
		CallScreenFragment screen = invited();

		JSONObject gift = phone.http("POST", "videochat/gift", Map.of("video_channel_name", callee.getString("videoChannel"), "giftType", "rose"));
		// The rose costs the same 10 coins as a minute, leaving 20 of alice's 30.
		assertEquals(20, state(alice).coins);
		phone.send("server_message", gift.getString("server_message"));
		LottieAnimationView animation = screen.getView().findViewById(R.id.lav_gift);
		await("the gift's animation", () -> animation.getComposition() != null);
		assertEquals(1, animation.getComposition().getLayers().size());
		await("the system line", () -> visibleTexts(activity).contains("Alice Moon sent you a rose: +5 points"));
		assertEquals(5, state(bob).points);
		TextView earned = screen.getView().findViewById(R.id.txtEarnedPoints);
		await("the gift's points", () -> earned.getText().toString().equals("5"));

		phone.send("server_message", phone.http("POST", "videochat/payment", Map.of("video_channel_name", callee.getString("videoChannel"))).getString("server_message"));
		// The total on screen adds the minute's 5 points to the gift's 5, giving 10.
		await("the minute's points", () -> earned.getText().toString().equals("10"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
		await("the payment check", () -> backend.requests.contains("POST videochat/check_payment_done"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After the payment check the total is still 10, so the gift's points were kept alongside
		// the minute's.
		assertEquals("10", earned.getText().toString());
	}

	@Test
	public void callEndsWhenTheCallerDoesNotPayInTime() throws Exception {
		invited();

		// 15 simulated seconds without any payment are enough for the app to check, find nothing
		// paid and return to the search screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitForFragment(activity, RandomCallSearchFragment.class);
		assertTrue(backend.requests.contains("POST videochat/check_payment_done"));
		await("the event", () -> state(bob).events.contains("call_remote_user_did_not_pay_in_time"));
		// Neither a minute nor a gift was paid, so bob earned nothing.
		assertEquals(0, state(bob).points);
	}

	/** Bob, a host, searches first and waits (pinging); alice's phone searches, finds him and invites; both accept. */
	private CallScreenFragment invited() throws Exception {
		bob = backend.store.createUser("bob", "secret2");
		alice = backend.store.createUser("alice", "secret1");
		alice.namesurname = "Alice Moon";
		bob.giftsEnabled = true;
		// Bob is made a host, the side this test plays from, and onboarding is marked seen so that
		// screen stays out of the flow.
		state(bob).host = true;
		state(bob).onboardingSeen = true;
		// 30 coins cover the first 10-coin minute or gift.
		state(alice).coins = 30;
		activity = startSearch(bob);
		await("the wait", () -> VideoChatStateManager.getInstance().getmCurrentState() == VideoChatState.NO_MATCH_WAITING);
		// Five simulated seconds let bob's app send its waiting ping before alice searches.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		await("the ping", () -> backend.requests.contains("POST videochat/ping"));

		phone = phone(alice);
		JSONObject answer = phone.search();
		// The search answer names bob as the match, confirming his waiting state reached the
		// backend.
		assertEquals(Integer.parseInt(bob.id), answer.getInt("match"));
		// Sends the invitation that bob's app must ack; invite returns only after that ack
		// arrives.
		callee = phone.invite(answer);
		RandomCallMatchFragment match = waitForFragment(activity, RandomCallMatchFragment.class);
		assertEquals("Alice Moon", ((TextView) match.getView().findViewById(R.id.caller_name_text)).getText().toString());
		match.getView().findViewById(R.id.accept_card).performClick();
		// The phone waits for bob's accept message before accepting itself and joining the video
		// channel with the callee's token.
		phone.next("call_invitation_accept");
		phone.accept(callee);
		CallScreenFragment screen = waitForFragment(activity, CallScreenFragment.class);
		// Waiting for the loading holder to hide makes each test start from a call that shows the
		// phone's video.
		await("the other side's video", () -> screen.getView().findViewById(R.id.rlLoadingViewHolder).getVisibility() == View.GONE);
		return screen;
	}
}
