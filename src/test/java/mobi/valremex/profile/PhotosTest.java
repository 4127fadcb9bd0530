/*
 * Tests the own profile's photo viewer and profile photo upload against the in-process backend.
 * The viewer test pages between two photos and uses the more-options sheet, through choose(), to
 * make one the profile photo and delete it. The upload tests start from an add-photo dialog pushed
 * by the backend, which opens the edit screen with its upload sheet. One test feeds a real JPEG
 * back as the gallery's result and runs the upload service by hand. The other fills the photo
 * limit first and checks that no upload begins.
 */
package mobi.valremex.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import backend.ProfileEndpoints;
import backend.ShellEndpoints;
import backend.Store;
import mobi.valremex.R;
import mobi.valremex.bottomsheets.nd.NdUploadPhotoBottomSheet;
import mobi.valremex.nd.NdOneButtonDialog;
import mobi.valremex.profile.edit.nd.NdEditMyProfileActivity;
import mobi.valremex.profile.edit.nd.PhotoPreviewDialog;
import mobi.valremex.user.NdPhotoView;
import mobi.valremex.util.uploadservice.ProfilePhotoUploadService;
import tr.com.pelmelin.support.uploadmanager.FileUploadService;

/** F-3: the photo viewer from the own profile's photo; F-5: uploading a profile photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest extends ProfileHarness {
	@Before
	public void freshBroadcasts() throws Exception {
		// An earlier test's edit screen would still get this test's upload broadcasts.
		freshLocalBroadcasts();
	}

	@Test
	public void swipeTwoPhotosMakeTheSecondTheProfilePhotoAndDeleteIt() {
		Store.User alice = backend.store.createUser("alice", "secret1");
		// Photos are added straight to the store, in this order, so the viewer's pages are first
		// then second.
		ProfileEndpoints.Photo first = ProfileEndpoints.addPhoto(backend, alice, new byte[] {1}, false);
		ProfileEndpoints.Photo second = ProfileEndpoints.addPhoto(backend, alice, new byte[] {2}, false);
		// Tapping the own avatar on the profile tab opens the photo viewer.
		profileTab(alice).requireView().findViewById(R.id.user_avatar).performClick();

		NdPhotoView viewer = open(NdPhotoView.class);
		// The counter reads position/total, so "1/2" means the viewer opened on the first of two
		// photos.
		text(viewer, "1/2");
		((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1, true);
		text(viewer, "2/2");
		choose(viewer, "profile_picture_user");
		// An identity check: the backend's profile photo must be the very Photo object added
		// second.
		waitUntil("the new profile photo", () -> ProfileEndpoints.of(alice).profilePhoto == second);

		choose(viewer, "delete_user");
		// Deleting the current profile photo leaves only the first photo, and the next assertion
		// shows the profile photo falls back to it.
		waitUntil("the deletion", () -> ProfileEndpoints.of(alice).photos.equals(List.of(first)));
		assertEquals(first, ProfileEndpoints.of(alice).profilePhoto);
		text(viewer, "1/1");
	}

	/**
	 * Opens the more-options sheet, clicks the option by its view tag, then confirms with the
	 * positive button of the alert that follows; both the profile-photo and the delete action ask
	 * for this confirmation.
	 */
	private static void choose(NdPhotoView viewer, String option) {
		viewer.findViewById(R.id.user_photos_more_option).performClick();
		NdPhotosViewMoreBottomSheet more = sheet(viewer, NdPhotosViewMoreBottomSheet.class);
		more.getDialog().getWindow().getDecorView().findViewWithTag(option).performClick();
		// Runs the looper so the confirmation alert is shown before it is looked up.
		settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void uploadAProfilePhotoFromTheAddPhotoDialog() throws Exception {
		Store.User alice = backend.store.createUser("alice", "secret1");
		// The backend pushes a one-button dialog whose action is addPhoto; its button leads to the
		// edit screen with the upload sheet open.
		ShellEndpoints.push(alice, "candidate_dialog", Map.of("title", "Add a photo", "footer", "Add photo", "buttonAction", "addPhoto"));
		NdOneButtonDialog ask = waitForDialog(home(alice), NdOneButtonDialog.class);
		ask.requireView().findViewById(R.id.button).performClick();
		NdEditMyProfileActivity edit = open(NdEditMyProfileActivity.class);

		// The gallery option starts an activity for a result; the test answers that request below
		// instead of a real picker.
		sheet(edit, NdUploadPhotoBottomSheet.class).getDialog().getWindow().getDecorView().findViewWithTag("gallery").performClick();
		File file = File.createTempFile("photo", ".jpg");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// An 8×8 bitmap compressed to JPEG gives a small but valid image file for the upload.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Hands the file's URI back as the result of the gallery request the screen started, as a
		// picker would.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		sheet(edit, PhotoPreviewDialog.class).requireView().findViewById(R.id.preview_confirm_button).performClick();

		// A one-element array lets the anonymous receiver set a flag that the wait lambda below
		// can read.
		boolean[] completed = new boolean[1];
		LocalBroadcastManager.getInstance(edit).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				completed[0] = true;
			}
		}, new IntentFilter(FileUploadService.ACTION_UPLOAD_COMPLETED));
		// Robolectric records a started service but does not run it, so the test takes the start
		// intent and runs the upload service itself.
		Intent upload = waitForService();
		// startCommand(0, 1) delivers the intent with no flags and start id 1.
		Robolectric.buildService(ProfilePhotoUploadService.class, upload).create().startCommand(0, 1);
		waitUntil("the uploaded photo", () -> ProfileEndpoints.of(alice).photos.size() == 1);
		// The one uploaded photo also becomes the profile photo.
		assertEquals(ProfileEndpoints.of(alice).photos.get(0), ProfileEndpoints.of(alice).profilePhoto);
		toast("Your photo has been uploaded.");
		// The screen's own receivers were registered first, so its refresh has been posted by now.
		waitUntil("the upload's end", () -> completed[0]);
		// Once the upload has finished, the add-photo dialog is no longer among the edit screen's
		// fragments.
		assertTrue(edit.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof NdOneButtonDialog));
	}

	@Test
	public void noUploadOnceThePhotoLimitIsReached() {
		Store.User alice = backend.store.createUser("alice", "secret1");
		// Fills the user's photos up to the backend's limit before the add-photo dialog is pushed.
		for (int i = 0; i < ProfileEndpoints.PHOTO_LIMIT; i++) {
			ProfileEndpoints.addPhoto(backend, alice, new byte[] {1}, false);
		}
		ShellEndpoints.push(alice, "candidate_dialog", Map.of("title", "Add a photo", "footer", "Add photo", "buttonAction", "addPhoto"));
		waitForDialog(home(alice), NdOneButtonDialog.class).requireView().findViewById(R.id.button).performClick();
		NdEditMyProfileActivity edit = open(NdEditMyProfileActivity.class);

		// The limit's toast text is built from the same constant, so it stays right if the limit
		// changes.
		toast("You can have at most " + ProfileEndpoints.PHOTO_LIMIT + " photos. Delete one to add another.");
		assertTrue(edit.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof NdUploadPhotoBottomSheet));
		// No upload token was requested, so the upload never started.
		assertFalse(backend.requests.contains("GET android/get_photo_upload_token"));
	}

	/**
	 * Polls until a service start is recorded and keeps its intent; getNextStartedService hands
	 * each intent out once, so it is stored as it is read.
	 */
	private static Intent waitForService() {
		Intent[] next = new Intent[1];
		waitUntil("the upload", () -> (next[0] = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedService()) != null);
		return next[0];
	}
}
