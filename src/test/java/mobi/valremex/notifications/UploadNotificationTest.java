/*
 * Checks that a profile photo upload shows an ongoing progress notification and that the
 * notification is removed when the upload ends, whether it succeeds or fails. choosePhoto goes
 * through the add-photo prompt, the edit screen's bottom sheet, a gallery pick and the preview
 * dialog, and returns the service intent the app started without running it. Each test then runs
 * ProfilePhotoUploadService itself with that intent, so it decides whether the backend is up
 * before the upload begins. dialog polls the activity's fragments, advancing the main looper,
 * until one of the given type shows its dialog.
 */
package mobi.valremex.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import backend.ProfileEndpoints;
import backend.ShellEndpoints;
import backend.Store;
import mobi.valremex.R;
import mobi.valremex.bottomsheets.nd.NdUploadPhotoBottomSheet;
import mobi.valremex.nd.NdOneButtonDialog;
import mobi.valremex.profile.edit.nd.NdEditMyProfileActivity;
import mobi.valremex.profile.edit.nd.PhotoPreviewDialog;
import mobi.valremex.util.uploadservice.ProfilePhotoUploadService;

/** J-3: an upload's progress shows as a notification, which goes when the upload ends. */
@RunWith(RobolectricTestRunner.class)
public class UploadNotificationTest extends PushHarness {

	/** Picks a photo in the edit screen the add-photo prompt opens, up to the start of its upload. */
	private Intent choosePhoto(Store.User user) throws Exception {
		// A candidate_dialog whose button action is addPhoto makes home show the one-button prompt
		// that leads to the edit screen.
		ShellEndpoints.push(user, "candidate_dialog", Map.of("title", "Add a photo", "footer", "Add photo", "buttonAction", "addPhoto"));
		waitForDialog(home(user), NdOneButtonDialog.class).requireView().findViewById(R.id.button).performClick();
		NdEditMyProfileActivity edit = open(NdEditMyProfileActivity.class);
		dialog(edit, NdUploadPhotoBottomSheet.class).getDialog().getWindow().getDecorView().findViewWithTag("gallery").performClick();
		File file = File.createTempFile("photo", ".jpg");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a real 8 by 8 JPEG so the app can decode the picked file.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Answers the gallery request with the temporary file's URI.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		dialog(edit, PhotoPreviewDialog.class).requireView().findViewById(R.id.preview_confirm_button).performClick();
		Intent[] upload = new Intent[1];
		// The started service intent is only captured here; the tests run the service themselves.
		waitUntil("the upload", () -> (upload[0] = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedService()) != null);
		return upload[0];
	}

	@Test
	public void theUploadShowsItsProgressUntilItIsDone() throws Exception {
		Store.User alice = backend.store.createUser("alice", "secret1");
		Intent upload = choosePhoto(alice);

		synchronized (alice) {
			// Start id 1 is the first command given to this service.
			Robolectric.buildService(ProfilePhotoUploadService.class, upload).create().startCommand(0, 1);
			waitUntil("the upload at the backend", () -> backend.requests.contains("POST upload/photo"));
			waitUntil("the progress notification", () -> shown().stream().anyMatch(n -> title(n).startsWith("Uploading")));
			Notification progress = shown().get(0);
			// A maximum of 100 means progress is reported as a percentage.
			assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
			assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		}

		// The photo reaching the profile comes before the notification is expected to go.
		waitUntil("the uploaded photo", () -> ProfileEndpoints.of(alice).photos.size() == 1);
		waitUntil("the end of the notification", () -> shown().isEmpty());
	}

	@Test
	public void aFailedUploadEndsItsNotification() throws Exception {
		Store.User alice = backend.store.createUser("alice", "secret1");
		Intent upload = choosePhoto(alice);
		// With the backend stopped, the upload's request fails.
		backend.stop();

		Robolectric.buildService(ProfilePhotoUploadService.class, upload).create().startCommand(0, 1);

		waitUntil("the error", () -> {
			// Each poll advances the main looper so the error toast the failure posts can be
			// shown.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return org.robolectric.shadows.ShadowToast.getLatestToast() != null;
		});
		waitUntil("the end of the notification", () -> shown().isEmpty());
	}

	private static String title(Notification notification) {
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	private static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> type) {
		Object[] found = new Object[1];
		waitUntil(type.getSimpleName(), () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
				// Only a fragment whose dialog is currently showing counts; if several match, the
				// last one in the manager's list is returned.
				if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
					found[0] = f;
				}
			}
			return found[0] != null;
		});
		return type.cast(found[0]);
	}
}
