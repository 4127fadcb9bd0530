/*
 * Tests the video_chat tab's entry screen: the onboarding and rules dialogs, the gender filter
 * offer, the coin check before a search, the survey after a call, the invite offer and a host's
 * statistics. Each test sets the backend's per-user state (flags, coins, calls, points) before
 * entry() opens the screen. That state decides which dialog the screen shows first. Progress is
 * checked through backend requests, recorded events and started activities.
 */
package mobi.valremex.randomcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import backend.Store;
import mobi.valremex.R;
import mobi.valremex.nd.NdEntryOnboardingDialog;
import mobi.valremex.nd.NdOneButtonDialog;
import mobi.valremex.nd.NdRateValremexDialog;
import mobi.valremex.nd.NdRateValremexFeedbackDialog;
import mobi.valremex.videochat.activities.nd.NdVideoChatRandomCallActivity;
import mobi.valremex.videochat.dialogs.nd.NdVideoChatGenderSelectionDialog;
import mobi.valremex.videochat.fragments.nd.NdVideoChatRandomCallEntryFragment;

/** B-1: the video_chat tab, its dialogs, and the start of a search. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest extends RandomCallHarness {

	@Test
	public void newUserSeesOnboardingThenTheRulesAndTheirPhotoStartsTheSearch() {
		Store.User alice = backend.store.createUser("alice", "secret1");
		// A profile photo URL on the test backend; the test later checks the screen requested it.
		alice.profilePhoto = backend.baseUrl() + "photos/alice.jpg";
		NdVideoChatRandomCallEntryFragment entry = entry(alice);

		NdEntryOnboardingDialog onboarding = waitForFragment(entry.requireActivity(), NdEntryOnboardingDialog.class);
		assertEquals("Tap your photo to meet someone new", ((TextView) onboarding.getView().findViewById(R.id.onboarding_title)).getText().toString());
		onboarding.getView().findViewById(R.id.action).performClick();
		// The rules appear as a plain Dialog, not a fragment, so they are found through
		// ShadowDialog.
		await("the rules", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		TextView agree = ShadowDialog.getLatestDialog().findViewById(R.id.oneTimeDialogButtonTextView);
		assertEquals("I agree", agree.getText().toString());
		agree.performClick();

		launch(NdVideoChatRandomCallActivity.class);
		// Agreeing to the rules stores onboarding as seen, and the random-call activity starts.
		assertTrue(state(alice).onboardingSeen);
		assertTrue(backend.requests.contains("GET photos/alice.jpg"));
		await("the events", () -> state(alice).events.containsAll(Arrays.asList("video_chat_entry_seen", "video_chat_search_clicked")));
	}

	@Test
	public void genderChosenInTheOfferFiltersTheSearch() {
		Store.User alice = backend.store.createUser("alice", "secret1");
		// With 30 coins and onboarding seen, the screen offers the gender filter first.
		state(alice).coins = 30;
		state(alice).onboardingSeen = true;
		NdVideoChatRandomCallEntryFragment entry = entry(alice);

		NdVideoChatGenderSelectionDialog offer = waitForFragment(entry.requireActivity(), NdVideoChatGenderSelectionDialog.class);
		offer.getView().findViewById(R.id.video_chat_male_button).performClick();
		offer.getView().findViewById(R.id.dialog_button_confirm).performClick();
		launch(NdVideoChatRandomCallActivity.class);
		// The male button stores gender selection 0.
		assertEquals(0, state(alice).genderSelection);
		assertTrue(state(alice).genderDialogSeen);
		await("the filtered search", () -> backend.requests.contains("GET videochat/search"));
	}

	@Test
	public void withTooFewCoinsForTheGenderFilterTheStartButtonStartsNoSearch() {
		Store.User carol = backend.store.createUser("carol", "secret3");
		// With only 10 coins and a gender filter of 1 already set, tapping the photo must not
		// start a search.
		state(carol).coins = 10;
		state(carol).onboardingSeen = true;
		state(carol).genderSelection = 1;
		NdVideoChatRandomCallEntryFragment entry = entry(carol);

		entry.getView().findViewById(R.id.photoImageView).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.oneTimeDialogButtonTextView).performClick();
		// Gives the screen a second of looper time to start anything it would start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent started;
		// Drains every started activity, and none may be the random-call one; implicit intents
		// have no component, hence the null check.
		while ((started = shadowOf(ApplicationProvider.<Application>getApplicationContext()).getNextStartedActivity()) != null) {
			assertNotEquals(NdVideoChatRandomCallActivity.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
		}
		assertFalse(state(carol).events.contains("video_chat_search_clicked"));
	}

	@Test
	public void surveyAfterACallSendsTheRatingWithFeedback() {
		Store.User alice = backend.store.createUser("alice", "secret1");
		state(alice).onboardingSeen = true;
		state(alice).inviteDialogSeen = true;
		// One earlier call, with onboarding and the invite offer already seen, makes the survey
		// the dialog shown.
		state(alice).calls = 1;
		NdVideoChatRandomCallEntryFragment entry = entry(alice);

		NdRateValremexDialog survey = waitForFragment(entry.requireActivity(), NdRateValremexDialog.class);
		assertEquals("How were your video chats?", ((TextView) survey.getView().findViewById(R.id.nd_dialog_dynamic_decoration_title)).getText().toString());
		// The slider plays a hint animation first; the test waits for it so its own progress
		// values are not overwritten.
		await("the slider's hint", () -> survey.animationDone);
		assertEquals(5, survey.seekBar.getMax());
		// On the 0–5 slider, 5 is labelled Good and 2 Bad; the test ends on 4, which enables
		// submit.
		survey.seekBar.setProgress(5);
		assertEquals("Good", survey.rateLabel.getText().toString());
		survey.seekBar.setProgress(2);
		assertEquals("Bad", survey.rateLabel.getText().toString());
		survey.seekBar.setProgress(4);
		assertTrue(survey.submitButton.isEnabled());
		survey.submitButton.performClick();
		NdRateValremexFeedbackDialog feedback = waitForFragment(entry.requireActivity(), NdRateValremexFeedbackDialog.class);
		assertEquals("What did you like?", ((TextView) feedback.getView().findViewById(R.id.nd_dialog_dynamic_decoration_title)).getText().toString());
		((EditText) feedback.getView().findViewById(R.id.nd_rate_valremex_feedback)).setText("Nice people");
		feedback.getView().findViewById(R.id.nd_rate_valremex_submit).performClick();

		await("the thanks", () -> "Thank you for your feedback!".equals(ShadowToast.getTextOfLatestToast()));
		// The answer is recorded as one path of survey, kind, rating and feedback text.
		assertEquals(Arrays.asList("video_chat_quality/rate_given/4/Nice people"), state(alice).surveyAnswers);
	}

	@Test
	public void userWhoCannotPayAMinuteIsOfferedToInviteFriends() {
		Store.User alice = backend.store.createUser("alice", "secret1");
		// Onboarding seen but no coins set, so the screen offers to invite friends.
		state(alice).onboardingSeen = true;
		NdVideoChatRandomCallEntryFragment entry = entry(alice);

		NdOneButtonDialog invite = waitForFragment(entry.requireActivity(), NdOneButtonDialog.class);
		assertEquals("Invite your friends", ((TextView) invite.getView().findViewById(R.id.title)).getText().toString());
		invite.getView().findViewById(R.id.button).performClick();

		// The share goes through a chooser, and the ACTION_SEND intent is wrapped in its
		// EXTRA_INTENT.
		Intent chooser = shadowOf(ApplicationProvider.<Application>getApplicationContext()).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share text uses the username as the invite code.
		assertEquals("Meet me on Valremex! Use my code alice", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void hostSeesTheirCallStatisticsAndPoints() {
		Store.User bob = backend.store.createUser("bob", "secret2");
		state(bob).host = true;
		state(bob).onboardingSeen = true;
		// The host's counts appear as label and value pairs: 3 matches, 2 paid calls and 15
		// points.
		state(bob).calls = 3;
		state(bob).paidCalls = 2;
		state(bob).points = 15;
		NdVideoChatRandomCallEntryFragment entry = entry(bob);

		List<String> texts = visibleTexts(entry.requireActivity());
		assertTrue(texts.containsAll(Arrays.asList("Matches", "3", "Paid calls", "2", "Points", "15")));
		assertEquals("15", entry.pointsTextView.getText().toString());
		// A host's entry also syncs the device, as DeviceSyncTest checks in detail.
		await("the device sync", () -> backend.requests.contains("POST app/device/update"));
	}
}
