/*
 * Tests two incoming calls from bob's phone to host alice, whose app is already on its home
 * screen. In the first, the call is delivered by passing the backend's first push data for alice
 * to FcmListenerService, then accepted. The call screen then shows alice's earned points after a
 * payment. In the second, the call reaches the app after it switches to the history tab, and is
 * declined. Alice sees a dialog about the missed earnings, and the backend marks the call
 * rejected. Both tests get the ringing screen through ringing(...).
 */
package mobi.valremex.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import app.callwaiting.CallScreenFragment;
import app.callwaiting.CallWaitingFragment;
import backend.CallEndpoints;
import backend.RandomCallEndpoints;
import backend.Store;
import mobi.valremex.R;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.gcm.FcmListenerService;
import mobi.valremex.nd.NdOneButtonDialog;
import mobi.valremex.videochat.activities.nd.NdVideoChatDirectCallActivity;

/** C-2: a call to the app's user rings through the push or the panel's have_call_waiting; accepted and declined. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest extends CallHarness {

	@Test
	public void pushedCallRingsAndOnAcceptTheCallStartsWithAHostsEarnings() throws Exception {
		Store.User alice = user("alice", 0);
		Store.User bob = user("bob", 50);
		RandomCallEndpoints.of(alice).host = true;
		home(alice);
		Phone bobs = phone(bob).start();
		// Bob's call runs off the main thread; ringing(...) later waits for it to finish.
		CompletableFuture<Void> calling = async(() -> bobs.call(alice));
		waitUntil("the push", () -> !CallEndpoints.of(alice).pushes.isEmpty());
		// The push is delivered by creating the messaging service and calling onMessageReceived
		// directly with the data the backend queued.
		Robolectric.buildService(FcmListenerService.class).create().get()
				.onMessageReceived(new RemoteMessage.Builder("valremex").setData(CallEndpoints.of(alice).pushes.get(0)).build());

		NdVideoChatDirectCallActivity call = ringing(calling);
		// The ringtone loops while the call rings; after accepting, the player must be null.
		assertTrue(call.ringtonePlayer.isPlaying() && call.ringtonePlayer.isLooping());
		// Bob's accept acknowledgement is started before the tap, so it is already waiting when
		// alice accepts.
		CompletableFuture<Void> accepted = async(bobs::ackAccept);
		call.findViewById(R.id.acceptButton).performClick();
		waitUntil("the accept acked", accepted::isDone);
		accepted.join();
		waitUntil("the call screen", () -> call.getSupportFragmentManager().findFragmentById(R.id.nd_fr_base) instanceof CallScreenFragment);
		assertNull(call.ringtonePlayer);
		assertEquals("accepted", CallEndpoints.calls(backend.store).get(0).state());

		CallScreenFragment screen = (CallScreenFragment) call.getSupportFragmentManager().findFragmentById(R.id.nd_fr_base);
		TextView earned = screen.requireView().findViewById(R.id.txtEarnedPoints);
		assertEquals(View.VISIBLE, earned.getVisibility());
		// Bob's phone asks the backend to pay for the video channel and forwards the returned
		// server_message to alice's side.
		bobs.send("server_message", bobs.request("POST", "videochat/payment", Map.of("video_channel_name", bobs.videoChannel)).getString("server_message"));
		// Uses await so frames pass; the earned view must then show alice's point total from the
		// backend.
		await("the minute's points", () -> earned.getText().toString().equals(String.valueOf(RandomCallEndpoints.of(alice).points)));
	}

	@Test
	public void waitingCallFromThePanelIsDeclinedAndTheHostSeesWhatTheyMissed() throws Exception {
		Store.User alice = user("alice", 0);
		Store.User bob = user("bob", 50);
		RandomCallEndpoints.of(alice).host = true;
		MainContainerActivity main = home(alice);
		Phone bobs = phone(bob).start();
		CompletableFuture<Void> calling = async(() -> bobs.call(alice));
		waitUntil("the call recorded", () -> !CallEndpoints.calls(backend.store).isEmpty());
		// Switching to the history tab is the step after which the waiting call's screen is
		// opened.
		main.findViewById(R.id.historyFragment).performClick();

		NdVideoChatDirectCallActivity call = ringing(calling);
		call.findViewById(R.id.declineButton).performClick();
		// next() reads the next message bob's phone received; declining must send
		// decline_direct_call to him.
		assertEquals("decline_direct_call", bobs.next().getString("type"));
		CallWaitingFragment waiting = (CallWaitingFragment) call.getSupportFragmentManager().findFragmentById(R.id.nd_fr_base);
		// The missed-earnings dialog lives in the waiting fragment's child fragment manager, not
		// the activity's.
		NdOneButtonDialog missed = waitForDialog(waiting.getChildFragmentManager(), NdOneButtonDialog.class);
		assertNotNull(withText(missed.requireView(), "You missed your chance to earn points from bob's call."));
		missed.requireView().findViewById(R.id.button).performClick();
		waitUntil("the call screen closed", call::isFinishing);
		// The backend marks the call "rejected" after alice dismisses the dialog and the screen
		// closes.
		waitUntil("the call rejected", () -> CallEndpoints.calls(backend.store).get(0).state().equals("rejected"));
	}

	/** The callee's screen once the caller's phone acked its join: accept and decline shown. */
	private static NdVideoChatDirectCallActivity ringing(CompletableFuture<Void> calling) {
		// The screen is opened before waiting for the caller, so the call step can complete while
		// the activity sets up.
		NdVideoChatDirectCallActivity call = open(NdVideoChatDirectCallActivity.class);
		waitUntil("the join acked", calling::isDone);
		calling.join();
		// The loading layout is hidden once the call is ready, and then the accept and decline
		// buttons can be tapped.
		waitUntil("the accept button", () -> call.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		return call;
	}
}
