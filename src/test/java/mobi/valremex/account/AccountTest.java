package mobi.valremex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Store;
import mobi.valremex.R;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.customviews.NdInputArea;
import mobi.valremex.loginRegister.NdSteppedRegisterActivity;
import mobi.valremex.loginRegister.NdSteppedRegisterWelcomeActivity;
import mobi.valremex.main.Main;
import mobi.valremex.preferences.activity.ActivityAccountPreferences;
import mobi.valremex.preferences.activity.NdActivityMainPreferences;
import mobi.valremex.preferences.fragment.DeleteAccountPasswordVerificationBottomSheet;
import mobi.valremex.preferences.fragment.DeleteAccountPhoneVerificationBottomSheet;
import mobi.valremex.settings.SettingsTest;
import mobi.valremex.support.AppHarness;
import mobi.valremex.util.uploadservice.SteppedRegisterPhotoUploadService;
import mobi.valremex.videochat.activities.nd.NdVideoChatPermissionActivity;
import prefs.UserPrefs;

/** register, forgot password, the permission gate, log out, delete account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppHarness {

	@Test
	public void registerThroughAllStepsWithAPhotoAndTheCaptcha() throws Exception {
		backend.hcaptcha = true;
		NdSteppedRegisterActivity register = openRegister();
		register.findViewById(R.id.genderOneOption).performClick();
		register.findViewById(R.id.interestedZeroOption).performClick();
		next(register);
		((DatePicker) register.findViewById(R.id.birthdate_picker)).updateDate(1995, 4, 17);
		next(register);
		((EditText) register.findViewById(R.id.nameField)).setText("Erin Example");
		next(register);
		((NdInputArea) register.findViewById(R.id.email_input)).setInputText("erin@example.com");
		waitUntil("the e-mail check", () -> register.findViewById(R.id.primary_button_text).isEnabled());
		next(register);
		((NdInputArea) register.findViewById(R.id.password_input)).setInputText("secret9");
		next(register);

		register.findViewById(R.id.emptyImage).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("gallery").performClick();
		ShadowActivity.IntentForResult picker = shadowOf(register).getNextStartedActivityForResult();
		shadowOf(register).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo()));
		next(register);

		((EditText) register.findViewById(R.id.edittext_about)).setText("I like hiking.");
		register.findViewById(R.id.register_next_button).performClick();

		Intent[] upload = new Intent[1];
		waitUntil("the photo upload", () -> (upload[0] = shadowOf(register.getApplication()).getNextStartedService()) != null);
		Robolectric.buildService(SteppedRegisterPhotoUploadService.class, upload[0]).create().startCommand(0, 1);
		waitForStart(MainContainerActivity.class);

		Store.User user = backend.store.findUser("erin@example.com");
		assertEquals("secret9", user.password);
		assertEquals("erinexample", user.username);
		assertEquals(Arrays.asList(1, "1995-05-17", "0", "I like hiking."), Arrays.asList(user.gender, user.birth, user.interest, user.aboutText));
		assertTrue(user.photo.length > 0);
		assertEquals(user.id, CoreApplication.getInstance().getUserAuthenticationData().getUserId());

		CoreApplication.getInstance().getUserAuthenticationData().clear();
		logIn("erin@example.com", "secret9");
		assertEquals(user.id, CoreApplication.getInstance().getUserAuthenticationData().getUserId());
	}

	@Test
	public void anEmailInUseIsRefusedAtItsStep() {
		backend.store.createUser("taken", "secret1").email = "taken@example.com";
		NdSteppedRegisterActivity register = openRegister();
		register.findViewById(R.id.genderZeroOption).performClick();
		register.findViewById(R.id.interestedOneOption).performClick();
		next(register);
		next(register);
		((EditText) register.findViewById(R.id.nameField)).setText("   ");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(register.findViewById(R.id.primary_button_text).isEnabled());
		((EditText) register.findViewById(R.id.nameField)).setText("Frank");
		next(register);
		((NdInputArea) register.findViewById(R.id.email_input)).setInputText("taken@example.com");
		TextView error = register.findViewById(R.id.error_text_view);
		waitUntil("the refusal", () -> error.getVisibility() == View.VISIBLE);
		assertEquals("This e-mail address is already in use.", error.getText().toString());
		assertFalse(register.findViewById(R.id.primary_button_text).isEnabled());
	}

	@Test
	public void forgotPasswordMailsAKnownAddressOnly() {
		Store.User user = backend.store.createUser("gina", "secret1");
		user.email = "gina@example.com";
		Robolectric.buildActivity(Main.class).setup();
		NdSteppedRegisterWelcomeActivity welcome = open(NdSteppedRegisterWelcomeActivity.class);
		welcome.findViewById(R.id.forgot_password).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog sheet = ShadowDialog.getLatestDialog();
		NdInputArea email = sheet.findViewById(R.id.forgotEmailInput);
		TextView error = sheet.findViewById(R.id.forgotErrorText);

		email.setInputText("nobody@example.com");
		sheet.findViewById(R.id.forgotSubmitButton).performClick();
		waitUntil("the refusal", () -> error.getVisibility() == View.VISIBLE);
		assertEquals("There is no account with this e-mail address.", error.getText().toString());

		email.setInputText("gina@example.com");
		sheet.findViewById(R.id.forgotSubmitButton).performClick();
		waitUntil("the mail", () -> !sheet.isShowing());
		assertEquals(Arrays.asList("gina@example.com"), user.passwordResetMails);
	}

	@Test
	public void closingTheForgotPasswordSheetBeforeTheAnswerKeepsTheScreen() throws Exception {
		CountDownLatch closed = new CountDownLatch(1);
		backend.add("POST", "home/forgot", request -> {
			try {
				closed.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			return Map.of("success", true, "flash", "Check your mail.");
		});
		Robolectric.buildActivity(Main.class).setup();
		NdSteppedRegisterWelcomeActivity welcome = open(NdSteppedRegisterWelcomeActivity.class);
		boolean[] answered = new boolean[1];
		CoreApplication.getInstance().getNetworkHelper().getRequestQueue().addRequestFinishedListener(request -> answered[0] |= request.getUrl().contains("home/forgot"));
		welcome.findViewById(R.id.forgot_password).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog sheet = ShadowDialog.getLatestDialog();
		((NdInputArea) sheet.findViewById(R.id.forgotEmailInput)).setInputText("gina@example.com");

		sheet.findViewById(R.id.forgotSubmitButton).performClick();
		sheet.findViewById(R.id.cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		closed.countDown();
		waitUntil("the answer", () -> answered[0]);
		assertFalse(welcome.isFinishing());
	}

	@Test
	public void thePermissionGateStaysUntilCameraAndMicrophoneAreGranted() {
		signIn(backend.store.createUser("hank", "secret1"));
		Robolectric.buildActivity(Main.class).setup();
		MainContainerActivity home = open(MainContainerActivity.class);
		NdVideoChatPermissionActivity gate = open(NdVideoChatPermissionActivity.class);
		assertTrue(visibleTexts(gate).containsAll(Arrays.asList(gate.getString(R.string.camera), gate.getString(R.string.microphone))));

		gate.findViewById(R.id.rlCamera).performClick();
		answerPermissionRequest(gate, PackageManager.PERMISSION_DENIED);
		assertFalse(gate.isFinishing());

		gate.findViewById(R.id.rlCamera).performClick();
		answerPermissionRequest(gate, PackageManager.PERMISSION_GRANTED);
		assertFalse(gate.isFinishing());
		gate.findViewById(R.id.rlAudio).performClick();
		answerPermissionRequest(gate, PackageManager.PERMISSION_GRANTED);
		assertTrue(gate.isFinishing());
		assertFalse(home.isFinishing());
	}

	@Test
	public void logOutEndsTheSessionOnBothSidesAndShowsTheLogin() {
		backend.store.createUser("ivy", "secret1");
		logIn("ivy", "secret1");
		String session = CoreApplication.getInstance().getUserAuthenticationData().getSessionId();
		ActivityAccountPreferences account = openAccountSettings();

		account.findViewById(R.id.account_logout).performClick();
		confirm();
		Intent main = waitForStart(Main.class);

		assertNull(backend.store.session(session));
		UserPrefs prefs = CoreApplication.getInstance().getUserAuthenticationData();
		assertTrue(prefs.getUserId() == null || prefs.getUserId().isEmpty());
		Robolectric.buildActivity(Main.class, main).setup();
		open(NdSteppedRegisterWelcomeActivity.class);
	}

	@Test
	public void deleteAccountRemovesTheUserAndReturnsToTheStart() {
		Store.User user = backend.store.createUser("jack", "secret1");
		logIn("jack", "secret1");
		ActivityAccountPreferences account = openAccountSettings();

		account.findViewById(R.id.account_delete_account).performClick();
		confirm();
		Dialog asked = confirm();
		waitUntil("the answer", () -> ShadowDialog.getLatestDialog() != asked);
		assertNull(backend.store.userById(user.id));
		confirm();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Intent main = waitForStart(Main.class);

		Robolectric.buildActivity(Main.class, main).setup();
		open(NdSteppedRegisterWelcomeActivity.class);
	}

	@Test
	public void deleteAccountBehindItsPasswordRefusesAWrongOne() {
		Store.User user = backend.store.createUser("kate", "secret1");
		signIn(user);
		ActivityAccountPreferences account = Robolectric.buildActivity(ActivityAccountPreferences.class).setup().get();
		DeleteAccountPasswordVerificationBottomSheet.newInstance().show(account.getSupportFragmentManager(), "delete");
		shadowOf(Looper.getMainLooper()).idle();
		View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();

		waitUntil("the password box", () -> typeCompose(sheet, "wrong1"));
		assertTrue(tapCompose(sheet, account.getString(R.string.delete)));
		waitUntil("the refusal", () -> composeTexts(sheet).contains("Your password is wrong."));
		assertTrue(typeCompose(sheet, "secret1"));
		assertTrue(tapCompose(sheet, account.getString(R.string.delete)));
		waitForStart(Main.class);
		assertNull(backend.store.userById(user.id));
	}

	@Test
	public void deleteAccountBehindAnSmsCode() {
		Store.User user = backend.store.createUser("leo", "secret1");
		user.phone = "+15550101";
		signIn(user);
		ActivityAccountPreferences account = Robolectric.buildActivity(ActivityAccountPreferences.class).setup().get();
		DeleteAccountPhoneVerificationBottomSheet.newInstance(user.phone).show(account.getSupportFragmentManager(), "delete");
		shadowOf(Looper.getMainLooper()).idle();
		View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();

		String code = lastSmsCode();
		waitUntil("the code box", () -> typeCompose(sheet, code));
		assertTrue(tapCompose(sheet, account.getString(R.string.delete)));
		waitForStart(Main.class);
		assertNull(backend.store.userById(user.id));
	}

	private static ActivityAccountPreferences openAccountSettings() {
		NdActivityMainPreferences home = Robolectric.buildActivity(NdActivityMainPreferences.class).setup().get();
		SettingsTest.clickRow(home, home.getString(R.string.pref_account_title));
		return open(ActivityAccountPreferences.class);
	}

	private NdSteppedRegisterActivity openRegister() {
		Robolectric.buildActivity(Main.class).setup();
		NdSteppedRegisterWelcomeActivity welcome = open(NdSteppedRegisterWelcomeActivity.class);
		welcome.findViewById(R.id.ugc_dialog).performClick();
		return open(NdSteppedRegisterActivity.class);
	}

	private static void next(NdSteppedRegisterActivity register) {
		View next = register.findViewById(R.id.primary_button_text);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(next.isEnabled());
		next.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A small picture in the app's files, as a gallery hands it out. */
	private static Uri photo() throws Exception {
		File file = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Uri.fromFile(file);
	}

	/** Answers the screen's last permission request as the system's dialog does. */
	private static void answerPermissionRequest(Activity activity, int result) {
		ShadowActivity.IntentForResult next;
		Intent request = null;
		while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
			if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) {
				request = next.intent;
			}
		}
		String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		if (result == PackageManager.PERMISSION_GRANTED) {
			shadowOf(activity.getApplication()).grantPermissions(names);
		}
		int[] results = new int[names.length];
		Arrays.fill(results, result);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Dialog confirm() {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private void logIn(String username, String password) {
		Robolectric.buildActivity(Main.class).setup();
		NdSteppedRegisterWelcomeActivity welcome = open(NdSteppedRegisterWelcomeActivity.class);
		((NdInputArea) welcome.findViewById(R.id.wlc_username)).setInputText(username);
		((NdInputArea) welcome.findViewById(R.id.wlc_password)).setInputText(password);
		welcome.findViewById(R.id.wlc_register).performClick();
		waitForStart(MainContainerActivity.class);
	}
}
