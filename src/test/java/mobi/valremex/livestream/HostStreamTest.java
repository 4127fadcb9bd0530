/*
 * Robolectric tests of hosting a live stream. Each test goes live through the harness, then acts
 * on the host's screens by clicking views and waiting for fragments. It checks the backend's
 * stored `StreamEndpoints.Stream` and what the other users see. Viewers are `Party` objects that
 * talk to the backend over HTTP and listen on the stream's RTM channel. Callers are `Phone`
 * objects whose blocking signalling steps run through `async` while the test thread keeps driving
 * the host's app. The private helpers at the end open the viewers sheet, a viewer's profile and
 * its "more" actions in the order the app requires.
 */
package mobi.valremex.livestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import app.callwaiting.CallScreenFragment;
import backend.CallEndpoints;
import backend.RandomCallEndpoints;
import backend.Store;
import backend.StreamEndpoints;
import mobi.valremex.R;
import mobi.valremex.calls.Phone;
import mobi.valremex.videochat.activities.nd.GiftBottomsheet;
import mobi.valremex.videochat.activities.nd.LiveStreamActivity;
import mobi.valremex.videochat.activities.nd.NdVideoChatDirectCallActivity;
import mobi.valremex.videochat.dialogs.LiveStreamEndStreamConfirmDialog;
import mobi.valremex.videochat.dialogs.bottomsheet.LiveStreamKickUserDialog;
import mobi.valremex.videochat.dialogs.bottomsheet.LiveStreamProfileBottomSheetDialog;
import mobi.valremex.videochat.dialogs.bottomsheet.LiveStreamProfileMoreBottomSheetDialog;
import mobi.valremex.videochat.dialogs.bottomsheet.LiveStreamStatisticsBottomSheetDialog;
import mobi.valremex.videochat.dialogs.bottomsheet.previewsettings.PreviewSettingsBottomSheetDialog;
import mobi.valremex.videochat.dialogs.bottomsheet.LiveStreamViewersBottomSheetDialog;
import mobi.valremex.videochat.fragments.nd.LiveStreamBroadcasterFragment;
import mobi.valremex.videochat.fragments.nd.LiveStreamEndingScreenFragment;
import tr.com.pelmelin.videochat.VideoChatConfigurationManager;

/** D-1: host a stream from the video_chat tab, see viewers, chat and gifts, mute and kick, end it. */
@RunWith(RobolectricTestRunner.class)
public class HostStreamTest extends LiveStreamHarness {

	@Test
	public void hostGoesLiveSeesViewerChatAndGiftThenEndsWithSummary() throws Exception {
		// The host starts with 0 coins and Felix with 100. The rose leaves him 90, so the 10 coins
		// it cost show as 10 diamonds in the statistics and "+10" in the summary.
		Store.User host = party("hannah", 0).user;
		LiveStreamActivity live = goLive(host);
		StreamEndpoints.Stream stream = StreamEndpoints.hosted(backend.store, host);
		// `goLive` always picks the "music" tag in the preview, so the stored stream has exactly
		// that tag.
		assertEquals(List.of("music"), stream.tags);

		Party felix = party("felix", 100);
		assertTrue(felix.join(stream.channel).getBoolean("success"));
		// `party` capitalises the first letter of the name for `namesurname`, so "felix" is listed
		// as "Felix".
		assertEquals("Felix", viewerNames(live).get(0));
		assertTrue(felix.say("hello host").getBoolean("success"));
		assertEquals(90, felix.gift("rose").getInt("totalCoins"));
		View screen = live.getWindow().getDecorView();
		await("the chat line and the gift", () -> shows(screen, "Felix hello host") && shows(screen, "Felix sent a rose"));
		// This button opens the statistics sheet. Ending the stream takes `iv_close` and then the
		// confirm dialog's `end_stream`.
		live.findViewById(R.id.liveStreamEndStream).performClick();
		View stats = waitForFragment(live, LiveStreamStatisticsBottomSheetDialog.class).getDialog().getWindow().getDecorView();
		await("the statistics", () -> text(stats, R.id.tv_diamonds_in_stream).equals("10") && text(stats, R.id.tv_viewers_active).equals("1"));

		live.findViewById(R.id.iv_close).performClick();
		DialogFragment confirm = waitForFragment(live, LiveStreamEndStreamConfirmDialog.class);
		confirm.getView().findViewById(R.id.end_stream).performClick();
		View summary = waitForFragment(live, LiveStreamEndingScreenFragment.class).getView();
		assertEquals("1", ((android.widget.TextView) summary.findViewById(R.id.totalViewers)).getText().toString());
		assertEquals("+10", ((android.widget.TextView) summary.findViewById(R.id.tv_diamond_count)).getText().toString());
		assertTrue(stream.ended);
		// An empty text matches any message, so this only waits for a `streamEnded` message to
		// reach Felix's channel.
		felix.heard("streamEnded", "");
	}

