/*
 * Robolectric tests that drive the settings screens of a signed-in user and then check the
 * backend's Store.User record. Each screen action is verified by reading fields such as email,
 * password, phone, username, notification options or feedback on that record. The @Before method
 * creates the user with the password secret1 and signs in before every test. Tests also write to
 * the same record before opening a screen, to set up a case such as a phone number or a request to
 * confirm password changes. Rows in preference lists are found by their text through find and row,
 * and clicked through clickRow, which idles the main looper on both sides of the click.
 */
package mobi.valremex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.prefs.BlurSettings;
import backend.Store;
import mobi.valremex.R;
import mobi.valremex.customviews.NdInputArea;
import mobi.valremex.main.Main;
import mobi.valremex.preferences.activity.ActivityAccountPreferences;
import mobi.valremex.preferences.activity.ActivityNotificationPreferences;
import mobi.valremex.preferences.activity.NdActivityChangeEmailPreferences;
import mobi.valremex.preferences.activity.NdActivityChangePasswordPreferences;
import mobi.valremex.preferences.activity.NdActivityChangePhoneNumberPreferences;
import mobi.valremex.preferences.activity.NdActivityChangeUsernamePreferences;
import mobi.valremex.preferences.activity.NdActivityFeedbackPreferences;
import mobi.valremex.preferences.activity.NdActivityHelpPreferences;
import mobi.valremex.preferences.activity.NdActivityMainPreferences;
import mobi.valremex.preferences.fragment.email.NdFragmentEnterNewEmailAddress;
import mobi.valremex.support.AppHarness;

