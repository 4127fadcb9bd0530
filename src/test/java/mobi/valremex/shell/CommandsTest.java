/*
 * Robolectric tests for commands the backend pushes to a user and delivers in its panel answer.
 * Each test queues a command with its payload through ShellEndpoints.push, opens the home screen
 * for that user, waits for the dialog fragment or activity the command leads to, and presses its
 * buttons. Results are read back from the user's Store.User record (rate results, consents, seen
 * gift dialogs, the count of confirmation mails sent) or from the activity that was started. A
 * second command for a home screen that is already open is fetched by clicking another tab, which
 * makes the screen ask for the panel again.
 */
package mobi.valremex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.ShellEndpoints;
import backend.Store;
import mobi.valremex.R;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.activities.nd.VerificationStatusActivity;
import mobi.valremex.captcha.CaptchaActivity;
import mobi.valremex.gift.historyList.GiftListHistoryActivity;
import mobi.valremex.nd.CandidateVerificationDialog;
import mobi.valremex.nd.NdGiftReceivedDialog;
import mobi.valremex.nd.NdGiftSentDialog;
import mobi.valremex.nd.NdHorizontalTwoButtonsDialog;
import mobi.valremex.nd.NdOneButtonDialog;
import mobi.valremex.nd.NdVerificationPhotoCaptureActivity;
import mobi.valremex.nd.VerifyEmailDialog;
import mobi.valremex.preferences.activity.NdActivityFeedbackPreferences;
import mobi.valremex.videochat.dialogs.nd.NdForceRateHardDialog;
import mobi.valremex.videochat.dialogs.nd.NdForceRateSoftDialog;
import mobi.valremex.videochat.dialogs.nd.NdGdprConsentDialog;