	@Test
	public void hostScreenClosesWhenNoRtcEngineCanBeMade() {
		Store.User host = party("hannah", 0).user;
		// The same steps as `preview`, inlined so the app ID can be changed between the button
		// showing and the click.
		RandomCallEndpoints.of(host).host = true;
		StreamEndpoints.allowLive(host);
		View button = entry(host).getView().findViewById(R.id.goLiveButton);
		await("the go-live button", () -> button.getVisibility() == View.VISIBLE);
		// Set only after the go-live button shows, so only the stream screen, built after the
		// click, reads the replaced app ID.
		VideoChatConfigurationManager.getInstance().setAgoraAppId("");
		button.performClick();
		Intent[] start = new Intent[1];
		// Each `getNextStartedActivity` call consumes one started intent, so intents for other
		// screens are skipped until the stream screen's intent comes.
		await("start of the stream screen", () -> (start[0] = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity()) != null
				&& start[0].getComponent() != null && start[0].getComponent().getClassName().equals(LiveStreamActivity.class.getName()));
		// Built by hand from the captured intent and only created, so the check sees whether
		// `onCreate` itself finished the activity.
		LiveStreamActivity live = Robolectric.buildActivity(LiveStreamActivity.class, start[0]).create().get();
		assertTrue(live.isFinishing());
	}

	@Test
	public void hostMutesThenKicksAViewer() throws Exception {
		Store.User host = party("hannah", 0).user;
		LiveStreamActivity live = goLive(host);
		StreamEndpoints.Stream stream = StreamEndpoints.hosted(backend.store, host);
		Party felix = party("felix", 100);
		felix.join(stream.channel);

		toggleMute(live);
		// The expected `mute` message names Felix's id, so a message for someone else does not
		// satisfy the wait.
		felix.heard("mute", felix.user.id);
		JSONObject muted = felix.say("can you hear me");
		assertEquals(20006, muted.getInt("failCode"));

		toggleMute(live);
		felix.heard("unmute", felix.user.id);
		assertTrue(felix.say("thanks").getBoolean("success"));

		moreActions(live).getDialog().findViewById(R.id.bottomsheet_kick_user_container).performClick();
		DialogFragment kick = waitForFragment(live, LiveStreamKickUserDialog.class);
		click(kick.getDialog().getWindow().getDecorView(), "Kick Felix");
		felix.heard("kick", felix.user.id);
		assertFalse(stream.viewers.contains(felix.user));
		// After the kick, Felix cannot come back into the same stream.
		assertEquals(20007, felix.join(stream.channel).getInt("failCode"));
		// Only the message sent after unmuting was kept, stored under the user's lower-case name.
		assertEquals(List.of("felix: thanks"), stream.messages);
	}

	@Test
	public void hostTurnsMicrophoneAndBeautyOffInThePreviewAndGoesLiveWithoutSound() {
		Store.User host = party("hannah", 0).user;
		LiveStreamActivity live = preview(host);
		live.findViewById(R.id.startButton).performClick();
		DialogFragment settings = waitForFragment(live, PreviewSettingsBottomSheetDialog.class);
		View sheet = settings.getDialog().getWindow().getDecorView();
		await("the camera and microphone page", () -> sheet.findViewById(R.id.mic_control_container) != null);
		// Turning the microphone off is read back from the activity, not from the sheet.
		sheet.findViewById(R.id.mic_control_container).performClick();
		assertFalse(live.isMicrophoneOn());
		sheet.findViewById(R.id.preview_tab2_text).performClick();
		await("the beauty page", () -> sheet.findViewById(R.id.beauty_control_container) != null);
		// Beauty is checked against its state before the tap, so the test holds whatever the
		// default is.
		boolean beauty = live.isBeautyOptionsEnabled();
		sheet.findViewById(R.id.beauty_control_container).performClick();
		assertEquals(!beauty, live.isBeautyOptionsEnabled());
		// The sheet is closed before `start`, which waits for the preview fragment's own views.
		settings.dismiss();

		start(live);
		StreamEndpoints.Stream stream = StreamEndpoints.hosted(backend.store, host);
		await("the first ping", () -> stream.lastPing != null);
		// The first ping must carry the microphone flag as the string "false". The whole ping is
		// the failure message.
		assertTrue(stream.lastPing, stream.lastPing.contains("\"isMicrophoneOn\":\"false\""));
	}

