/*
 * Sends a request through BlockReportApi for the clicked profile, with an empty reason, an
 * unchecked flag and this class's simple name as the callback tag. When the response's
 * "isUserBlocked" is false, a one-button bottom sheet shows the server's "flash" text. The
 * session's blocked-users warehouse is then reloaded in every case.
 */
package mobi.valremex.blockedusers;

import android.view.View;

import mobi.valremex.R;

import mobi.valremex.app.CoreApplication;
import mobi.valremex.nd.NdOneButtonBottomSheetDialog;

import org.json.JSONObject;

import api.BlockReportApi;
import listeners.ClickListener;
import app.user.UserProfile;

/**
 *
 * <h2>UnblockClickListener is bound to a block list item and unblocks the user you clicked</h2> After the
 * request the blocked users warehouse is reloaded.
 */
public class UnblockClickListener extends ClickListener {

	public final NdBlockedUsersFragmentCore.BlockedUsersAdapter adapter;
	public final UserProfile profile;

	

	@Override
	public void onClicked(View v) {

		boolean checked = false;
		String currentReason = "", callback = getClass().getSimpleName();
		// The request goes through the fragment's presenter. The lambda passes the response, cast
		// to JSONObject, to handleUnblockResponse.
		BlockReportApi.reportUser(adapter.fragment.getPresenter(), profile.getUserId(), profile.getUsername(), currentReason, checked, callback,
				(object, cached, updating) -> handleUnblockResponse((JSONObject) object, cached, updating));

	}

	private void handleUnblockResponse(JSONObject json, boolean cached, boolean updating) {
		// optBoolean yields false when the key is missing, so a response without "isUserBlocked"
		// is treated as an unblock and shows the sheet.
		boolean isUserBlocked = json.optBoolean("isUserBlocked");


		if (!isUserBlocked) {

			adapter.fragment.unblockDialog = new NdOneButtonBottomSheetDialog.BottomSheetBuilder()
					.setDescription(json.optString("flash"))
					.setButtonText(adapter.fragment.getResources().getString(R.string.str_common_ok))
					.setImageRes(R.drawable.ic_report_blue)
					.setListener(new UnblockDialogListener(this))
					.build();

			// The sheet is stored on the fragment and added to its fragment manager under the tag
			// "User_unblocked".
			adapter.fragment.getFragmentManager()
					.beginTransaction()
					.add(adapter.fragment.unblockDialog, "User_unblocked")
					.commit();

		}

		// Runs whether or not the user was unblocked, so the list's source data is refreshed after
		// every response.
		CoreApplication.getInstance().getSessionCache().getProfile().reload();


	}

	public UnblockClickListener(final NdBlockedUsersFragmentCore.BlockedUsersAdapter adapter, final UserProfile profile) {
		super();
		this.adapter = adapter;
		this.profile = profile;

	}

}
