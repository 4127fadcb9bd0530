/*
 * Exercises the story pager as reached from a user's profile, with alice signed in and bob as the
 * other user. openStories builds the owner's profile, waits for the stories strip to hold the
 * expected number of items, taps one and resumes the pager the tap starts. The tests check backend
 * state (watchers, remaining stories, alice's block list) rather than only the screen. The dialog
 * waits come from StoryCaptureTest as package-level helpers.
 */
package mobi.valremex.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.story.StoryManager;
import backend.ProfileEndpoints;
import backend.StoryEndpoints;
import backend.Store;
import mobi.valremex.R;
import mobi.valremex.nd.NdStoryWatchMoreOptionsBottomSheet;
import mobi.valremex.nd.NdUserStoryPagerActivity;
import mobi.valremex.profile.NdUserProfileActivity;
import mobi.valremex.support.AppHarness;
import mobi.valremex.util.uploadservice.StoryUploadService;
import model.StoryItem;

/** G-2: a user's stories in the pager from a profile's stories strip: watch, delete own, block the owner; G-4: who watched. */
@RunWith(RobolectricTestRunner.class)
public class StoryPagerTest extends AppHarness {
	/**
	 * The signed-in viewer in every test.
	 */
	private Store.User alice;
	/**
	 * The other user, whose stories alice watches or whom she blocks.
	 */
	private Store.User bob;

	@Before
	public void setUp() {
		// Clears the StoryManager singleton so stories from an earlier test do not show up here.
		StoryManager.instance = null;
		Application app = ApplicationProvider.getApplicationContext();
		StoryUploadService uploads = Robolectric.buildService(StoryUploadService.class).create().get();
		// Routes the app's binds to StoryUploadService to this instance, as in StoryCaptureTest.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StoryUploadService.class), uploads.onBind(null));
		alice = backend.store.createUser("alice", "secret1");
		bob = backend.store.createUser("bob", "secret1");
		// Signed in before any screen is built, so every request the screens send carries alice's
		// token.
		signIn(alice);
	}

	/**
	 * count must equal the number of stories the strip shows, or the wait times out after 10 s.
	 * index picks the child to tap, and 0 is the leftmost.
	 */
	private NdUserStoryPagerActivity openStories(Store.User owner, int count, int index) {
		NdUserProfileActivity profile = Robolectric.buildActivity(NdUserProfileActivity.class,
				NdUserProfileActivity.createIntent(ApplicationProvider.getApplicationContext(), owner.username, owner.id)).setup().get();
		RecyclerView strip = profile.findViewById(R.id.content_recycler_view_horizontal);
		waitUntil("the stories strip", () -> strip.getChildCount() == count);
		// Tapping a strip item starts the pager, which open() then waits for and resumes.
		strip.getChildAt(index).performClick();
		return open(NdUserStoryPagerActivity.class);
	}

	@Test
	public void watchingTwoStoriesOfAnotherUserIsRecorded() {
		StoryEndpoints.Story first = StoryEndpoints.addApproved(bob, "Morning run");
		StoryEndpoints.Story second = StoryEndpoints.addApproved(bob, "Lunch by the sea");
		NdUserStoryPagerActivity pager = openStories(bob, 2, 0);

		// Watches land in the backend story's watchers set, checked here for alice's id.
		waitUntil("the first watch", () -> first.watchers.contains(alice.id));
		assertTrue(visibleTexts(pager).contains("Morning run"));
		// On another user's story the header avatar stays invisible.
		assertEquals(View.INVISIBLE, pager.findViewById(R.id.pageHeaderAvatarView).getVisibility());
		((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(1);
		// Paging to index 1 is what triggers the second story's watch.
		waitUntil("the second watch", () -> second.watchers.contains(alice.id));
		assertTrue(visibleTexts(pager).contains("Lunch by the sea"));
		// A size of 1 means the first story kept alice's single watch after the page change.
		assertEquals(1, first.watchers.size());
	}

	@Test
	public void deletingOwnStoryRemovesItFromTheBackend() {
		StoryEndpoints.addApproved(alice, "Morning run");
		NdUserStoryPagerActivity pager = openStories(alice, 1, 0);

		// On one's own story, pageReportButton is the button that deletes the story.
		waitUntil("the delete button", () -> pager.findViewById(R.id.pageReportButton).isShown());
		pager.findViewById(R.id.pageReportButton).performClick();
		// Deletion goes through a confirm dialog tagged "ConfirmDialog"; its positive button
		// confirms.
		AlertDialog confirm = (AlertDialog) StoryCaptureTest.waitForTag(pager, "ConfirmDialog").getDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The backend's list for alice empties only after the positive button is tapped.
		waitUntil("the deletion", () -> StoryEndpoints.storiesOf(alice).isEmpty());
	}

	@Test
	public void blockingTheOwnerFromAStoryIsRecorded() {
		StoryEndpoints.addApproved(bob, "Morning run");
		NdUserStoryPagerActivity pager = openStories(bob, 1, 0);

		// On another user's story, pageLikeButton opens the more-options sheet.
		waitUntil("the options button", () -> pager.findViewById(R.id.pageLikeButton).isShown());
		pager.findViewById(R.id.pageLikeButton).performClick();
		NdStoryWatchMoreOptionsBottomSheet sheet = StoryCaptureTest.waitForDialog(pager, NdStoryWatchMoreOptionsBottomSheet.class);
		ViewGroup rows = sheet.getDialog().findViewById(R.id.nd_fragment_bottom_parent);
		// Taps the last row of the sheet's option list; the test then expects bob on alice's block
		// list.
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		waitUntil("the block", () -> ProfileEndpoints.of(alice).blocked.contains(bob));
	}

	@Test
	public void watchersSheetListsTheWatchersByNameAndOpensTheirProfile() {
		StoryEndpoints.addApproved(alice, "Morning run");
		// Alice opens her own story so the watchers sheet can be shown over the pager.
		NdUserStoryPagerActivity pager = openStories(alice, 1, 0);
		// Shows the sheet directly with one watcher, bob, and the title "1 view", without going
		// through the pager's own control.
		StoryWatchBottomSheetDialog.newInstance(new ArrayList<>(List.of(new StoryItem(bob.id, bob.username))), "1 view")
				.show(pager.getSupportFragmentManager(), "watchers");
		StoryWatchBottomSheetDialog sheet = StoryCaptureTest.waitForDialog(pager, StoryWatchBottomSheetDialog.class);

		// The Compose row may not exist yet, so the tap is retried until a clickable element
		// showing "bob" is found under the dialog's decor view.
		waitUntil("bob's row", () -> tapCompose(sheet.getDialog().getWindow().getDecorView(), "bob"));
		// The profile that the tap starts must carry bob's id in its userId extra.
		assertEquals(bob.id, waitForStart(NdUserProfileActivity.class).getStringExtra("userId"));
	}
}