/** I-1 to I-10: the settings screens, each change kept by the backend for the user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppHarness {
	/**
	 * The record the backend keeps for the signed-in account: tests read its fields after each
	 * screen action, and set fields on it beforehand to choose what the backend answers.
	 */
	private Store.User user;

	/**
	 * Runs before each test, so every test starts from a new user whose password is secret1, the
	 * value the password tests type as the old password; the address is set on the record directly
	 * so the change-email screen has a current one to show.
	 */
	@Before
	public void signInUser() {
		user = backend.store.createUser("carol", "secret1");
		user.email = "carol@example.com";
		signIn(user);
	}

	@Test
	public void settingsHomeListsItsEntriesAndOpensThem() {
		// setup() takes the activity through creation, start and resume, so its list of entries
		// exists before visibleTexts reads it.
		NdActivityMainPreferences home = Robolectric.buildActivity(NdActivityMainPreferences.class).setup().get();
		List<String> texts = visibleTexts(home);
		// The failure message names the missing title together with all the texts seen, so a
		// failing run shows what the screen did list.
		for (int title : new int[] {R.string.pref_account_title, R.string.pref_notification_title, R.string.str_blocked_blocked_users,
				R.string.blur_effect_title, R.string.feedback, R.string.privacy_policy_title, R.string.terms_of_service_title}) {
			assertTrue(home.getString(title) + " in " + texts, texts.contains(home.getString(title)));
		}
		// The blur entry is a toggle, so the test compares against the value read before the click
		// rather than a fixed one, and passes whatever the stored setting was.
		boolean blur = BlurSettings.isBlurEnabled();
		clickRow(home, home.getString(R.string.blur_effect_title));
		assertEquals(!blur, BlurSettings.isBlurEnabled());

		// The account and feedback rows are clicked on the same home activity; the account screen
		// is taken from the started intent and must list both the e-mail and the password entries.
		clickRow(home, home.getString(R.string.pref_account_title));
		ActivityAccountPreferences account = open(ActivityAccountPreferences.class);
		List<String> accountTexts = visibleTexts(account);
		assertTrue(accountTexts.contains(account.getString(R.string.change_email_fragment_title)));
		assertTrue(accountTexts.contains(account.getString(R.string.change_password_fragment_title)));
		clickRow(home, home.getString(R.string.feedback));
		waitForStart(NdActivityFeedbackPreferences.class);
	}

	@Test
	public void changeEmailIsCheckedAndKept() {
		NdActivityChangeEmailPreferences screen = openFromAccount(R.string.change_email_fragment_title, NdActivityChangeEmailPreferences.class);
		TextView title = screen.findViewById(R.id.title);
		// The title is filled in after the screen opens, so the test waits for the current address
		// instead of asserting at once.
		waitUntil("the current address", () -> title.getText().toString().contains("carol@example.com"));
		NdInputArea email = screen.findViewById(R.id.field_email);
		View submit = screen.findViewById(R.id.submit);
		email.setInputText("carol.new@example.com");
		// Advancing the main looper's clock by two seconds lets any delayed work posted by the
		// typing run before the test waits for the submit button to become enabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitUntil("the e-mail check", submit::isEnabled);
		submit.performClick();
		waitUntil("the change", () -> title.getText().toString().contains("carol.new@example.com"));
		// After the change the record holds the new address and is marked unconfirmed.
		assertEquals("carol.new@example.com", user.email);
		assertFalse(user.emailConfirmed);
	}

	@Test
	public void changeUsernameIsKept() {
		// Saving the new name leads back to Main, and only then is the stored username checked.
		NdActivityChangeUsernamePreferences screen = openFromAccount(R.string.change_username_fragment_title, NdActivityChangeUsernamePreferences.class);
		((NdInputArea) screen.findViewById(R.id.nd_ia_change_username_preferences_input)).setInputText("carol_b");
		screen.findViewById(R.id.nd_ab_my_profile_save).performClick();
		waitForStart(Main.class);
		assertEquals("carol_b", user.username);
	}

	@Test
	public void changePasswordRefusesAWrongOldPasswordAndAMismatchThenChanges() {
		NdActivityChangePasswordPreferences screen = openFromAccount(R.string.change_password_fragment_title, NdActivityChangePasswordPreferences.class);
		TextView message = screen.findViewById(R.id.title);

		// Three submissions on one screen: a wrong old password, then the right old password with
		// a confirmation that differs, then a valid change; the first two must leave the stored
		// password at secret1 and the screen open.
		submitPasswords(screen, "wrong1", "secret2", "secret2");
		waitUntil("the refusal", () -> message.getText().toString().equals("Your current password is wrong."));
		submitPasswords(screen, "secret1", "secret2", "secret3");
		waitUntil("the second refusal", () -> message.getText().toString().equals("The new passwords do not match."));
		assertEquals("secret1", user.password);
		assertFalse(screen.isFinishing());
		// Edits to the confirmation field update the submit button: emptying it disables the
		// button, and typing secret22 then deleting index 7 (the final 2) leaves secret2, after
		// which the button is enabled again.
		NdInputArea confirm = screen.findViewById(R.id.field_confirm);
		confirm.setInputText("");
		assertFalse(screen.findViewById(R.id.submit).isEnabled());
		confirm.setInputText("secret22");
		confirm.etEditText.getText().delete(7, 8);
		assertTrue(screen.findViewById(R.id.submit).isEnabled());

		submitPasswords(screen, "secret1", "secret2", "secret2");
		waitUntil("the change", () -> message.getText().toString().equals("Your password has been changed."));
		assertEquals("secret2", user.password);
		// The screen does not finish at the moment it shows success; moving the looper clock on by
		// one second lets its delayed finish run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void otherVersionPasswordChangeIsConfirmedByAnSmsCode() {
		user.phone = "+15550100";
		// The phone number is set before submitting so the change can be confirmed by an SMS code;
		// the code typed is the last one the backend sent.
		NdActivityChangePasswordPreferences screen = submitOtherVersionPasswords(Robolectric.buildActivity(NdActivityChangePasswordPreferences.class).setup());
		View root = screen.getWindow().getDecorView();
		waitUntil("the code entry", () -> composeTexts(screen).contains(screen.getString(R.string.fui_enter_confirmation_code)));
		// typeCompose and tapCompose return whether they found their target, so asserting them
		// catches a screen that lacks the code field or the confirm button.
		assertTrue(typeCompose(root, lastSmsCode()));
		assertTrue(tapCompose(root, screen.getString(R.string.confirm)));
		// The stored password changes only after the code is confirmed; the success sheet is
		// checked through the latest dialog Robolectric recorded.
		waitUntil("the change", () -> user.password.equals("secret2"));
		waitUntil("the success sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void otherVersionPasswordChangeIsConfirmedByTheMailedLink() throws Exception {
		// The address is confirmed through a mailed link first, and the controller is kept so the
		// screen can later be paused and resumed.
		request(backend, user, "GET", "valremex/mail/resend_confirmation", Map.of());
		openMailedLink(user);
		ActivityController<NdActivityChangePasswordPreferences> controller = Robolectric.buildActivity(NdActivityChangePasswordPreferences.class).setup();
		NdActivityChangePasswordPreferences screen = submitOtherVersionPasswords(controller);
		// After submission the screen shows the user's address while the stored password is still
		// the old one: the change waits for the next mailed link.
		waitUntil("the mail's screen", () -> composeTexts(screen).contains("carol@example.com"));
		assertEquals("secret1", user.password);

		// Opening the second link and then pausing and resuming the activity must bring up the
		// success sheet with the new password stored.
		openMailedLink(user);
		controller.pause().resume();
		waitUntil("the success sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("secret2", user.password);
	}

	@Test
	public void otherVersionEmailChangeWaitsForItsConfirmation() throws Exception {
		ActivityController<NdActivityChangeEmailPreferences> controller = Robolectric.buildActivity(NdActivityChangeEmailPreferences.class).setup();
		NdActivityChangeEmailPreferences screen = controller.get();
		// The new-address fragment is shown on the screen directly rather than reached through
		// navigation.
		screen.showFragment(new NdFragmentEnterNewEmailAddress(), null, null);
		View root = screen.getWindow().getDecorView();
		// waitUntil retries typeCompose until it returns true, so the typing doubles as the wait
		// for the address box to appear.
		waitUntil("the address box", () -> typeCompose(root, "carol.new@example.com"));
		assertTrue(tapCompose(root, screen.getString(R.string.continue_text)));
		String waiting = screen.getString(R.string.email_is_not_confirmed, "carol.new@example.com");
		waitUntil("the confirmation screen", () -> composeTexts(screen).contains(waiting));
		// The record already holds the new address while the confirmation screen waits, before any
		// link is opened.
		assertEquals("carol.new@example.com", user.email);

		openMailedLink(user);
		controller.pause().resume();
		waitUntil("the congratulations", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Pressing the button of the congratulations dialog must finish the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void switchingANotificationOptionIsKept() {
		NdActivityMainPreferences home = Robolectric.buildActivity(NdActivityMainPreferences.class).setup().get();
		clickRow(home, home.getString(R.string.pref_notification_title));
		ActivityNotificationPreferences screen = open(ActivityNotificationPreferences.class);
		// The options come from the backend, so the test waits for the Profile visitors row; its
		// switch starts checked.
		waitUntil("the options", () -> visibleTexts(screen).contains("Profile visitors"));
		CompoundButton visitors = row(screen, "Profile visitors").findViewById(R.id.nd_s_preference_switch);
		assertTrue(visitors.isChecked());
		clickRow(screen, "Profile visitors");
		// Tapping the row must store notify_visitors as false, and the map holding exactly one
		// entry shows that only the touched option was saved.
		waitUntil("the saved option", () -> Boolean.FALSE.equals(user.notificationOptions.get("notify_visitors")));
		assertEquals(1, user.notificationOptions.size());
		assertFalse(((CompoundButton) row(screen, "Profile visitors").findViewById(R.id.nd_s_preference_switch)).isChecked());
	}

	@Test
	public void notificationOptionsAnswerWithoutAListLeavesTheScreenUsable() {
		// The backend route is replaced with one answering success but no list of options; the
		// preference screen must still become enabled.
		backend.add("GET", "app/notification/options", request -> Map.of("success", true));
		ActivityNotificationPreferences screen = Robolectric.buildActivity(ActivityNotificationPreferences.class).setup().get();
		PreferenceFragmentCompat options = (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.container);
		waitUntil("the answer", () -> options.getPreferenceScreen().isEnabled());
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneIsNot() {
		// Sending with an empty message finishes the screen; the later count of one toast shows
		// that this attempt raised no toast of its own.
		NdActivityFeedbackPreferences empty = Robolectric.buildActivity(NdActivityFeedbackPreferences.class).setup().get();
		empty.findViewById(R.id.feedback_send_button).performClick();
		assertTrue(empty.isFinishing());

		NdActivityFeedbackPreferences screen = Robolectric.buildActivity(NdActivityFeedbackPreferences.class).setup().get();
		((EditText) screen.findViewById(R.id.feedback_message_input)).setText("The app is great");
		screen.findViewById(R.id.feedback_send_button).performClick();
		waitUntil("the answer", () -> ShadowToast.showedToast("Thank you for your feedback."));
		// The record holds only the one message, so the empty attempt stored nothing.
		assertEquals(Arrays.asList("The app is great"), user.feedback);
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void changePhoneNumberTakesOnlyTheCodeTheBackendSent() {
		user.phone = "+15550100";
		Activity phone = Robolectric.buildActivity(NdActivityChangePhoneNumberPreferences.class).setup().get();
		View screen = phone.getWindow().getDecorView();
		// The screen first shows the current number set on the record; the new number is typed and
		// a code requested, after which the record holds the code the backend sent.
		waitUntil("the phone number", () -> composeTexts(phone).contains(user.phone));
		typeCompose(screen, "+15550199");
		tapCompose(screen, phone.getString(R.string.continue_text));
		waitUntil("the next step", () -> composeTexts(phone).contains("+15550199"));
		tapCompose(screen, phone.getString(R.string.send_code));
		waitUntil("the code sent", () -> user.phoneCode != null);

		String code = user.phoneCode;
		waitUntil("the code screen", () -> composeTexts(phone).contains(phone.getString(R.string.fui_enter_confirmation_code)));
		// The wrong code is derived from the real one: 111111 when the sent code is 000000,
		// otherwise 000000, so it can never match.
		typeCompose(screen, code.equals("000000") ? "111111" : "000000");
		tapCompose(screen, phone.getString(R.string.continue_text));
		waitUntil("the refusal", () -> composeTexts(phone).contains("This code is not right."));
		// After the refusal the stored number is unchanged; typing the sent code then completes
		// the change.
		assertEquals("+15550100", user.phone);
		typeCompose(screen, code);
		tapCompose(screen, phone.getString(R.string.continue_text));
		waitUntil("the change", () -> user.phone.equals("+15550199"));
	}

	@Test
	public void helpScreenShowsTheVersionAndTheDeleteAccountEntry() {
		Activity help = Robolectric.buildActivity(NdActivityHelpPreferences.class).setup().get();
		assertEquals(help.getString(R.string.support_fragment_version_info, "1.3.8"), ((TextView) help.findViewById(R.id.tvVersionInfo)).getText().toString());
		assertTrue(visibleTexts(help).contains(help.getString(R.string.dialog_delete_account_title)));
	}

	/**
	 * Opens the account screen on its own, clicks the row with the given title string, and returns
	 * the activity that click started as the requested type.
	 */
	private <T extends Activity> T openFromAccount(int title, Class<T> type) {
		ActivityAccountPreferences account = Robolectric.buildActivity(ActivityAccountPreferences.class).setup().get();
		clickRow(account, account.getString(title));
		return open(type);
	}

	/**
	 * Fills the old, new and confirmation fields in that order and clicks submit; it waits for
	 * nothing, so callers wait for the message themselves.
	 */
	private static void submitPasswords(Activity screen, String old, String password, String again) {
		((NdInputArea) screen.findViewById(R.id.field_oldpassword)).setInputText(old);
		((NdInputArea) screen.findViewById(R.id.field_password)).setInputText(password);
		((NdInputArea) screen.findViewById(R.id.field_confirm)).setInputText(again);
		screen.findViewById(R.id.submit).performClick();
	}

	/**
	 * Opens the other version's change-password form (nothing in the app reaches it) and submits a
	 * change the backend wants verified, then starts the verification way it marks.
	 */
	private NdActivityChangePasswordPreferences submitOtherVersionPasswords(ActivityController<NdActivityChangePasswordPreferences> controller) {
		// Turning on confirmPasswordChanges before submitting makes the backend ask for the change
		// to be verified.
		user.confirmPasswordChanges = true;
		NdActivityChangePasswordPreferences screen = controller.get();
		// The fragment is shown on the activity directly; idling the main looper then runs the
		// transaction so the form's fields can be found by id.
		screen.showFragment(new mobi.valremex.preferences.fragment.password.NdFragmentChangePasswordPreferences(), null, null);
		shadowOf(Looper.getMainLooper()).idle();
		((NdInputArea) screen.findViewById(R.id.oldPasswordArea)).setInputText("secret1");
		((NdInputArea) screen.findViewById(R.id.newPasswordArea)).setInputText("secret2");
		((NdInputArea) screen.findViewById(R.id.confirmPasswordArea)).setInputText("secret2");
		screen.findViewById(R.id.submit).performClick();
		// waitUntil retries tapCompose until the Send button exists and has been tapped, so the
		// one call both waits for the ways of verifying and starts the marked one.
		waitUntil("the ways of verifying", () -> tapCompose(screen.getWindow().getDecorView(), screen.getString(R.string.Send)));
		return screen;
	}

	/** Clicks the list row that shows the text. */
	public static void clickRow(Activity activity, String text) {
		// Idling before the click lets the list bind its rows so the text can be found; idling
		// after it lets work posted by the click run before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
		row(activity, text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list row that shows the text. */
	private static View row(Activity activity, String text) {
		// find returns the first view, in depth-first order, whose text equals the given text; the
		// loop then climbs parents to the view directly under a RecyclerView, which is the row
		// itself.
		View view = find(activity.getWindow().getDecorView(), text);
		while (!(view.getParent() instanceof RecyclerView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static View find(View view, String text) {
		// contentEquals compares the characters of whatever CharSequence is shown, so styled text
		// matches on its characters alone.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		// Children are searched in order and the first match wins, so with duplicate texts the
		// earliest one in the tree is returned; null means no view in this subtree shows the text.
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
