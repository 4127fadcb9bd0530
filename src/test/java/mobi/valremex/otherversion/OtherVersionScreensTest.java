/*
 * Robolectric tests that start three screens directly and check what they show. They cover a gift
 * history filled from gifts the in-process backend holds, a beauty settings screen that reflects a
 * static engine flag, and a private story capture screen started with receiver and conversation
 * extras. Each test reads the screen's Compose texts through the harness's composeTexts.
 */
package mobi.valremex.otherversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import backend.MessageEndpoints;
import backend.Store;

import mobi.valremex.R;
import mobi.valremex.beauty.BeautySettingsActivity;
import mobi.valremex.gift.historyList.GiftListHistoryActivity;
import mobi.valremex.story.PrivateStoryCaptureActivity;
import mobi.valremex.support.AppHarness;
import tr.com.pelmelin.videochat.livestream.rtc.EngineConfig;

/** K-2, K-4, K-5, K-6: the other version's screens that nothing starts open when started directly. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest extends AppHarness {

	@Test
	public void giftHistoryListsTheGiftsTheBackendHolds() {
		Store.User me = backend.store.createUser("alice", "secret1");
		Store.User bob = backend.store.createUser("bob", "secret1");
		// Two gifts from bob to alice, each with an image URL on the test backend and a name; they
		// must exist before the screen starts because it loads them on creation.
		MessageEndpoints.of(backend.store).gift(bob, me, backend.baseUrl() + "gift/rose.png", "rose");
		MessageEndpoints.of(backend.store).gift(bob, me, backend.baseUrl() + "gift/heart.png", "heart");
		signIn(me);
		GiftListHistoryActivity activity = Robolectric.buildActivity(GiftListHistoryActivity.class).setup().get();

		// Each poll moves the main looper 16 ms on, about one frame, so Compose can draw the
		// backend's answer; polling stops once the "50" value is on screen.
		waitUntil("the gifts", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			return composeTexts(activity).contains("50");
		});
		List<String> texts = composeTexts(activity);
		assertTrue(texts.contains(activity.getString(R.string.gift_history)));
		// Keeping only the "50" and "10" texts in screen order checks that both values appear,
		// each once, with 50 listed before 10.
		assertEquals(List.of("50", "10"), texts.stream().filter(t -> t.equals("50") || t.equals("10")).collect(Collectors.toList()));
		// The sender's name is shown once per gift, so two gifts from bob give a count of 2.
		assertEquals(2, texts.stream().filter(bob.namesurname::equals).count());
	}

	@Test
	public void beautySettingsShowsTheFilterState() {
		// The screen reads this static flag when it is built, so it is set first; false makes the
		// screen show the "off" label checked below.
		EngineConfig.isBeautyEffectsEnabled = false;
		BeautySettingsActivity activity = Robolectric.buildActivity(BeautySettingsActivity.class).setup().get();

		List<String> texts = composeTexts(activity);
		assertTrue(texts.contains(activity.getString(R.string.beauty_filter)));
		assertTrue(texts.contains(activity.getString(R.string.beauty_mode_off)));
	}

	@Test
	public void privateStoryCaptureShowsItsScreen() {
		// The receiver and conversation ids come in as string extras.
		Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PrivateStoryCaptureActivity.class)
				.putExtra("receiverId", "1002").putExtra("conversationId", "7");
		PrivateStoryCaptureActivity activity = Robolectric.buildActivity(PrivateStoryCaptureActivity.class, intent).setup().get();

		// Not finishing shows the screen accepted these extras and stayed open instead of closing
		// itself on start.
		assertFalse(activity.isFinishing());
		assertTrue(composeTexts(activity).contains(activity.getString(R.string.recorded_video_post_title)));
	}
}
