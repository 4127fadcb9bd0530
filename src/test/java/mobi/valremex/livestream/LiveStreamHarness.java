package mobi.valremex.livestream;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.callwaiting.LiveStreamPreviewFragment;
import backend.RandomCallEndpoints;
import backend.Store;
import mobi.valremex.calls.Phone;
import backend.StreamEndpoints;
import mobi.valremex.R;
import mobi.valremex.randomcall.RandomCallHarness;
import mobi.valremex.videochat.activities.nd.LiveStreamActivity;
import mobi.valremex.videochat.fragments.nd.LiveStreamBroadcasterFragment;
import tr.com.pelmelin.videochat.VideoChatConfigurationManager;
import tr.com.pelmelin.videochat.helpers.VideoChatCallManager;

/** Starts a stream from the video_chat tab's go-live button and drives the screens of a stream. */
abstract class LiveStreamHarness extends RandomCallHarness {
	private final List<Party> parties = new ArrayList<>();
	private final List<Phone> phones = new ArrayList<>();

	/** A call the last test rang leaves the call manager dropping requests for two seconds. */
	@Before
	public void freshCallManager() throws Exception {
		Field calls = VideoChatCallManager.class.getDeclaredField("cachedInstance");
		calls.setAccessible(true);
		calls.set(null, null);
	}

	@After
	public void leaveStreams() {
		parties.forEach(Party::release);
		phones.forEach(Phone::release);
		VideoChatConfigurationManager.getInstance().setUserInLiveStream(false);
	}

	Party party(String name, int coins) {
		Store.User user = backend.store.createUser(name, "secret1");
		user.namesurname = name.substring(0, 1).toUpperCase() + name.substring(1);
		RandomCallEndpoints.of(user).coins = coins;
		Party party = new Party(backend, user);
		parties.add(party);
		return party;
	}

	/** Another user's phone, signed in to the backend and RTM as a caller's phone is. */
	Phone phone(String name, int coins) throws Exception {
		Phone phone = new Phone(backend, party(name, coins).user).start();
		phones.add(phone);
		return phone;
	}

	/** A host allowed to go live taps "Go live" on the video_chat tab, picks a tag and starts the stream. */
	LiveStreamActivity goLive(Store.User host) {
		LiveStreamActivity live = preview(host);
		start(live);
		return live;
	}

	/** A host allowed to go live taps "Go live" on the video_chat tab and gets the stream's preview. */
	LiveStreamActivity preview(Store.User host) {
		RandomCallEndpoints.of(host).host = true;
		StreamEndpoints.allowLive(host);
		View button = entry(host).getView().findViewById(R.id.goLiveButton);
		await("the go-live button", () -> button.getVisibility() == View.VISIBLE);
		button.performClick();
		LiveStreamActivity live = launch(LiveStreamActivity.class);
		waitForFragment(live, LiveStreamPreviewFragment.class);
		return live;
	}

	/** Picks the "music" tag in the preview and starts the stream. */
	static void start(LiveStreamActivity live) {
		View preview = waitForFragment(live, LiveStreamPreviewFragment.class).getView();
		click(preview, "#music");
		preview.findViewById(R.id.confirmButton).performClick();
		waitForFragment(live, LiveStreamBroadcasterFragment.class);
	}

	/** Clicks the view showing that text, or the clickable view holding it. */
	static void click(View root, String text) {
		View[] found = new View[1];
		await("a view showing " + text, () -> (found[0] = find(root, text)) != null);
		View view = found[0];
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static boolean shows(View root, String text) {
		return find(root, text) != null;
	}
}