	@Test
	public void hostGoesLiveAndTheBackendReceivesABatchOfJpegScreenshots() throws Exception {
		Store.User host = party("hannah", 0).user;
		goLive(host);
		StreamEndpoints.Stream stream = StreamEndpoints.hosted(backend.store, host);
		// The first two screenshots are checked once at least two have arrived.
		await("a batch of screenshots", () -> stream.screenshots.size() >= 2);
		for (byte[] jpeg : stream.screenshots.subList(0, 2)) {
			// `%02X` prints a byte as unsigned, so the first two bytes must spell the JPEG
			// start-of-image marker.
			assertEquals("FFD8", String.format("%02X%02X", jpeg[0], jpeg[1]));
			assertEquals(320, ImageIO.read(new ByteArrayInputStream(jpeg)).getWidth());
		}
	}

	@Test
	public void hostMakesTheStreamPremiumWithAnEntryGiftAndTheGiftersInvited() throws Exception {
		Store.User host = party("hannah", 0).user;
		LiveStreamActivity live = goLive(host);
		StreamEndpoints.Stream open = StreamEndpoints.hosted(backend.store, host);
		Party felix = party("felix", 100);
		Party gina = party("gina", 100);
		felix.join(open.channel);
		gina.join(open.channel);
		// Only Felix gifts, so he alone should be preselected in the invite list and Gina left
		// out.
		felix.gift("rose");

		// `tapCompose` is retried by `await` until the Compose badge with that text can be tapped.
		await("the premium badge", () -> tapCompose(live.getWindow().getDecorView(), live.getString(R.string.premium_uppercase)));
		GiftBottomsheet gifts = waitForFragment(live, GiftBottomsheet.class);
		View picker = gifts.getDialog().getWindow().getDecorView();
		// The entry gift is chosen by its "50" label. The backend then stores it as "heart".
		click(picker, "50");
		picker.findViewById(R.id.sendButton).performClick();
		LiveStreamViewersBottomSheetDialog invite = waitForFragment(live, LiveStreamViewersBottomSheetDialog.class);
		assertEquals(List.of(felix.user.id), invite.getTopGiftersAdapter().getSelectedUserIds());
		await("the invite button", () -> tapCompose(invite.getDialog().getWindow().getDecorView(), live.getString(R.string.invite)));

		// The badge disappears once the host is on the premium stream.
		await("the premium stream", () -> live.findViewById(R.id.premiumBadgeView).getVisibility() == View.GONE);
		// `hosted` now returns the new premium stream, while `open` still refers to the ended
		// public one.
		StreamEndpoints.Stream premium = StreamEndpoints.hosted(backend.store, host);
		assertTrue(open.ended && premium.premium);
		assertEquals("heart", premium.entryGift);
		// Viewers of the old stream are told it was ended by force.
		felix.heard("streamEnded", "\"forced\":true");
		JSONObject moved = felix.http("stream/leave", Map.of("channelName", open.channel));
		// Leaving the old stream points the viewer to the premium channel.
		assertEquals(premium.channel, moved.getString("convertedPremiumStreamChannel"));
		// Gina, who was not invited, is refused by the premium stream, while Felix, who was, gets
		// in.
		assertEquals(200016, gina.join(premium.channel).getInt("failCode"));
		assertTrue(felix.join(premium.channel).getBoolean("success"));
		felix.say("premium hello");
		await("the premium chat", () -> shows(live.getWindow().getDecorView(), "Felix premium hello"));
	}

