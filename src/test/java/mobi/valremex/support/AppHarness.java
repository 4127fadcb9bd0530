package mobi.valremex.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Store;
import network.ApiClient2;
import prefs.UserPrefs;

/**
 * Base of the app's tests: the backend replacement on a free port of 127.0.0.1 with the app pointed
 * at it, and the waits a screen needs while its requests run on Volley's threads.
 */
public abstract class AppHarness {
	private static final List<ActivityController<?>> OPENED = new ArrayList<>();
	/** What the process printed since the test's start: the backend prints the mails it would send. */
	private static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();
	protected Backend backend;

	static {
		PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				PRINTED.write(b);
			}

			@Override
			public void write(byte[] bytes, int offset, int length) {
				out.write(bytes, offset, length);
				PRINTED.write(bytes, offset, length);
			}
		}, true));
	}

	@Before
	public void startBackend() throws Exception {
		PRINTED.reset();
		backend = Backend.start(0);
		ApiClient2.setBaseUrl(backend.baseUrl());
	}

	/** Pauses the screens the test opened, so that none keeps polling into the next test. */
	@After
	public void stopBackend() {
		OPENED.forEach(ActivityController::pause);
		OPENED.clear();
		backend.stop();
	}

	/**
	 * Drops the broadcast manager, a static singleton, so that earlier tests' screens no longer
	 * receive this test's broadcasts.
	 */
	public static void freshLocalBroadcasts() throws Exception {
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Runs the main looper until the condition holds (for at most the given milliseconds), letting
	 * one frame of time pass per round so that timers and endless animations move on.
	 */
	public static void awaitFrames(String what, long timeoutMillis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the app to start an activity of the given class, and returns its intent. */
	public static Intent waitForStart(Class<? extends Activity> type) {
		List<Intent> seen = new ArrayList<>();
		waitUntil("start of " + type.getSimpleName(), () -> {
			Intent next;
			while ((next = shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).getNextStartedActivity()) != null) {
				seen.add(next);
			}
			return seen.stream().anyMatch(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()));
		});
		return seen.stream().filter(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())).findFirst().get();
	}

	/** Waits for the app to start any activity, and returns its intent. */
	public static Intent waitForAnyStart() {
		Intent[] next = new Intent[1];
		waitUntil("the start of a screen", () -> (next[0] = shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the start of the given activity and brings it up to resumed. */
	public static <T extends Activity> T open(Class<T> type) {
		Intent intent = waitForStart(type);
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		OPENED.add(controller);
		return controller.get();
	}

	/** Stores a signed-in user in the app's preferences, as a login does. */
	public static void signIn(Store.User user) {
		UserPrefs prefs = new UserPrefs(ApplicationProvider.getApplicationContext(), "userAuthenticationData");
		prefs.setUserId(user.id);
		prefs.setUserToken(user.token);
		prefs.setUsername(user.username);
	}

	/** The texts a user sees on the screen, in tree order. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** The texts of the Compose content of the activity, in tree order. */
	public static List<String> composeTexts(Activity activity) {
		return composeTexts(activity.getWindow().getDecorView());
	}

	/** The texts of the first Compose content under the view (a dialog's, say), in tree order. */
	public static List<String> composeTexts(View view) {
		waitUntil("compose content", () -> root(view) != null);
		RootForTest root = root(view);
		root.measureAndLayoutForTest();
		List<String> texts = new ArrayList<>();
		collect(root.getSemanticsOwner().getUnmergedRootSemanticsNode(), texts);
		return texts;
	}

	/** A second party's step, run beside the app's main looper. */
	public interface Step {
		void run() throws Exception;
	}

	public static CompletableFuture<Void> async(Step step) {
		return CompletableFuture.runAsync(() -> {
			try {
				step.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** One request to the backend signed in as the user, as a second party's phone sends it. */
	public static JSONObject request(Backend backend, Store.User user, String method, String path, Map<String, String> params) throws Exception {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8))
					.append('=').append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
		}
		String url = backend.baseUrl() + path + (method.equals("GET") && query.length() > 0 ? "?" + query : "");
		HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Cookie", "user_token=" + user.token + "; user_id=" + user.id);
		if (method.equals("POST")) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(query.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			in.transferTo(body);
		}
		return new JSONObject(body.toString(StandardCharsets.UTF_8));
	}

	/** Taps the clickable Compose element under the view that shows the text; false when there is none yet. */
	public static boolean tapCompose(View view, String text) {
		SemanticsNode found = clickable(view, text);
		if (found != null) {
			found.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
		}
		return found != null;
	}

	/**
	 * Types the text into the first editable Compose field under the view, in place of what it
	 * held, and waits until the field shows it (masked in a password field); false when there is
	 * no field yet.
	 */
	public static boolean typeCompose(View view, String text) {
		RootForTest root = root(view);
		SemanticsNode field = root == null ? null : editable(root.getSemanticsOwner().getUnmergedRootSemanticsNode());
		if (field == null) {
			return false;
		}
		field.getConfig().get(SemanticsActions.INSTANCE.getSetText()).getAction().invoke(new AnnotatedString(text, List.of(), List.of()));
		awaitFrames("the typed text", 10_000, () -> {
			root.measureAndLayoutForTest();
			SemanticsNode typed = editable(root.getSemanticsOwner().getUnmergedRootSemanticsNode());
			String shown = String.valueOf(typed.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getEditableText(), () -> null));
			// A password field shows its text masked.
			return typed.getConfig().contains(SemanticsProperties.INSTANCE.getPassword()) ? shown.length() == text.length() : shown.equals(text);
		});
		return true;
	}

	private static SemanticsNode editable(SemanticsNode node) {
		if (node.getConfig().contains(SemanticsActions.INSTANCE.getSetText())) {
			return node;
		}
		for (SemanticsNode child : node.getChildren()) {
			SemanticsNode found = editable(child);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The code the SMS sign-in stand-in last sent (it logs the text the SMS would carry). */
	public static String lastSmsCode() {
		waitUntil("an SMS code", () -> !ShadowLog.getLogsForTag("SmsVerificationService").isEmpty());
		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("SmsVerificationService");
		String text = sent.get(sent.size() - 1).msg;
		return text.substring(text.lastIndexOf(' ') + 1);
	}

	/** Opens the link of the mail the backend last sent the user ("Mail to <user>: ... <link>"), as a browser does. */
	public static void openMailedLink(Store.User user) throws Exception {
		String mail = "Mail to " + user.username + ": ";
		waitUntil("a mail", () -> PRINTED.toString(StandardCharsets.UTF_8).contains(mail));
		String printed = PRINTED.toString(StandardCharsets.UTF_8);
		String line = printed.substring(printed.lastIndexOf(mail)).split("\\R")[0];
		try (InputStream in = URI.create(line.substring(line.lastIndexOf(' ') + 1)).toURL().openStream()) {
			in.readAllBytes();
		}
	}

	private static SemanticsNode clickable(View view, String text) {
		if (view instanceof RootForTest) {
			((RootForTest) view).measureAndLayoutForTest();
			return clickable(((RootForTest) view).getSemanticsOwner().getRootSemanticsNode(), text);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SemanticsNode found = clickable(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static SemanticsNode clickable(SemanticsNode node, String text) {
		List<String> texts = new ArrayList<>();
		collect(node, texts);
		if (node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick()) && texts.contains(text)) {
			return node;
		}
		for (SemanticsNode child : node.getChildren()) {
			SemanticsNode found = clickable(child, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first Compose root under the view, or null. */
	protected static RootForTest root(View view) {
		if (view instanceof RootForTest) {
			return (RootForTest) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				RootForTest found = root(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void collect(SemanticsNode node, List<String> texts) {
		List<AnnotatedString> text = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
		if (text != null) {
			text.forEach(t -> texts.add(t.getText()));
		}
		node.getChildren().forEach(child -> collect(child, texts));
	}
}
