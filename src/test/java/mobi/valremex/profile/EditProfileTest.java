package mobi.valremex.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.ProfileEndpoints;
import backend.Store;
import mobi.valremex.R;
import mobi.valremex.app.NotificationManager;
import mobi.valremex.core.notification.NotificationAction;
import mobi.valremex.core.notification.NotificationHelper;
import mobi.valremex.profile.edit.nd.NdChangeBirthdateBottomSheetDialog;
import mobi.valremex.profile.edit.nd.NdChangeNameBottomSheetDialog;
import mobi.valremex.profile.edit.nd.NdEditMyProfileActivity;

/** F-4: editing the own name and birth date, opened from the edit-profile notification. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends ProfileHarness {

	private static View value(NdEditMyProfileActivity edit, int row) {
		return edit.findViewById(row).findViewById(R.id.edit_row_value);
	}

	@Test
	public void editNameAndBirthDateRefusingAnEmptyName() throws Exception {
		Store.User alice = backend.store.createUser("alice", "secret1");
		home(alice);
		NotificationHelper.instance = null;
		NotificationManager.getInstance(ApplicationProvider.getApplicationContext()).openEditProfile(new NotificationAction(new JSONObject()));
		NdEditMyProfileActivity edit = open(NdEditMyProfileActivity.class);
		text(edit, "alice");

		value(edit, R.id.row_name).performClick();
		Dialog name = sheet(edit, NdChangeNameBottomSheetDialog.class).getDialog();
		EditText input = name.findViewById(R.id.nameInput);
		View save = name.findViewById(R.id.action);
		input.setText("  ");
		assertFalse(save.isEnabled());
		assertTrue(name.findViewById(R.id.error).isShown());
		input.setText("Alice Smith");
		save.performClick();
		waitUntil("the new name", () -> alice.namesurname.equals("Alice Smith"));

		value(edit, R.id.row_birthday).performClick();
		Dialog birth = sheet(edit, NdChangeBirthdateBottomSheetDialog.class).getDialog();
		((DatePicker) birth.findViewById(R.id.picker)).updateDate(1985, 4, 20);
		birth.findViewById(R.id.action).performClick();
		waitUntil("the new birth date", () -> alice.birth.equals("1985-05-20"));
		assertEquals("Alice Smith", ((TextView) value(edit, R.id.row_name)).getText().toString());
	}
}
