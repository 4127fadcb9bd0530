/*
 * Drives the story capture flow end to end against the harness backend and checks the stories the
 * backend then holds. setUp clears the StoryManager singleton, grants camera and audio
 * permissions, registers one fake camera and routes binds to StoryUploadService to a service
 * instance the test holds. Each test reaches the capture screen through home(), whose one-button
 * dialog starts it. It then records through record() or picks a gallery video, and taps the upload
 * control. Because started services are only recorded under Robolectric and never run, upload()
 * hands the captured start intent to that service instance by hand.
 */
package mobi.valremex.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import app.story.StoryManager;
import backend.ShellEndpoints;
import backend.StoryEndpoints;
import backend.Store;
import mobi.valremex.R;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.main.Main;
import mobi.valremex.nd.NdOneButtonDialog;
import mobi.valremex.nd.NdStoryCaptureActivity;
import mobi.valremex.story.nd.NdStoryUploadingActivity;
import mobi.valremex.support.AppHarness;
import mobi.valremex.util.uploadservice.StoryUploadService;
import tr.com.pelmelin.support.uploadmanager.FileUploadService;

/** G-1: record (or pick), caption and upload a public story from the add-story action, with G-3 showing its progress; a refused upload. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "mobi.valremex.nd")
public class StoryCaptureTest extends AppHarness {
	private Store.User user;
	/**
	 * The one service instance that both app binds and the test's manual onStartCommand calls
	 * reach.
	 */
	private StoryUploadService uploads;

	@Before
	public void setUp() {
		// A static singleton, so stories or state from an earlier test would otherwise carry over.
		StoryManager.instance = null;
		Application app = ApplicationProvider.getApplicationContext();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		uploads = Robolectric.buildService(StoryUploadService.class).create().get();
		// Robolectric then answers the app's bindService for this component with this instance's
		// binder, so the uploading screen and upload() see the same service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StoryUploadService.class), uploads.onBind(null));
		CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
		// Gives CameraManager one camera, with id "0", so the capture screen has a camera to open.
		shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
		user = backend.store.createUser("alice", "secret1");
	}

	private MainContainerActivity home() {
		// Queues a candidate_dialog whose button action is addStory, so the main screen shows a
		// one-button dialog that leads into story capture.
		ShellEndpoints.push(user, "candidate_dialog", Map.of("title", "Share your first story", "footer", "Add story", "buttonAction", "addStory"));
		signIn(user);
		Robolectric.buildActivity(Main.class).setup();
		MainContainerActivity main = open(MainContainerActivity.class);
		// Tapping the dialog's button makes the app start the capture screen; record() or the
		// test's own open() then picks up that start.
		waitForDialog(main, NdOneButtonDialog.class).requireView().findViewById(R.id.button).performClick();
		return main;
	}

	/**
	 * Starts recording with a first tap on tv_recordNow and stops it with a second tap after
	 * millis of looper time. For example, record(6000) advances the clock 3200 ms, waits for
	 * isRecording, advances 6000 ms more and taps again.
	 */
	private NdStoryCaptureActivity record(long millis) {
		NdStoryCaptureActivity capture = open(NdStoryCaptureActivity.class);
		// Frame callbacks stay paused from the first tap until just after the second, and are
		// resumed before the final idle.
		ShadowChoreographer.setPaused(true);
		capture.findViewById(R.id.tv_recordNow).performClick();
		// Advances the main looper's clock so that tasks the first tap posted with a delay of up
		// to 3.2 s run before the recording check.
		idle(3200);
		waitUntil("the recording", () -> ((org.wysaid.view.CameraRecordGLSurfaceView) capture.findViewById(R.id.record_surface)).isRecording());
		idle(millis);
		capture.findViewById(R.id.tv_recordNow).performClick();
		ShadowChoreographer.setPaused(false);
		// Runs what the stop tap posted, now with frames running again.
		idle(100);
		return capture;
	}

	/**
	 * getNextStartedService removes each intent it returns, so start intents without a file URI
	 * are skipped and dropped. The first one that carries EXTRA_FILE_URI is delivered to the held
	 * service with start id 1.
	 */
	private void upload() {
		Intent[] started = new Intent[1];
		waitUntil("the upload", () -> (started[0] = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedService()) != null
				&& started[0].hasExtra(FileUploadService.EXTRA_FILE_URI));
		uploads.onStartCommand(started[0], 0, 1);
	}

	@Test
	public void aRecordedStoryWithCaptionIsUploadedAndSubmittedForApproval() {
		MainContainerActivity main = home();
		NdStoryCaptureActivity capture = record(6000);
		// The editing menu becomes visible only once the recorded clip plays back, so caption and
		// upload controls are tapped only after that.
		waitUntil("the playback", () -> capture.findViewById(R.id.rl_editing_menu).getVisibility() == View.VISIBLE);

		capture.findViewById(R.id.tv_editText).performClick();
		EditText caption = capture.findViewById(R.id.fmet_captionInput);
		caption.setText("Sunset at the pier");
		// The caption is applied through the IME done action, not by setText alone.
		caption.onEditorAction(EditorInfo.IME_ACTION_DONE);
		capture.findViewById(R.id.linearLayout3).performClick();
		// The uploading screen is built with no intent and set up before the upload starts, so its
		// status text follows the upload from the beginning.
		NdStoryUploadingActivity progress = Robolectric.buildActivity(NdStoryUploadingActivity.class).setup().get();
		upload();

		TextView status = progress.findViewById(R.id.status_text);
		// Compares against the string resource, so the check follows the app's localized
		// completion text.
		waitUntil("the upload status", () -> status.getText().toString().equals(progress.getString(R.string.story_status_completed)));
		assertEquals(1, StoryEndpoints.storiesOf(user).size());
		StoryEndpoints.Story story = StoryEndpoints.storiesOf(user).get(0);
		assertEquals("Sunset at the pier", story.description);
		assertEquals("camera", story.source);
		assertTrue(capture.isFinishing());
		DialogFragment approval = waitForTag(main, "storyApprovalDialog");
		assertEquals(main.getString(R.string.ls_new_approval_dialog_description), ((TextView) approval.requireView().findViewById(R.id.description)).getText().toString());
	}

	@Test
	public void aVideoPickedFromTheGalleryIsUploaded() throws Exception {
		home();
		NdStoryCaptureActivity capture = open(NdStoryCaptureActivity.class);
		File video = new File(capture.getCacheDir(), "picked.mp4");
		// A few bytes in the app's cache directory are enough to give the picker a real file URI.
		Files.write(video.toPath(), new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'});
		Uri uri = Uri.fromFile(video);
		// Makes MediaMetadataRetriever report a duration of 8000 ms for exactly this URI, as the
		// same DataSource the app builds from it.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(capture, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");

		capture.findViewById(R.id.tv_recordingGallery).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(capture).getNextStartedActivityForResult();
		// Answers the picker the gallery tap started with RESULT_OK and the video URI as its data.
		shadowOf(capture).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
		waitUntil("the playback", () -> capture.findViewById(R.id.rl_editing_menu).getVisibility() == View.VISIBLE);
		capture.findViewById(R.id.linearLayout3).performClick();
		upload();

		waitUntil("the story", () -> StoryEndpoints.storiesOf(user).size() == 1);
		assertEquals("gallery", StoryEndpoints.storiesOf(user).get(0).source);
	}

	@Test
	public void anUploadTheBackendRefusesShowsItsMessage() {
		for (int i = 0; i < StoryEndpoints.MAX_STORIES; i++) {
			StoryEndpoints.addApproved(user, "Story " + i);
		}
		home();
		NdStoryCaptureActivity capture = record(6000);
		waitUntil("the playback", () -> capture.findViewById(R.id.rl_editing_menu).getVisibility() == View.VISIBLE);
		capture.findViewById(R.id.linearLayout3).performClick();

		// String.valueOf turns a missing toast into "null", so the check keeps failing instead of
		// throwing until the toast appears.
		waitUntil("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("You can have 3 stories"));
		assertNull(shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedService());
		assertEquals(StoryEndpoints.MAX_STORIES, StoryEndpoints.storiesOf(user).size());
	}

	/**
	 * Advances the main looper's clock by millis and runs every task due within that time.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Waits until the fragment with the tag exists and its dialog is showing. The cast throws if
	 * the fragment under that tag is not a DialogFragment.
	 */
	static DialogFragment waitForTag(FragmentActivity activity, String tag) {
		DialogFragment[] found = new DialogFragment[1];
		waitUntil(tag, () -> (found[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)) != null
				&& found[0].getDialog() != null && found[0].getDialog().isShowing());
		return found[0];
	}

	/**
	 * Waits for the first fragment of the type, in fragment-manager order, whose dialog is
	 * showing, and returns it typed.
	 */
	static <T extends DialogFragment> T waitForDialog(FragmentActivity activity, Class<T> type) {
		Object[] found = new Object[1];
		waitUntil(type.getSimpleName(), () -> {
			for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
				if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
					found[0] = f;
					return true;
				}
			}
			return false;
		});
		return type.cast(found[0]);
	}
}
