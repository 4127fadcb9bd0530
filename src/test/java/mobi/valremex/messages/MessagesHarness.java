package mobi.valremex.messages;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.story.PrivateStoryManager;
import backend.MessageEndpoints;
import contract.MessageTarget;
import backend.Store;
import mobi.valremex.R;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.main.Main;
import mobi.valremex.nd.NdMessageBoxPagerFragment;
import mobi.valremex.support.AppHarness;
import mobi.valremex.util.uploadservice.AudioUploadService;
import mobi.valremex.util.uploadservice.MessagePhotoUploadService;
import mobi.valremex.util.uploadservice.PrivateVideoUploadService;
import tr.com.pelmelin.support.uploadmanager.FileUploadService;

/** Starts the app from Main with a signed-in user and opens its messages tab. */
abstract class MessagesHarness extends AppHarness {

	/** A user of 25, as the inbox rows show them ("name, 25"). */
	Store.User user(String name) {
		Store.User user = backend.store.createUser(name, "secret1");
		user.birth = LocalDate.now().minusYears(25).toString();
		return user;
	}

	MessageEndpoints.Box box() {
		return MessageEndpoints.of(backend.store);
	}

	private final Map<String, Service> services = new HashMap<>();
	private int startId;

	MainContainerActivity home(Store.User user) {
		Application app = ApplicationProvider.getApplicationContext();
		PrivateStoryManager.instance = null;
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		for (Class<? extends Service> type : List.of(MessagePhotoUploadService.class, AudioUploadService.class, PrivateVideoUploadService.class)) {
			Service service = Robolectric.buildService(type).create().get();
			services.put(type.getName(), service);
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(null));
		}
		signIn(user);
		Robolectric.buildActivity(Main.class).setup();
		return open(MainContainerActivity.class);
	}

	/** Drops the app's requests still running, so no answer of this test reaches the next one. */
	@After
	public void cancelRequests() {
		CoreApplication.getInstance().getNetworkHelper().getRequestQueue().cancelAll(request -> true);
	}

	/** Hands the uploads the app started to its upload services, as Android does (Robolectric lists binds as starts too). */
	void runStartedServices() {
		Application app = ApplicationProvider.getApplicationContext();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			if (intent.hasExtra(FileUploadService.EXTRA_UPLOAD_IDENTIFIER)) {
				services.get(intent.getComponent().getClassName()).onStartCommand(intent, 0, ++startId);
			}
		}
	}

	/** Whether the app started an activity with the action or of the class since the last call. */
	static boolean started(String actionOrClass) {
		Application app = ApplicationProvider.getApplicationContext();
		boolean found = false;
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
			found |= actionOrClass.equals(intent.getAction()) || intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName());
		}
		return found;
	}

	/** Opens the conversation with the user from the inbox and waits for the text. */
	NdMessageView openThread(Store.User me, Store.User other, String text) {
		NdMessageBoxPagerFragment inbox = messagesTab(home(me));
		String title = other.namesurname + ", 25";
		InboxTest.row(InboxTest.loaded(inbox.pagerAdapter.fragmentAt(0), title), title).performClick();
		NdMessageView thread = open(NdMessageView.class);
		waitUntil(text, () -> visibleTexts(thread).contains(text));
		return thread;
	}

	static MessageTarget target(Store.User user) {
		return new MessageTarget() {
			@Override
			public String getUserId() {
				return user.id;
			}

			@Override
			public String getUsername() {
				return user.username;
			}
		};
	}

	NdMessageBoxPagerFragment messagesTab(MainContainerActivity main) {
		main.findViewById(R.id.chatFragment).performClick();
		NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
		Fragment[] shown = new Fragment[1];
		waitUntil("the messages tab", () -> (shown[0] = host.getChildFragmentManager().getPrimaryNavigationFragment()) instanceof NdMessageBoxPagerFragment
				&& shown[0].getView() != null && shown[0].getView().isShown());
		return (NdMessageBoxPagerFragment) shown[0];
	}
}