	@Test
	public void hostAcceptsACallInTheStreamAndTheDirectCallStarts() throws Exception {
		Store.User host = party("hannah", 0).user;
		LiveStreamActivity live = goLive(host);
		StreamEndpoints.Stream stream = StreamEndpoints.hosted(backend.store, host);
		Phone felix = ringing(live, host);

		// `ackAccept` blocks up to 10 seconds waiting for the accept message. It is started before
		// the click so it is already listening when the host taps Accept.
		CompletableFuture<Void> accepted = async(felix::ackAccept);
		click(live.findViewById(R.id.rv_notifications), "Accept");
		await("the accept acked", accepted::isDone);
		// Rethrows any assertion that failed inside `ackAccept`.
		accepted.join();
		NdVideoChatDirectCallActivity call = launch(NdVideoChatDirectCallActivity.class);
		await("the call screen", () -> call.getSupportFragmentManager().findFragmentById(R.id.nd_fr_base) instanceof CallScreenFragment);
		// The call stored first on the backend must now be in the accepted state.
		assertEquals("accepted", CallEndpoints.calls(backend.store).get(0).state());
		// Accepting a call ends the host's stream.
		assertTrue(stream.ended);
	}

	@Test
	public void hostDeclinesACallInTheStreamAndStaysLive() throws Exception {
		Store.User host = party("hannah", 0).user;
		LiveStreamActivity live = goLive(host);
		Phone felix = ringing(live, host);

		live.findViewById(R.id.iv_decline_call).performClick();
		// Declining sends `decline_direct_call` straight to the caller's phone.
		assertEquals("decline_direct_call", felix.next().getString("type"));
		await("the call gone", () -> live.findViewById(R.id.iv_decline_call) == null);
		// Declining leaves the stream running on the backend.
		assertTrue(StreamEndpoints.hosted(backend.store, host) != null);
	}

	/** Felix's phone calls the live host: the stream's channel rings and the host's app shows his call once his phone acked its join. */
	private Phone ringing(LiveStreamActivity live, Store.User host) throws Exception {
		Phone felix = phone("felix", 100);
		// `call` blocks on RTM replies that only the host's app can send. It runs off the test
		// thread while `await` keeps polling.
		CompletableFuture<Void> calling = async(() -> felix.call(host));
		await("the call shown", () -> calling.isDone() && shows(live.findViewById(R.id.rv_notifications), "Felix"));
		// Rethrows a failure from `call`, for example a hash mismatch.
		calling.join();
		return felix;
	}

	private static String text(View root, int id) {
		// The view must be a `TextView`, or the cast throws.
		return ((android.widget.TextView) root.findViewById(id)).getText().toString();
	}

	/** Opens the viewers sheet from the viewer count and returns the names listed. */
	private static List<String> viewerNames(LiveStreamActivity live) {
		LiveStreamBroadcasterFragment on = waitForFragment(live, LiveStreamBroadcasterFragment.class);
		on.getView().findViewById(R.id.viewer_count).performClick();
		LiveStreamViewersBottomSheetDialog sheet = waitForFragment(live, LiveStreamViewersBottomSheetDialog.class);
		// The sheet loads viewers asynchronously, so the list is read only once it is non-empty.
		await("the viewers", () -> !sheet.getViewers().isEmpty());
		return sheet.getViewers().stream().map(v -> v.getDisplayName()).collect(java.util.stream.Collectors.toList());
	}

	/** Taps mute (or unmute) in the viewer's "more" sheet and waits until the sheet has closed itself. */
	private static void toggleMute(LiveStreamActivity live) {
		DialogFragment more = moreActions(live);
		more.getDialog().findViewById(R.id.bottomsheet_mute_user_container).performClick();
		// The sheet closes itself after the tap. Waiting for that keeps the next `moreActions`
		// from finding the old sheet.
		await("the sheet to close", () -> !more.isAdded());
	}

	/** The viewer's profile from the viewers sheet, then its "more" actions. */
	private static DialogFragment moreActions(LiveStreamActivity live) {
		// Used only to open the viewers sheet. The names are discarded.
		viewerNames(live);
		LiveStreamViewersBottomSheetDialog sheet = waitForFragment(live, LiveStreamViewersBottomSheetDialog.class);
		View[] row = new View[1];
		// Position 0 is the first viewer. The tests using this have exactly one.
		await("the viewer's row", () -> (row[0] = sheet.getTopGiftersRecyclerView().getLayoutManager().findViewByPosition(0)) != null);
		row[0].performClick();
		DialogFragment profile = waitForFragment(live, LiveStreamProfileBottomSheetDialog.class);
		View more = profile.getDialog().findViewById(R.id.iv_more);
		await("the profile", () -> more.getVisibility() == View.VISIBLE);
		// `iv_more` is tapped only once the profile has loaded and shown it.
		more.performClick();
		return waitForFragment(live, LiveStreamProfileMoreBottomSheetDialog.class);
	}
}
