/*
 * Drives a viewer through a live stream end to end on Robolectric. Each test first puts a host on
 * air with goLive, whose JSON reply carries the channel name. It then joins as a viewer through
 * the library's joinStream, launches LiveStreamActivity and waits for
 * LiveStreamBroadcasterFragment. UI actions are checked against the in-memory backend: the
 * stream's viewers, diamonds and reports, a user's coins, and the profile's follows, blocks and
 * reports. Lines the host hears are checked with Party.heard.
 */
package mobi.valremex.livestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import backend.ProfileEndpoints;
import backend.RandomCallEndpoints;
import backend.Store;
import backend.StreamEndpoints;
import mobi.valremex.R;
import mobi.valremex.videochat.activities.nd.LiveStreamActivity;
import mobi.valremex.videochat.dialogs.bottomsheet.LiveStreamProfileBottomSheetDialog;
import mobi.valremex.videochat.dialogs.bottomsheet.LiveStreamProfileMoreBottomSheetDialog;
import mobi.valremex.videochat.fragments.nd.LiveStreamBroadcasterFragment;
import mobi.valremex.videochat.fragments.nd.LiveStreamReportBottomSheet;
import kotlinx.serialization.json.Json;
import tr.com.pelmelin.videochat.VideoChatConfigurationManager;
import tr.com.pelmelin.videochat.livestream.activities.BaseLiveStreamActivity;
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatUserInfo;

/** D-2: watch a stream through the library's joinStream call: chat, and gifts paid in coins. */
@RunWith(RobolectricTestRunner.class)
public class WatchStreamTest extends LiveStreamHarness {

	@Test
	public void viewerJoinsChatsAndSendsAGiftOnlyWithEnoughCoins() throws Exception {
		// The host starts with 0 and the viewer with 5, below the 10-coin price of a rose shown by
		// the refusal below.
		Party stella = party("stella", 0);
		String channel = stella.goLive().getString("channelName");
		StreamEndpoints.Stream stream = StreamEndpoints.hosted(backend.store, stella.user);
		Store.User me = party("victor", 5).user;

		// joinStream only prepares the join; the screen it opens is started explicitly with
		// launch, and the viewer counts as present only once the broadcaster fragment has a view.
		BaseLiveStreamActivity.Companion.joinStream(entry(me).requireActivity(), null, me.id, channel, null, null);
		LiveStreamActivity watch = launch(LiveStreamActivity.class);
		View screen = waitForFragment(watch, LiveStreamBroadcasterFragment.class).getView();
		assertTrue(stream.viewers.contains(me));
		stella.heard("join", "Victor");

		screen.findViewById(R.id.close_button).performClick();
		((EditText) screen.findViewById(R.id.message_input)).setText("hi stella");
		screen.findViewById(R.id.send_button).performClick();
		stella.heard("message", "hi stella");

		// With 5 coins the rose is refused in the UI: coins stay at 5 and the stream earns no
		// diamonds.
		watch.sendGiftToStream("rose", null);
		await("the refusal", () -> shows(watch.getWindow().getDecorView(), "You need 10 coins"));
		assertEquals(5, RandomCallEndpoints.of(me).coins);
		assertEquals(0, stream.diamonds);

		// Raising the balance to 100 lets the same gift go through: 100 - 10 leaves 90 coins, and
		// the stream's diamonds go from 0 to 10.
		RandomCallEndpoints.of(me).coins = 100;
		watch.sendGiftToStream("rose", null);
		stella.heard("giftSent", "rose");
		assertEquals(90, RandomCallEndpoints.of(me).coins);
		assertEquals(10, stream.diamonds);
	}