/** J-1: each server-pushed command, carried by the panel answer, opens its dialog or screen; its buttons reach their endpoints. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest extends ShellHarness {
	/**
	 * Set by homeWith or by tests that create their own user; assertions read it after the buttons
	 * are pressed.
	 */
	private Store.User user;

	/**
	 * The command is pushed before the home screen opens, so it comes with the first panel answer
	 * the screen receives.
	 */
	private MainContainerActivity homeWith(String command, Map<String, Object> payload) {
		user = backend.store.createUser("alice", "secret1");
		ShellEndpoints.push(user, command, payload);
		return home(user);
	}

	/**
	 * The button must be shown and enabled before the click, because performClick would run the
	 * listener of a hidden or disabled view as well.
	 */
	private static void click(DialogFragment dialog, int id) {
		View button = dialog.requireView().findViewById(id);
		assertTrue(button.isShown() && button.isEnabled());
		button.performClick();
	}

	/**
	 * requireView throws when the dialog has no view, so this is called only after waitForDialog
	 * has returned the dialog.
	 */
	private static String text(DialogFragment dialog, int id) {
		return ((TextView) dialog.requireView().findViewById(id)).getText().toString();
	}

	@Test
	public void forceRateLeadsToTheStarsAndRecordsTheRatingAndTheClose() {
		MainContainerActivity main = homeWith("force_rate", Map.of("duration", 30));
		NdForceRateHardDialog hard = waitForDialog(main, NdForceRateHardDialog.class);
		click(hard, R.id.btn_yes);

		NdForceRateSoftDialog soft = waitForDialog(main, NdForceRateSoftDialog.class);
		View stars = soft.requireView().findViewById(R.id.stars);
		// The touch lands one pixel inside the fourth star (index 3), which gives the rating 4
		// recorded as yes/force/4.
		float x = soft.stars[3].getX() + 1;
		long now = SystemClock.uptimeMillis();
		// A lone ACTION_DOWN at height 1 is dispatched to the stars container; no ACTION_UP
		// follows it.
		stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
		click(soft, R.id.btn_yes);

		// Two results are expected: the rating from the soft dialog and forcerate_closed with
		// rating 0 for the hard one; after that the hard dialog must be gone and the feedback
		// screen started.
		waitUntil("both answers", () -> user.rateResults.size() == 2);
		assertTrue(user.rateResults.contains("yes/force/4"));
		assertTrue(user.rateResults.contains("forcerate_closed/force/0"));
		waitUntilGone(hard);
		waitForStart(NdActivityFeedbackPreferences.class);
	}

	@Test
	public void softRateLaterRecordsNo() {
		MainContainerActivity main = homeWith("soft_rate", Map.of());
		NdForceRateSoftDialog soft = waitForDialog(main, NdForceRateSoftDialog.class);
		click(soft, R.id.btn_later);

		// Later must leave exactly one result, no/soft/0.
		waitUntil("the answer", () -> user.rateResults.equals(List.of("no/soft/0")));
		waitUntilGone(soft);
	}

	@Test
	public void privacyPolicyAgreeCallsItsCallback() {
		// The callbacks are backend paths carrying the consent and the answer as query parameters;
		// agreeing must reach the first one, stored under privacy_policy.
		MainContainerActivity main = homeWith("force_privacy_policy_valremex", Map.of(
				"header", "Our privacy policy changed",
				"button_agree_text", "I agree",
				"button_read_terms_text", "Read the terms",
				"button_agree_callback", "valremex/consent/answer?consent=privacy_policy&answer=agree",
				"button_read_terms_callback", "valremex/consent/answer?consent=privacy_policy&answer=read_terms",
				"link_terms", "https://app.example/terms"));
		NdHorizontalTwoButtonsDialog dialog = waitForDialog(main, NdHorizontalTwoButtonsDialog.class);
		assertEquals("Our privacy policy changed", text(dialog, R.id.title));
		click(dialog, R.id.positiveButton);

		waitUntil("the consent", () -> "agree".equals(user.consents.get("privacy_policy")));
		waitUntilGone(dialog);
	}

	@Test
	public void adConsentRefusalCallsTheNegativeCallback() {
		MainContainerActivity main = homeWith("force_adconsent_valremex", Map.of(
				"title", "Personalised ads",
				"button_positive_text", "Allow",
				"button_negative_text", "Refuse",
				"button_positive_callback", "valremex/consent/answer?consent=ads&answer=yes",
				"button_negative_callback", "valremex/consent/answer?consent=ads&answer=no"));
		NdGdprConsentDialog dialog = waitForDialog(main, NdGdprConsentDialog.class);
		assertEquals("Personalised ads", text(dialog, R.id.dialogTitle));
		// The negative button must call the negative callback, stored as no under ads.
		click(dialog, R.id.dialogButtonNegative);

		waitUntil("the consent", () -> "no".equals(user.consents.get("ads")));
		waitUntilGone(dialog);
	}

	@Test
	public void giftDialogsShowOnlyWhenGiftsAreEnabled() throws Exception {
		user = backend.store.createUser("alice", "secret1");
		// A message from a second user gives the panel a badge to wait for, which shows the panel
		// answer was handled; with gifts off, no GiftSentDialog exists by then.
		request(backend, backend.store.createUser("bob", "secret1"), "POST", "msg/send/alice", Map.of("body", "Hi"));
		ShellEndpoints.push(user, "gift_sent_dialog", Map.of("title", "Gift sent", "buttonText", "OK"));
		MainContainerActivity main = home(user);
		waitUntil("the panel's badge", () -> main.bottomNav.getBadge(R.id.chatFragment) != null);
		assertNull(main.getSupportFragmentManager().findFragmentByTag("GiftSentDialog"));

		// With gifts on, the command is pushed again and a tab change fetches it, and this time
		// the dialog must appear.
		user.giftsEnabled = true;
		ShellEndpoints.push(user, "gift_sent_dialog", Map.of("title", "Gift sent", "buttonText", "OK"));
		main.findViewById(R.id.onlineFragment).performClick();
		NdGiftSentDialog dialog = waitForDialog(main, NdGiftSentDialog.class);
		assertEquals("Gift sent", text(dialog, R.id.title));
		click(dialog, R.id.button);
		waitUntilGone(dialog);
	}

	@Test
	public void receivedGiftCloseCallsBackAndItsButtonOpensTheGiftHistory() {
		user = backend.store.createUser("alice", "secret1");
		user.giftsEnabled = true;
		// The callback map describes the request made when the dialog is closed: a POST to
		// gift/dialog_seen with gift_id 77, which the backend records in seenGiftDialogs.
		Map<String, Object> gift = Map.of("title", "You got a rose", "buttonText", "See your gifts",
				"callback", Map.of("url", "gift/dialog_seen", "method", "POST", "params", Map.of("gift_id", "77")));
		ShellEndpoints.push(user, "received_gift_dialog", gift);
		MainContainerActivity main = home(user);
		NdGiftReceivedDialog dialog = waitForDialog(main, NdGiftReceivedDialog.class);
		assertEquals("You got a rose", text(dialog, R.id.title));
		click(dialog, R.id.close_button);
		waitUntil("the callback", () -> user.seenGiftDialogs.equals(List.of("77")));

		// The same gift is pushed again for a second dialog, whose main button must open the gift
		// history.
		ShellEndpoints.push(user, "received_gift_dialog", gift);
		main.findViewById(R.id.historyFragment).performClick();
		NdGiftReceivedDialog again = waitForDialog(main, NdGiftReceivedDialog.class);
		click(again, R.id.gray_aqua_button_view);
		waitForStart(GiftListHistoryActivity.class);
	}

	@Test
	public void verifyEmailResendMailsALinkThatConfirmsTheAddress() throws Exception {
		user = backend.store.createUser("alice", "secret1");
		user.email = "alice@mail.example";
		Map<String, Object> prompt = Map.of("title", "Verify your e-mail", "email", user.email,
				"changeEmailButtonText", "Change e-mail", "resendButtonText", "Send again");
		ShellEndpoints.push(user, "verify_email_dialog", prompt);
		MainContainerActivity main = home(user);
		VerifyEmailDialog dialog = waitForDialog(main, VerifyEmailDialog.class);
		assertEquals("alice@mail.example", text(dialog, R.id.emailAddress));
		click(dialog, R.id.resendButton);

		// One resend must send exactly one mail, and the toast must name the address.
		waitUntil("the mail", () -> user.confirmationMailsSent == 1);
		waitUntil("the answer", () -> "We sent a new confirmation e-mail to alice@mail.example.".equals(ShadowToast.getTextOfLatestToast()));

		// Once the mailed link is opened the address is confirmed, so a second resend is refused
		// with a toast and the mail count stays at one.
		openMailedLink(user);
		ShellEndpoints.push(user, "verify_email_dialog", prompt);
		main.findViewById(R.id.historyFragment).performClick();
		click(waitForDialog(main, VerifyEmailDialog.class), R.id.resendButton);
		waitUntil("the refusal", () -> "Your e-mail address is already confirmed.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, user.confirmationMailsSent);
	}

	@Test
	public void candidateDialogsOpenTheirVerificationScreens() {
		// The gesture dialog type carries its texts in a nested dialog map, and its action opens
		// the photo capture screen.
		MainContainerActivity main = homeWith("candidate_dialog", Map.of("dialogType", "gesture_verification_dialog",
				"dialog", Map.of("title", "Become a host", "action", "Take the photos")));
		CandidateVerificationDialog gesture = waitForDialog(main, CandidateVerificationDialog.class);
		assertEquals("Become a host", text(gesture, R.id.textview_title));
		click(gesture, R.id.textview_action);
		waitForStart(NdVerificationPhotoCaptureActivity.class);

		// A candidate_dialog with no dialogType but with buttonAction verifyPhone shows a
		// one-button dialog, whose button must open the verification status screen.
		ShellEndpoints.push(user, "candidate_dialog", Map.of("title", "Verify your phone", "footer", "Verify",
				"buttonAction", "verifyPhone", "phone", "+15550100"));
		main.findViewById(R.id.historyFragment).performClick();
		NdOneButtonDialog action = waitForDialog(main, NdOneButtonDialog.class);
		assertEquals("Verify your phone", text(action, R.id.title));
		click(action, R.id.button);
		waitForStart(VerificationStatusActivity.class);
	}

	@Test
	public void greenlistPreventionDialogShowsAndCloses() {
		MainContainerActivity main = homeWith("greenlist_prevention_dialog", Map.of("title", "Not yet",
				"subtitle", "Hosts can call after verification.", "footer", "OK"));
		NdOneButtonDialog dialog = waitForDialog(main, NdOneButtonDialog.class);
		assertEquals("Hosts can call after verification.", text(dialog, R.id.description));
		click(dialog, R.id.button);
		waitUntilGone(dialog);
	}

	@Test
	public void captchaOpensItsPageAndClosesOnSuccess() {
		// All three URLs sit on the backend's base URL, and the activity must first load the page
		// URL.
		String page = backend.baseUrl() + "captcha/challenge";
		String success = backend.baseUrl() + "captcha/passed";
		homeWith("captcha", Map.of("url", page, "success_url", success, "fail_url", backend.baseUrl() + "captcha/failed",
				"title", "Are you human?", "cancellable", false));
		CaptchaActivity captcha = open(CaptchaActivity.class);
		WebView web = captcha.findViewById(R.id.webView);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		// The payload sets cancellable to false, so back must not finish the activity; reporting
		// the success URL as finished through the WebViewClient must finish it.
		captcha.onBackPressed();
		assertFalse(captcha.isFinishing());
		shadowOf(web).getWebViewClient().onPageFinished(web, success);
		assertTrue(captcha.isFinishing());
	}
}
