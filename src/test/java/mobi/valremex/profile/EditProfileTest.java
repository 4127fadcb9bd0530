/*
 * Tests the own-profile edit screen, reached the way the edit-profile notification action reaches
 * it, and its name, birth date and gender sheets. The helper edit() signs the user in, fires the
 * notification action and waits for the screen to show the username. Each test then changes a
 * value through a bottom sheet and waits until the backend's user object holds the new value.
 */
package mobi.valremex.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.ProfileEndpoints;
import backend.Store;
import mobi.valremex.R;
import mobi.valremex.app.NotificationManager;
import mobi.valremex.core.notification.NotificationAction;
import mobi.valremex.core.notification.NotificationHelper;
import mobi.valremex.profile.edit.nd.NdChangeBirthdateBottomSheetDialog;
import mobi.valremex.profile.edit.nd.NdChangeGenderBottomSheetDialog;
import mobi.valremex.profile.edit.nd.NdChangeNameBottomSheetDialog;
import mobi.valremex.profile.edit.nd.NdEditMyProfileActivity;

/** F-4: editing the own name, birth date and gender, opened from the edit-profile notification. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends ProfileHarness {

	/**
	 * Every row holds a view with the same edit_row_value id, so the search starts at the row to
	 * pick that row's value.
	 */
	private static View value(NdEditMyProfileActivity edit, int row) {
		return edit.findViewById(row).findViewById(R.id.edit_row_value);
	}

	/**
	 * Signs in, opens the edit screen through the notification manager with an empty payload, and
	 * returns it once the username is shown, that is, once the profile has loaded.
	 */
	private NdEditMyProfileActivity edit(Store.User user) {
		home(user);
		// Clears the static helper so none is carried over from an earlier test.
		NotificationHelper.instance = null;
		NotificationManager.getInstance(ApplicationProvider.getApplicationContext()).openEditProfile(new NotificationAction(new JSONObject()));
		NdEditMyProfileActivity edit = open(NdEditMyProfileActivity.class);
		text(edit, user.username);
		return edit;
	}

	@Test
	public void editNameAndBirthDateRefusingAnEmptyName() throws Exception {
		Store.User alice = backend.store.createUser("alice", "secret1");
		NdEditMyProfileActivity edit = edit(alice);

		value(edit, R.id.row_name).performClick();
		Dialog name = sheet(edit, NdChangeNameBottomSheetDialog.class).getDialog();
		EditText input = name.findViewById(R.id.nameInput);
		View save = name.findViewById(R.id.action);
		// A name of blanks counts as empty: save is disabled and the error line shows until a real
		// name is typed.
		input.setText("  ");
		assertFalse(save.isEnabled());
		assertTrue(name.findViewById(R.id.error).isShown());
		input.setText("Alice Smith");
		save.performClick();
		// The save goes to the backend asynchronously, so the test polls the store instead of
		// asserting at once.
		waitUntil("the new name", () -> alice.namesurname.equals("Alice Smith"));

		value(edit, R.id.row_birthday).performClick();
		Dialog birth = sheet(edit, NdChangeBirthdateBottomSheetDialog.class).getDialog();
		((DatePicker) birth.findViewById(R.id.picker)).updateDate(1985, 4, 20);
		birth.findViewById(R.id.action).performClick();
		// DatePicker months start at 0, so updateDate(1985, 4, 20) is 20 May, stored by the
		// backend as "1985-05-20".
		waitUntil("the new birth date", () -> alice.birth.equals("1985-05-20"));
		// After the birth-date save refreshes the screen, the name row must still show the name
		// saved first.
		assertEquals("Alice Smith", ((TextView) value(edit, R.id.row_name)).getText().toString());
	}

	@Test
	public void genderSheetSavesTheLabelledChoice() {
		Store.User bob = backend.store.createUser("bob", "secret1");
		// Gender 0 is shown as "Male"; choosing Female below should store 1.
		bob.gender = 0;
		NdEditMyProfileActivity edit = edit(bob);
		TextView gender = (TextView) value(edit, R.id.row_gender);
		assertEquals("Male", gender.getText().toString());

		gender.performClick();
		Dialog sheet = sheet(edit, NdChangeGenderBottomSheetDialog.class).getDialog();
		assertTrue(texts(sheet.getWindow().getDecorView()).containsAll(List.of("Male", "Female")));
		sheet.findViewById(R.id.options_female).performClick();
		sheet.findViewById(R.id.action).performClick();
		// Lets the looper run so the confirmation alert appears; its positive button confirms the
		// change.
		settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the new gender", () -> bob.gender == 1);
		assertEquals("Female", gender.getText().toString());
	}
}
