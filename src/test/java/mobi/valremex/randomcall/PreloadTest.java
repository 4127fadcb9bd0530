/*
 * Checks that the data the app preloads matches what the test backend serves. Report reasons and
 * the gift catalogue are checked once alice reaches the search screen. Story capture settings are
 * checked once the video_chat tab opens for a user whose story flag is set. The caches are reset
 * before each test, so the values must come from a fresh load. Expected values are read straight
 * from the backend over HTTP rather than written into the test.
 */
package mobi.valremex.randomcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.chat.media.GiftListCache;
import app.core.ReportReason;
import app.core.UserReportManager;
import app.story.StoryManager;
import backend.Store;

/** J-6: the story settings, report reasons and gift catalogue the app preloads from the backend. */
@RunWith(RobolectricTestRunner.class)
public class PreloadTest extends RandomCallHarness {
	private final Context context = ApplicationProvider.getApplicationContext();

	@Before
	public void forgetPreloads() {
		// Clears the report, gift and story stores kept for the app context, so a previous test's
		// loads cannot satisfy these awaits.
		UserReportManager.reset(context);
		GiftListCache.clear(context);
		StoryManager.reset(context);
		// The shared StoryManager instance is dropped as well, not just its stored settings.
		StoryManager.instance = null;
	}

	/** What the backend serves at the path. */
	private JSONObject served(String path) throws Exception {
		// Fetches with a plain URL connection, bypassing the app, so the app's copy is compared
		// with the raw response.
		try (InputStream in = new URL(backend.baseUrl() + path).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static List<String> texts(JSONArray items, String key) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < items.length(); i++) {
			// optString yields an empty string for a missing key, so an item without it still
			// keeps its place in the list.
			texts.add(items.optJSONObject(i).optString(key));
		}
		return texts;
	}

	@Test
	public void theSearchScreenLoadsTheReportReasonsAndTheGifts() throws Exception {
		Store.User alice = backend.store.createUser("alice", "secret1");
		// The coins and the seen flags let her reach the search screen, which is where the reasons
		// and gifts load.
		state(alice).coins = 100;
		state(alice).onboardingSeen = true;
		state(alice).genderDialogSeen = true;
		state(alice).inviteDialogSeen = true;

		startSearch(alice);

		await("the report reasons", () -> UserReportManager.getInstance().getReportOptions() != null);
		List<String> reasons = UserReportManager.getInstance().getReportOptions().stream().map(ReportReason::getTitle).collect(Collectors.toList());
		// Order matters: the titles must match the served report_options texts one by one.
		assertEquals(texts(served("userreport/config").getJSONArray("report_options"), "text"), reasons);
		GiftListCache gifts = GiftListCache.getInstance(context);
		await("the gifts", gifts::hasGifts);
		List<String> titles = texts(served("gift/list").getJSONArray("gifts"), "title");
		// Guards against both lists being empty, which would make the next comparison pass
		// trivially.
		assertFalse(titles.isEmpty());
		assertEquals(titles, gifts.getGifts().stream().map(g -> g.title).collect(Collectors.toList()));
		String type = served("gift/list").getJSONArray("gifts").getJSONObject(0).getString("type");
		// The gift map is keyed by each gift's type; the first served gift's type must lead to its
		// title.
		assertEquals(titles.get(0), gifts.getGiftMap().get(type).title);
	}

	@Test
	public void thePanelsStoryFlagLoadsTheStorySettings() throws Exception {
		Store.User alice = backend.store.createUser("alice", "secret1");
		// With this flag set, merely opening the video_chat tab, without any search, must make the
		// app fetch the story settings.
		alice.storyConfigChanged = true;

		entry(alice);

		StoryManager stories = StoryManager.getInstance(context);
		// The settings arrive asynchronously, so the test waits until the stored preferences hold
		// one of their keys.
		await("the story settings", () -> stories.getPrefs().contains("min_capture_duration_ms"));
		JSONObject config = served("story/config");
		assertEquals(config.getInt("min_capture_duration_ms"), stories.getMinCaptureDurationMs());
		assertEquals(config.getInt("max_capture_duration_ms"), stories.getMaxCaptureDurationMs());
		assertEquals(config.getBoolean("story_gallery_enabled"), stories.isStoryGalleryEnabled());
	}
}
