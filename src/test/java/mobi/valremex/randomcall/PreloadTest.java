package mobi.valremex.randomcall;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import app.chat.media.GiftListCache;
import app.core.ReportReason;
import app.core.UserReportManager;
import app.story.StoryManager;
import backend.Store;
import mobi.valremex.pojos.GiftItem;

/** J-6: the story settings, report reasons and gift catalogue the app preloads from the backend. */
@RunWith(RobolectricTestRunner.class)
public class PreloadTest extends RandomCallHarness {
	private final Context context = ApplicationProvider.getApplicationContext();

	@Before
	public void forgetPreloads() {
		UserReportManager.reset(context);
		GiftListCache.clear(context);
		StoryManager.reset(context);
		StoryManager.instance = null;
	}

	@Test
	public void theSearchScreenLoadsTheReportReasonsAndTheGifts() throws Exception {
		Store.User alice = backend.store.createUser("alice", "secret1");
		state(alice).coins = 100;
		state(alice).onboardingSeen = true;
		state(alice).genderDialogSeen = true;
		state(alice).inviteDialogSeen = true;

		startSearch(alice);

		await("the report reasons", () -> UserReportManager.getInstance().getReportOptions() != null);
		List<String> reasons = UserReportManager.getInstance().getReportOptions().stream().map(ReportReason::getTitle).collect(Collectors.toList());
		assertEquals(List.of("Nudity", "Insults", "Under 18", "Something else"), reasons);
		GiftListCache gifts = GiftListCache.getInstance(context);
		await("the gifts", () -> gifts.hasGifts());
		assertEquals(List.of("rose", "heart", "crown"), gifts.getGifts().stream().map(g -> g.title).collect(Collectors.toList()));
		assertEquals("rose", gifts.getGiftMap().get("rose").title);
	}

	@Test
	public void thePanelsStoryFlagLoadsTheStorySettings() {
		Store.User alice = backend.store.createUser("alice", "secret1");
		alice.storyConfigChanged = true;

		entry(alice);

		StoryManager stories = StoryManager.getInstance(context);
		await("the story settings", () -> stories.isStoryGalleryEnabled());
		assertEquals(5000, stories.getMinCaptureDurationMs());
		assertEquals(15000, stories.getMaxCaptureDurationMs());
	}
}
