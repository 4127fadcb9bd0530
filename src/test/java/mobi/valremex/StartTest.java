package mobi.valremex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.customviews.NdInputArea;
import mobi.valremex.loginRegister.NdSteppedRegisterWelcomeActivity;
import mobi.valremex.main.Main;
import mobi.valremex.support.AppHarness;
import prefs.UserPrefs;

/** the launcher routes by session; a login through the backend opens the home screen; the terms links. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {

	@Test
	public void withoutSessionMainShowsLogin() {
		Robolectric.buildActivity(Main.class).setup();

		NdSteppedRegisterWelcomeActivity welcome = open(NdSteppedRegisterWelcomeActivity.class);
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.wlc_username).getVisibility());
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.wlc_password).getVisibility());
	}

	@Test
	public void loginWithTheCaptchaOpensHomeLoadsTheStorySettingsAndMainKeepsTheSession() {
		Store.User user = backend.store.createUser("alice", "secret1");
		backend.hcaptcha = true;
		Robolectric.buildActivity(Main.class).setup();
		NdSteppedRegisterWelcomeActivity welcome = open(NdSteppedRegisterWelcomeActivity.class);

		((NdInputArea) welcome.findViewById(R.id.wlc_username)).setInputText("alice");
		((NdInputArea) welcome.findViewById(R.id.wlc_password)).setInputText("secret1");
		welcome.findViewById(R.id.wlc_register).performClick();

		waitForStart(MainContainerActivity.class);
		assertTrue(welcome.isFinishing());
		UserPrefs prefs = CoreApplication.getInstance().getUserAuthenticationData();
		assertEquals(user.id, prefs.getUserId());
		assertEquals(user.id, backend.store.session(prefs.getSessionId()).userId);

		Robolectric.buildActivity(Main.class).setup();
		open(MainContainerActivity.class);
		waitUntil("the story settings", () -> backend.requests.contains("GET story/config"));
	}

	@Test
	public void wrongPasswordShowsTheErrorAndStays() {
		backend.store.createUser("bob", "right-one");
		Robolectric.buildActivity(Main.class).setup();
		NdSteppedRegisterWelcomeActivity welcome = open(NdSteppedRegisterWelcomeActivity.class);

		((NdInputArea) welcome.findViewById(R.id.wlc_username)).setInputText("bob");
		((NdInputArea) welcome.findViewById(R.id.wlc_password)).setInputText("wrong");
		welcome.findViewById(R.id.wlc_register).performClick();

		TextView error = welcome.findViewById(R.id.wlc_username_error);
		waitUntil("the login error", () -> error.getVisibility() == View.VISIBLE);
		assertEquals(welcome.getString(R.string.login_failed), error.getText().toString());
		assertTrue(!welcome.isFinishing());
	}

	@Test
	public void termsAndPrivacyLinksOpenTheirPages() {
		Robolectric.buildActivity(Main.class).setup();
		NdSteppedRegisterWelcomeActivity welcome = open(NdSteppedRegisterWelcomeActivity.class);
		TextView terms = welcome.findViewById(R.id.wlc_terms_privacy);
		Spanned text = (Spanned) terms.getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);

		assertEquals(welcome.getString(R.string.terms_of_service), text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
		links[0].onClick(terms);
		assertEquals("https://site.example/terms", waitForAnyStart().getDataString());
		assertEquals(welcome.getString(R.string.privacy_policy), text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
		links[1].onClick(terms);
		assertEquals("https://site.example/privacy", waitForAnyStart().getDataString());
	}

	@Test
	public void anEmptyPasswordIsRefused() {
		Robolectric.buildActivity(Main.class).setup();
		NdSteppedRegisterWelcomeActivity welcome = open(NdSteppedRegisterWelcomeActivity.class);
		View login = welcome.findViewById(R.id.wlc_register);

		((NdInputArea) welcome.findViewById(R.id.wlc_username)).setInputText("carl");
		((NdInputArea) welcome.findViewById(R.id.wlc_password)).setInputText("secret1");
		assertTrue(login.isEnabled());
		((NdInputArea) welcome.findViewById(R.id.wlc_password)).setInputText("");
		assertFalse(login.isEnabled());
	}
}
