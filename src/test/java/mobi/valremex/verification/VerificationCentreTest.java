/*
 * Checks in Robolectric that the Compose verification centre, opened for a signed-in user, shows
 * "Verify your profile" and a phone step reading "Not verified", and that clicking that step
 * starts the phone-number screen with its send-code button. Screens are read by stepping the main
 * looper, laying out the Compose root and walking its merged semantics tree, and nodes are matched
 * on an exact text.
 */
package mobi.valremex.verification;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Store;
import mobi.valremex.R;
import mobi.valremex.support.AppHarness;
import mobi.valremex.verification.phone.PhoneNumberActivity;
import mobi.valremex.verification.profile.VerificationActivity;

/** H-4: the verification centre opens on its home screen with the backend's steps and moves to the phone screen. */
@RunWith(RobolectricTestRunner.class)
public class VerificationCentreTest extends AppHarness {

	/** The merged semantics nodes of the screen, after a frame. */
	private static List<SemanticsNode> nodes(Activity activity) {
		// Advancing the paused main looper by 20 ms runs the tasks due in that time, which gives
		// Compose a chance to recompose before the tree is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		List<SemanticsNode> nodes = new ArrayList<>();
		RootForTest root = root(activity.getWindow().getDecorView());
		// A window with no Compose root found yields an empty list, so callers simply keep
		// waiting.
		if (root != null) {
			// Forces a measure and layout pass so the semantics tree matches the latest
			// composition.
			root.measureAndLayoutForTest();
			collect(root.getSemanticsOwner().getRootSemanticsNode(), nodes);
		}
		return nodes;
	}

	/**
	 * Depth-first pre-order: a parent is listed before its children, so the first text match is
	 * the outermost node carrying that text.
	 */
	private static void collect(SemanticsNode node, List<SemanticsNode> into) {
		into.add(node);
		for (SemanticsNode child : node.getChildren()) {
			collect(child, into);
		}
	}

	private static List<String> texts(SemanticsNode node) {
		List<String> texts = new ArrayList<>();
		// A merged node can hold several strings (a row's label and its status). A node with no
		// Text property gives an empty list.
		if (node.getConfig().contains(SemanticsProperties.INSTANCE.getText())) {
			for (AnnotatedString text : node.getConfig().get(SemanticsProperties.INSTANCE.getText())) {
				texts.add(text.getText());
			}
		}
		return texts;
	}

	private static SemanticsNode waitForNode(Activity activity, String text) {
		SemanticsNode[] found = new SemanticsNode[1];
		// The one-element array lets the lambda hand back the match. In a sequential stream, peek
		// runs only up to the first match, so found holds the first node in pre-order whose texts
		// include the whole string.
		waitUntil("\"" + text + "\"", () -> nodes(activity).stream().filter(n -> texts(n).contains(text)).peek(n -> found[0] = n).findFirst().isPresent());
		return found[0];
	}

	@Test
	public void centreOpensOnItsHomeAndMovesToThePhoneScreen() {
		Store.User user = backend.store.createUser("alice", "secret1");
		signIn(user);
		VerificationActivity centre = Robolectric.buildActivity(VerificationActivity.class).setup().get();

		waitForNode(centre, "Verify your profile");
		SemanticsNode phone = waitForNode(centre, centre.getString(R.string.step_phone_verification));
		assertTrue(texts(phone).contains("Not verified"));
		// Invokes the node's OnClick semantics action directly instead of dispatching a touch.
		phone.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();

		// Robolectric only records started activities, so the phone screen is built from the exact
		// intent the centre started.
		PhoneNumberActivity entry = Robolectric.buildActivity(PhoneNumberActivity.class, waitForStart(PhoneNumberActivity.class)).setup().get();
		waitForNode(entry, entry.getString(R.string.send_code));
	}
}
