package mobi.valremex.livestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.callwaiting.LiveStreamPreviewFragment;
import backend.Store;
import backend.StreamEndpoints;
import mobi.valremex.R;
import mobi.valremex.videochat.activities.nd.LiveStreamActivity;
import mobi.valremex.videochat.fragments.nd.LiveStreamBroadcasterFragment;

/**
 * D-1: a premium stream started from the preview. A class of its own: the preview's tab pager takes
 * its width only on the first Compose screen of a test JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumPreviewTest extends LiveStreamHarness {

	@Test
	public void hostStartsAPremiumStreamWithTheEntryGiftPickedInThePreview() {
		Store.User host = party("hannah", 0).user;
		LiveStreamActivity live = preview(host);
		View preview = waitForFragment(live, LiveStreamPreviewFragment.class).getView();
		click(preview, "#music");
		await("the premium tab", () -> tapCompose(preview, live.getString(R.string.premium_uppercase)));
		click(preview, "50");

		waitForFragment(live, LiveStreamBroadcasterFragment.class);
		StreamEndpoints.Stream stream = StreamEndpoints.hosted(backend.store, host);
		assertTrue(stream.premium);
		assertEquals("heart", stream.entryGift);
		assertEquals(List.of("music"), stream.tags);
	}
}
