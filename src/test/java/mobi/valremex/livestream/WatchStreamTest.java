package mobi.valremex.livestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.RandomCallEndpoints;
import backend.Store;
import backend.StreamEndpoints;
import mobi.valremex.R;
import mobi.valremex.videochat.activities.nd.LiveStreamActivity;
import mobi.valremex.videochat.fragments.nd.LiveStreamBroadcasterFragment;
import tr.com.pelmelin.videochat.livestream.activities.BaseLiveStreamActivity;

/** D-2: watch a stream through the library's joinStream call: chat, and gifts paid in coins. */
@RunWith(RobolectricTestRunner.class)
public class WatchStreamTest extends LiveStreamHarness {

	@Test
	public void viewerJoinsChatsAndSendsAGiftOnlyWithEnoughCoins() throws Exception {
		Party stella = party("stella", 0);
		StreamEndpoints.allowLive(stella.user);
		String channel = stella.goLive().getString("channelName");
		StreamEndpoints.Stream stream = StreamEndpoints.hosted(backend.store, stella.user);
		Store.User me = party("victor", 5).user;

		BaseLiveStreamActivity.Companion.joinStream(entry(me).requireActivity(), null, me.id, channel, null, null);
		LiveStreamActivity watch = launch(LiveStreamActivity.class);
		View screen = waitForFragment(watch, LiveStreamBroadcasterFragment.class).getView();
		assertTrue(stream.viewers.contains(me));
		stella.heard("join", "Victor");

		screen.findViewById(R.id.close_button).performClick();
		((EditText) screen.findViewById(R.id.message_input)).setText("hi stella");
		screen.findViewById(R.id.send_button).performClick();
		stella.heard("message", "hi stella");

		watch.sendGiftToStream("rose", null);
		await("the refusal", () -> shows(watch.getWindow().getDecorView(), "You need 10 coins"));
		assertEquals(5, RandomCallEndpoints.of(me).coins);
		assertEquals(0, stream.diamonds);

		RandomCallEndpoints.of(me).coins = 100;
		watch.sendGiftToStream("rose", null);
		stella.heard("giftSent", "rose");
		assertEquals(90, RandomCallEndpoints.of(me).coins);
		assertEquals(10, stream.diamonds);
	}
}