	@Test
	public void mutedViewerCannotWriteAndAKickedOneCannotComeBack() throws Exception {
		Party stella = party("stella", 0);
		String channel = stella.goLive().getString("channelName");
		Store.User me = party("victor", 0).user;
		LiveStreamActivity watch = watch(me, channel);
		View screen = waitForFragment(watch, LiveStreamBroadcasterFragment.class).getView();

		// The mute is issued by the host over HTTP. The host's next line is awaited so the mute
		// has surely reached the viewer before they try to write.
		stella.http("stream/mute", Map.of("channelName", channel, "muteUserId", me.id));
		stella.say("quiet please");
		await("the host's line after the mute", () -> shows(screen, "Stella quiet please"));
		EditText input = screen.findViewById(R.id.message_input);
		screen.findViewById(R.id.close_button).performClick();
		input.setText("let me talk");
		screen.findViewById(R.id.send_button).performClick();
		// The text left in the input and a single POST stream/message in the request log together
		// show that the muted viewer's send was held back.
		assertEquals("let me talk", input.getText().toString());
		assertEquals(1, backend.requests.stream().filter("POST stream/message"::equals).count());

		stella.http("stream/kick", Map.of("channelName", channel, "kickUserId", me.id));
		// The kick counts as applied once the configuration manager no longer reports the user in
		// a live stream; only then is a rejoin attempted.
		await("the kick", () -> !VideoChatConfigurationManager.getInstance().isUserInLiveStream());
		// Rejoining the same channel after the kick must open the screen and then show the
		// KickedOutTitle dialog, rather than join again.
		BaseLiveStreamActivity.Companion.joinStream(watch, null, me.id, channel, null, null);
		LiveStreamActivity again = launch(LiveStreamActivity.class);
		await("the kicked-out notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), again.getString(R.string.KickedOutTitle)));
	}

	@Test
	public void viewerSwitchesToTheNextStreamAndLeavesWithTwoBackPresses() throws Exception {
		Party stella = party("stella", 0);
		Party sam = party("sam", 0);
		String first = stella.goLive().getString("channelName");
		JSONObject next = sam.goLive();
		Store.User me = party("victor", 0).user;
		LiveStreamActivity watch = watch(me, first);
		// The viewer joins stella's stream before sam's broadcast is started.
		sam.broadcast();

		// sam's user info is rebuilt from the goLive reply with the kotlinx serializer, because
		// switchStream takes it as a typed VideoChatUserInfo.
		VideoChatUserInfo samInfo = Json.Default.decodeFromString(VideoChatUserInfo.Companion.serializer(), next.getJSONObject("streamerUserInfo").toString());
		watch.switchStream(next.getString("channelName"), samInfo);
		sam.heard("join", "Victor");
		StreamEndpoints.Stream second = StreamEndpoints.hosted(backend.store, sam.user);
		assertTrue(second.viewers.contains(me));
		// A switch must both add the viewer to sam's stream and remove them from stella's.
		assertFalse(StreamEndpoints.hosted(backend.store, stella.user).viewers.contains(me));

		// The first back press is repeated until the activity records it in mBackPressed, which
		// waits for the video. The next press then finishes the activity, and the viewer must drop
		// out of the stream.
		await("the video", () -> {
			watch.onBackPressed();
			return watch.getMBackPressed();
		});
		watch.onBackPressed();
		await("the leave", watch::isFinishing);
		assertFalse(second.viewers.contains(me));
	}

	@Test
	public void invitedViewerFollowsTheHostIntoThePremiumStream() throws Exception {
		Party stella = party("stella", 0);
		String channel = stella.goLive().getString("channelName");
		Store.User me = party("victor", 0).user;
		watch(me, channel);

		// Converting to premium gives the stream a new channel name, and the invited viewer must
		// follow into it without any action of their own.
		JSONObject premium = stella.http("stream/convert_to_premium", Map.of("selectedGift", "heart", "invitedUsers", me.id));
		StreamEndpoints.Stream stream = StreamEndpoints.hosted(backend.store, stella.user);
		assertEquals(premium.getString("channelName"), stream.channel);
		await("the viewer in the premium stream", () -> stream.viewers.contains(me));
	}

	/**
	 * Starts the join from the activity of the screen entry(me) returns, so joinStream has an
	 * activity to launch from. Returns once the broadcaster fragment exists.
	 */
	private LiveStreamActivity watch(Store.User me, String channel) {
		BaseLiveStreamActivity.Companion.joinStream(entry(me).requireActivity(), null, me.id, channel, null, null);
		LiveStreamActivity watch = launch(LiveStreamActivity.class);
		waitForFragment(watch, LiveStreamBroadcasterFragment.class);
		return watch;
	}

	@Test
	public void viewerFollowsThenReportsAndBlocksAnotherViewerFromTheChat() throws Exception {
		Party stella = party("stella", 0);
		String channel = stella.goLive().getString("channelName");
		Party felix = party("felix", 0);
		// The country set here must appear in the chat user's profile sheet.
		ProfileEndpoints.of(felix.user).country = "Spain";
		Store.User me = party("victor", 0).user;
		LiveStreamActivity watch = watch(me, channel);
		View screen = waitForFragment(watch, LiveStreamBroadcasterFragment.class).getView();
		felix.join(channel);
		felix.say("hello all");

		// Tapping felix's chat line opens his profile sheet; the follow button only becomes
		// visible once the profile has loaded.
		click(screen, "Felix hello all");
		DialogFragment profile = waitForFragment(watch, LiveStreamProfileBottomSheetDialog.class);
		View follow = profile.getDialog().findViewById(R.id.tv_follow);
		await("the profile", () -> follow.getVisibility() == View.VISIBLE);
		// Age is whole years from the stored birth date to today; a birth date 25 years and a day
		// ago gives "25, Female, Spain".
		assertTrue(shows(profile.getDialog().getWindow().getDecorView(), LocalDate.parse(felix.user.birth).until(LocalDate.now()).getYears() + ", Female, Spain"));
		follow.performClick();
		await("the follow", () -> ProfileEndpoints.of(me).following.contains(felix.user));

		// From a chat user's profile, the block entry of the more sheet opens the report sheet
		// rather than blocking at once.
		profile.getDialog().findViewById(R.id.iv_more).performClick();
		DialogFragment more = waitForFragment(watch, LiveStreamProfileMoreBottomSheetDialog.class);
		more.getDialog().findViewById(R.id.bottomsheet_block_user_container).performClick();
		DialogFragment report = waitForFragment(watch, LiveStreamReportBottomSheet.class);
		View sheet = report.getDialog().getWindow().getDecorView();
		click(sheet, "Insults");
		((CheckBox) sheet.findViewById(R.id.blockCheckbox)).setChecked(true);
		sheet.findViewById(R.id.actionSubmit).performClick();
		await("the block", () -> ProfileEndpoints.of(me).blocked.contains(felix.user));
		// A report on a fellow viewer is stored in the reporter's profile as "id:insult". After
		// the block, felix's chat lines must vanish.
		assertEquals(List.of(felix.user.id + ":insult"), ProfileEndpoints.of(me).reports);
		await("felix's lines gone", () -> !shows(screen, "Felix hello all"));
	}

	@Test
	public void viewerReportsTheStreamAndBlocksItsHostFromTheHostsProfileAndLeaves() throws Exception {
		Party stella = party("stella", 0);
		String channel = stella.goLive().getString("channelName");
		StreamEndpoints.Stream stream = StreamEndpoints.hosted(backend.store, stella.user);
		Store.User me = party("victor", 0).user;
		LiveStreamActivity watch = watch(me, channel);
		View screen = waitForFragment(watch, LiveStreamBroadcasterFragment.class).getView();

		// The host's profile is opened directly, since the host has no chat line to tap.
		watch.showUserProfile(stella.user.id, null, null, false);
		DialogFragment profile = waitForFragment(watch, LiveStreamProfileBottomSheetDialog.class);
		View more = profile.getDialog().findViewById(R.id.iv_more);
		await("the host's profile", () -> more.getVisibility() == View.VISIBLE);
		more.performClick();
		waitForFragment(watch, LiveStreamProfileMoreBottomSheetDialog.class).getDialog().findViewById(R.id.bottomsheet_block_user_container).performClick();
		View sheet = waitForFragment(watch, LiveStreamReportBottomSheet.class).getDialog().getWindow().getDecorView();
		click(sheet, "Insults");
		((CheckBox) sheet.findViewById(R.id.blockCheckbox)).setChecked(true);
		sheet.findViewById(R.id.actionSubmit).performClick();
		// A report on the host goes to the stream as "victor: insult", not to the profile. Hence
		// the profile's report list stays empty, while the block still lands in the profile.
		await("the report", () -> stream.reports.contains("victor: insult"));
		assertTrue(ProfileEndpoints.of(me).blocked.contains(stella.user));
		// After reporting the host, the thanks text is shown and the viewer is taken out of the
		// stream.
		await("the thanks and the leave", () -> shows(screen, "we will look into this stream") && watch.isFinishing());
		assertTrue(ProfileEndpoints.of(me).reports.isEmpty());
	}

	@Test
	public void theHostsProfileHandedToTheMoreSheetSurvivesParcelling() throws Exception {
		Party stella = party("stella", 0);
		LiveStreamActivity watch = watch(party("victor", 0).user, stella.goLive().getString("channelName"));
		watch.showUserProfile(stella.user.id, null, null, false);
		View more = waitForFragment(watch, LiveStreamProfileBottomSheetDialog.class).getDialog().findViewById(R.id.iv_more);
		await("the host's profile", () -> more.getVisibility() == View.VISIBLE);
		more.performClick();
		// The more sheet's arguments go through a real Parcel. The read has to start from position
		// 0 and use VideoChatUserInfo's class loader so getParcelable can rebuild the object;
		// recycle returns the parcel once it is read.
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(waitForFragment(watch, LiveStreamProfileMoreBottomSheetDialog.class).requireArguments());
		parcel.setDataPosition(0);
		VideoChatUserInfo restored = parcel.readBundle(VideoChatUserInfo.class.getClassLoader()).getParcelable("userInfo");
		parcel.recycle();
		assertEquals(stella.user.id, restored.getUserId());
		assertEquals("stella", restored.getUsername());
	}
}
