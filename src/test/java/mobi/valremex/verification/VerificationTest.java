package mobi.valremex.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.ShellEndpoints;
import backend.Store;
import backend.VerificationEndpoints;
import mobi.valremex.R;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.activities.nd.VerificationStatusActivity;
import mobi.valremex.nd.CandidateVerificationDialog;
import mobi.valremex.nd.NdOneButtonDialog;
import mobi.valremex.nd.NdVerificationPhotoCaptureActivity;
import mobi.valremex.nd.NdVerificationPostPhotoCaptureActivity;
import mobi.valremex.nd.VerifyEmailDialog;
import mobi.valremex.preferences.activity.NdActivityChangeEmailPreferences;
import mobi.valremex.shell.ShellHarness;

/** H-1 status screen, H-2 gesture photo verification, H-3 change e-mail from the verify prompt. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest extends ShellHarness {
	private Store.User user;
	private MainContainerActivity main;

	private VerificationStatusActivity statusScreen() {
		ShellEndpoints.push(user, "candidate_dialog", Map.of("title", "Verify your phone", "footer", "Verify",
				"buttonAction", "verifyPhone", "phone", "+15550100"));
		main = home(user);
		NdOneButtonDialog prompt = waitForDialog(main, NdOneButtonDialog.class);
		prompt.requireView().findViewById(R.id.button).performClick();
		VerificationStatusActivity status = open(VerificationStatusActivity.class);
		waitUntil("the steps", () -> frame() && status.recyclerView.getVisibility() == View.VISIBLE && status.recyclerView.getChildCount() == 5);
		return status;
	}

	private static boolean frame() {
		stepClock(20);
		return true;
	}

	private static void stepClock(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void statusScreenListsTheStepsAndItsButtonAsksForTheNextStep() {
		user = backend.store.createUser("alice", "secret1");
		user.profilePhoto = backend.baseUrl() + "photos/1_720.jpg";
		VerificationStatusActivity status = statusScreen();

		List<String> texts = visibleTexts(status);
		assertTrue(texts.contains("Verify your profile"));
		assertEquals(1, texts.stream().filter(status.getString(R.string.vstatus_approved)::equals).count());
		assertEquals(3, texts.stream().filter(status.getString(R.string.not_verified)::equals).count());
		assertTrue(texts.contains(status.getString(R.string.verification_hand_gesture)));

		status.footerText.performClick();
		NdOneButtonDialog next = waitForDialog(status, NdOneButtonDialog.class);
		assertEquals("Verify your phone number", ((TextView) next.requireView().findViewById(R.id.title)).getText().toString());
	}

	/** From the status screen's button through both gesture shots to the review screen. */
	private ActivityController<NdVerificationPostPhotoCaptureActivity> review() {
		user = backend.store.createUser("alice", "secret1");
		user.profilePhoto = backend.baseUrl() + "photos/1_720.jpg";
		VerificationEndpoints.of(user).status.put("phone", "verified");
		VerificationStatusActivity status = statusScreen();

		status.footerText.performClick();
		CandidateVerificationDialog prompt = waitForDialog(status, CandidateVerificationDialog.class);
		prompt.requireView().findViewById(R.id.textview_action).performClick();
		NdVerificationPhotoCaptureActivity capture = open(NdVerificationPhotoCaptureActivity.class);
		for (String step : new String[] {"1", "2"}) {
			waitUntil("gesture " + step, () -> frame() && step.equals(capture.stepText.getText().toString()) && capture.loadingView.getVisibility() == View.GONE);
			capture.findViewById(R.id.captureButtonContainer).performClick();
			waitUntil("the shot", () -> capture.loadingView.getVisibility() == View.VISIBLE);
			stepClock(600);
		}
		return Robolectric.buildActivity(NdVerificationPostPhotoCaptureActivity.class, waitForStart(NdVerificationPostPhotoCaptureActivity.class)).setup();
	}

	@Test
	public void gesturePhotosAreSubmittedAndTheStepIsDone() {
		ActivityController<NdVerificationPostPhotoCaptureActivity> controller = review();
		NdVerificationPostPhotoCaptureActivity post = controller.get();
		assertTrue(visibleTexts(post).contains("Do they match the gestures?"));
		post.continueButton.performClick();
		waitUntil("the submit", post::isFinishing);
		controller.pause().stop().destroy();

		assertEquals("verified", VerificationEndpoints.of(user).status.get("gesture"));
		assertEquals(2, VerificationEndpoints.of(user).gesturePhotos.size());
		waitUntil("the next step", () -> backend.requests.stream().filter("GET valremex/profile/next_verification_step"::equals).count() >= 2);
	}

	@Test
	public void failedSubmitKeepsTheReviewScreenOpenForAnotherTry() {
		NdVerificationPostPhotoCaptureActivity post = review().get();
		backend.stop();
		post.continueButton.performClick();

		waitUntil("the error", () -> post.getString(R.string.error_default).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, post.overlay.getVisibility());
		assertFalse(post.isFinishing());
		assertFalse(post.submitted);
	}

	@Test
	public void statusScreenHidesItsButtonWhenNoStepIsLeft() {
		user = backend.store.createUser("alice", "secret1");
		for (String step : new String[] {"phone", "photo", "gesture"}) {
			VerificationEndpoints.of(user).status.put(step, "verified");
		}
		VerificationEndpoints.of(user).status.put("story", "waitingApproval");
		VerificationStatusActivity status = statusScreen();

		assertTrue(visibleTexts(status).contains(status.getString(R.string.vstatus_waiting)));
		assertEquals(View.GONE, status.footerText.getVisibility());
	}

	@Test
	public void verifyEmailPromptOpensTheEmailSettings() {
		user = backend.store.createUser("alice", "secret1");
		user.email = "alice@mail.example";
		ShellEndpoints.push(user, "verify_email_dialog", Map.of("title", "Verify your e-mail", "email", user.email,
				"changeEmailButtonText", "Change e-mail", "resendButtonText", "Send again"));
		main = home(user);
		VerifyEmailDialog dialog = waitForDialog(main, VerifyEmailDialog.class);
		dialog.requireView().findViewById(R.id.emailButton).performClick();
		waitForStart(NdActivityChangeEmailPreferences.class);
		waitUntilGone(dialog);
	}
}
