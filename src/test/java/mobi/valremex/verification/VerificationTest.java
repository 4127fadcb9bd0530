/*
 * Drives the verification screens in Robolectric against the test backend. A pushed shell dialog
 * leads from the home container to the status screen, whose rows and footer button are checked.
 * The phone step sends an SMS code whose value is read back from the log, then confirms it. The
 * gesture step takes two shots and reaches a review screen, which is tried with a working and a
 * stopped backend. A last test follows the verify-email prompt to the e-mail settings. phoneScreen
 * stores user, status and phoneRequest for the later calls, so returnResult only works after
 * phoneScreen.
 */
package mobi.valremex.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.text.AnnotatedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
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
import mobi.valremex.verification.phone.PhoneNumberActivity;
import mobi.valremex.shell.ShellHarness;

/** H-1 status screen and its phone step, H-2 gesture photo verification, H-3 change e-mail from the verify prompt. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest extends ShellHarness {
	/**
	 * Set by each test before statusScreen, which pushes its dialog to this user.
	 */
	private Store.User user;
	private MainContainerActivity main;
	/**
	 * Assigned only by phoneScreen. The other tests keep the status screen in a local variable of
	 * the same name.
	 */
	private VerificationStatusActivity status;
	/**
	 * The intent the status screen started. receiveResult needs it to match the pending request.
	 */
	private Intent phoneRequest;

	private VerificationStatusActivity statusScreen() {
		ShellEndpoints.push(user, "candidate_dialog", Map.of("title", "Verify your phone", "footer", "Verify",
				"buttonAction", "verifyPhone", "phone", "+15550100"));
		main = home(user);
		NdOneButtonDialog prompt = waitForDialog(main, NdOneButtonDialog.class);
		prompt.requireView().findViewById(R.id.button).performClick();
		VerificationStatusActivity status = open(VerificationStatusActivity.class);
		// frame() always returns true and steps the clock by 20 ms. Putting it first in the &&
		// advances the looper on every poll before the views are read. The wait ends once exactly
		// five child views are laid out.
		waitUntil("the steps", () -> frame() && status.recyclerView.getVisibility() == View.VISIBLE && status.recyclerView.getChildCount() == 5);
		return status;
	}

	/**
	 * Exists only to be chained into wait conditions for its side effect.
	 */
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
		// Set before statusScreen so it is in place when the backend first answers. With it,
		// exactly one row reads approved.
		user.profilePhoto = backend.baseUrl() + "photos/1_720.jpg";
		VerificationStatusActivity status = statusScreen();

		List<String> texts = visibleTexts(status);
		assertTrue(texts.contains("Verify your profile"));
		// Each status string is counted by whole-text equality, so a label containing it as a
		// substring does not count.
		assertEquals(1, texts.stream().filter(status.getString(R.string.vstatus_approved)::equals).count());
		assertEquals(3, texts.stream().filter(status.getString(R.string.not_verified)::equals).count());
		assertTrue(texts.contains(status.getString(R.string.verification_hand_gesture)));

		status.footerText.performClick();
		NdOneButtonDialog next = waitForDialog(status, NdOneButtonDialog.class);
		assertEquals("Verify your phone number", ((TextView) next.requireView().findViewById(R.id.title)).getText().toString());
	}

	/** The phone screen the status screen starts for its phone step; the code it sends, typed in. */
	private PhoneNumberActivity phoneScreen() {
		user = backend.store.createUser("alice", "secret1");
		status = statusScreen();
		// The status screen starts the phone screen on its own after the prompt's verifyPhone
		// button.
		phoneRequest = waitForStart(PhoneNumberActivity.class);
		PhoneNumberActivity phone = Robolectric.buildActivity(PhoneNumberActivity.class, phoneRequest).setup().get();
		type(phone, "2015550123");
		// Retried until tapCompose reports true, that is, once the send button is in the tree.
		waitUntil("the send button", () -> tapCompose(phone.getWindow().getDecorView(), phone.getString(R.string.send_code)));
		// Gives the confirmation dialog time to appear before its positive button is pressed.
		stepClock(100);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The continue label is what tells the code-entry stage apart from number entry.
		waitUntil("the code screen", () -> frame() && composeTexts(phone).contains(phone.getString(R.string.continue_text)));
		return phone;
	}

	private static void type(Activity activity, String text) {
		SemanticsNode[] field = new SemanticsNode[1];
		// Each poll steps one frame, then searches from the root. The assignment inside the
		// condition keeps the field that was found.
		waitUntil("a text field", () -> frame() && (field[0] = field(root(activity.getWindow().getDecorView()).getSemanticsOwner().getRootSemanticsNode())) != null);
		// Invokes the SetText semantics action with a plain AnnotatedString (no span or paragraph
		// styles), which replaces the field's content.
		field[0].getConfig().get(SemanticsActions.INSTANCE.getSetText()).getAction().invoke(new AnnotatedString(text, List.of(), List.of()));
		stepClock(100);
	}

	/**
	 * Returns the node itself if it accepts SetText, otherwise the first match among its children
	 * in order, or null when the subtree has none.
	 */
	private static SemanticsNode field(SemanticsNode node) {
		if (node.getConfig().contains(SemanticsActions.INSTANCE.getSetText())) {
			return node;
		}
		return node.getChildren().stream().map(VerificationTest::field).filter(f -> f != null).findFirst().orElse(null);
	}

	/**
	 * On the code stage, the first editable field found is the code field.
	 */
	private static void submitCode(PhoneNumberActivity phone, String code) {
		type(phone, code);
		tapCompose(phone.getWindow().getDecorView(), phone.getString(R.string.continue_text));
		stepClock(100);
	}

	/** Hands the closed phone screen's result back to the status screen, as Android does. */
	private void returnResult(PhoneNumberActivity phone) {
		assertTrue(phone.isFinishing());
		shadowOf(status).receiveResult(phoneRequest, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
	}

	private long nextStepRequests() {
		// Recorded requests are "METHOD path" strings, so equality picks out one endpoint exactly.
		return backend.requests.stream().filter("GET valremex/profile/next_verification_step"::equals).count();
	}

	@Test
	public void phoneStepSucceedsWithTheSentCode() {
		PhoneNumberActivity phone = phoneScreen();
		// The greedy ".*: " removes everything up to the last ": ", so a message ending in ":
		// 123456" yields "123456".
		String sent = ShadowLog.getLogsForTag("SmsVerificationService").get(0).msg.replaceAll(".*: ", "");
		submitCode(phone, sent);
		returnResult(phone);
		NdOneButtonDialog next = waitForDialog(status, NdOneButtonDialog.class);
		assertEquals("Add a profile photo", ((TextView) next.requireView().findViewById(R.id.title)).getText().toString());
		waitUntil("the phone step verified", () -> frame() && visibleTexts(status).contains(status.getString(R.string.vstatus_approved)));
		List<String> texts = visibleTexts(status);
		// Relies on visibleTexts listing a row's status right after its step label.
		assertEquals(status.getString(R.string.vstatus_approved), texts.get(texts.indexOf(status.getString(R.string.step_phone_verification)) + 1));
	}

	@Test
	public void phoneStepFailsWithAWrongCode() {
		PhoneNumberActivity phone = phoneScreen();
		String sent = ShadowLog.getLogsForTag("SmsVerificationService").get(0).msg.replaceAll(".*: ", "");
		// Both counts are taken before the wrong code is sent, so the later checks see only
		// requests made after it.
		long asked = nextStepRequests();
		long reloads = backend.requests.stream().filter("GET valremex/profile/verification_status"::equals).count();
		// Chooses a code that is sure to differ from the one that was sent.
		submitCode(phone, sent.equals("000000") ? "111111" : "000000");
		waitUntil("the error", () -> frame() && composeTexts(phone).contains(phone.getString(R.string.auth_sdk_error)));
		// Two back presses 100 ms apart are needed before the screen is finishing, as returnResult
		// asserts.
		phone.onBackPressed();
		stepClock(100);
		phone.onBackPressed();
		returnResult(phone);
		waitUntil("the reload", () -> backend.requests.stream().filter("GET valremex/profile/verification_status"::equals).count() > reloads);
		// A failed code must trigger a status reload but no new next-step request.
		assertEquals(asked, nextStepRequests());
	}

	/** From the status screen's button through both gesture shots to the review screen. */
	private ActivityController<NdVerificationPostPhotoCaptureActivity> review() {
		user = backend.store.createUser("alice", "secret1");
		user.profilePhoto = backend.baseUrl() + "photos/1_720.jpg";
		// With the phone step already verified, the footer leads to the gesture prompt instead of
		// the phone prompt.
		VerificationEndpoints.of(user).status.put("phone", "verified");
		VerificationStatusActivity status = statusScreen();

		status.footerText.performClick();
		CandidateVerificationDialog prompt = waitForDialog(status, CandidateVerificationDialog.class);
		prompt.requireView().findViewById(R.id.textview_action).performClick();
		NdVerificationPhotoCaptureActivity capture = open(NdVerificationPhotoCaptureActivity.class);
		for (String step : new String[] {"1", "2"}) {
			// Each shot waits until the step counter shows that gesture's number and loading has
			// ended. Clicking earlier would hit the wrong step.
			waitUntil("gesture " + step, () -> frame() && step.equals(capture.stepText.getText().toString()) && capture.loadingView.getVisibility() == View.GONE);
			capture.findViewById(R.id.captureButtonContainer).performClick();
			// Loading becoming visible confirms the click took the shot. The 600 ms step lets it
			// finish before the next gesture.
			waitUntil("the shot", () -> capture.loadingView.getVisibility() == View.VISIBLE);
			stepClock(600);
		}
		// Returns the controller, not the activity, so a test can drive its lifecycle to the end.
		return Robolectric.buildActivity(NdVerificationPostPhotoCaptureActivity.class, waitForStart(NdVerificationPostPhotoCaptureActivity.class)).setup();
	}

	@Test
	public void gesturePhotosAreSubmittedAndTheStepIsDone() {
		ActivityController<NdVerificationPostPhotoCaptureActivity> controller = review();
		NdVerificationPostPhotoCaptureActivity post = controller.get();
		assertTrue(visibleTexts(post).contains("Do they match the gestures?"));
		post.continueButton.performClick();
		waitUntil("the submit", post::isFinishing);
		// Takes the finished review screen through pause, stop and destroy before the backend's
		// state is checked.
		controller.pause().stop().destroy();

		assertEquals("verified", VerificationEndpoints.of(user).status.get("gesture"));
		assertEquals(2, VerificationEndpoints.of(user).gesturePhotos.size());
		// Waited for, not asserted, because the follow-up request can arrive after the review
		// screen has finished.
		waitUntil("the next step", () -> backend.requests.stream().filter("GET valremex/profile/next_verification_step"::equals).count() >= 2);
	}

	@Test
	public void failedSubmitKeepsTheReviewScreenOpenForAnotherTry() {
		NdVerificationPostPhotoCaptureActivity post = review().get();
		// Stopping the backend makes the submit fail. The screen must hide its overlay, stay open
		// and leave submitted false so the user can tap again.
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
		// All three steps are verified and the story is still waiting, so no step is left to ask
		// for.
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
		// The prompt must also close once the settings screen has been started.
		waitUntilGone(dialog);
	}
}
