/*
 * Account settings screen: shows the account preference fragment and handles two buttons, logout
 * and account deletion. Logout first asks for confirmation with the current username and email. It
 * then shows a non-cancelable progress dialog while a GET to panel/logout runs, and the app's
 * logout runs on the response. Deletion takes two confirmations and calls ProfileDeleteApi; on
 * success it shows the server's flash message and, after OK, a timed loading dialog whose
 * dismissal clears local data. progressDialog is the state shared between logout and its two
 * listeners.
 */
package mobi.valremex.preferences.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import api.ProfileDeleteApi;
import mobi.valremex.R;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.nd.ConfirmDialog;
import mobi.valremex.nd.LoadingDialog;
import app.user.FullUser;
import app.support.AnalyticsLogger;
import settings.AccountPreferencesFragment;
import app.core2.AppUtils;
import app.core2.DateUtils2;
import network.ApiRequests;

import org.json.JSONObject;

public class ActivityAccountPreferences extends NdActivityBasePreferences implements View.OnClickListener
{

	/**
	 * Set only while a logout request is pending; both listeners dismiss it and reset it to null,
	 * so the next logout creates a fresh one.
	 */
	public ProgressDialog progressDialog;

	@Override
	public boolean hasBackButton()
	{
		return true;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.account_logout:
			{
				// The flag is reset as soon as the confirmation opens, before the user picks yes
				// or no.
				CoreApplication.getInstance().getUserAuthenticationData().putBoolean("IsSteppedRegister", false);
				View customView = getLayoutInflater().inflate(R.layout.dialog_logout_confirm, null);
				String username = CoreApplication.getInstance().getUserAuthenticationData().getUsername();
				final FullUser fullUser = (FullUser) CoreApplication.getInstance().getProfileProvider().getCurrentProfile().getUser();
				customView.findViewById(R.id.dialog_2_title).setVisibility(View.VISIBLE);
				customView.findViewById(R.id.dialog_logout_text).setVisibility(View.VISIBLE);
				TextView tvUsername = customView.findViewById(R.id.dialog_2_username);
				tvUsername.setVisibility(View.VISIBLE);
				TextView tvEmail = customView.findViewById(R.id.dialog_2_email);
				tvEmail.setVisibility(View.VISIBLE);
				// When the current profile's user is null, the username and email views are still
				// made visible but keep their layout text.
				if (fullUser != null)
				{
					tvUsername.setText(username);
					tvEmail.setText(fullUser.getEmail());
				}
				new ConfirmDialog.Builder().setView(customView).setTitle(getString(R.string.confirm)).setNegativeButton(getString(R.string.no), ActivityAccountPreferences::ignoreCancel).setPositiveButton(getString(R.string.yes), this::logout).show(this);

				break;
			}
			case R.id.account_delete_account:
			{
				View customView = getLayoutInflater().inflate(R.layout.dialog_layout_2, null);
				((TextView) customView.findViewById(R.id.dialog_2_text)).setText(R.string.dialog_delete_account_message);
				// Yes here does not delete yet: it opens showLogoutDialog, a second confirmation
				// whose colored button calls deleteAccount.
				new ConfirmDialog.Builder().setTitle(getString(R.string.dialog_delete_account_title)).setView(customView).setNegativeButton(getString(R.string.no), ActivityAccountPreferences::ignoreAction).setPositiveButton(getString(R.string.yes), this::showLogoutDialog).show(this);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nd_activity_preference_container);
		setToolbarLayout(R.layout.nd_toolbar_layout_regular);
		setContentFragment(new AccountPreferencesFragment());
		setTitle(R.string.pref_account_title);
		findViewById(R.id.account_logout).setOnClickListener(this);
		findViewById(R.id.account_delete_account).setOnClickListener(this);
	}

	@Override
	public void onToolbarLayoutAdded(View toolbarLayout)
	{
		super.onToolbarLayoutAdded(toolbarLayout);
		((TextView) toolbarLayout.findViewById(R.id.toolbar_center_text)).setText(R.string.account_fragment_name);
		toolbarLayout.findViewById(R.id.toolbar_back_button).setOnClickListener(v -> onBackPressed());
	}

	/**
	 * Empty callbacks for dialog buttons that should only close their dialog.
	 */
	public static void ignoreAction()
	{

	}

	public static void ignoreCancel()
	{

	}

	public static void ignoreConfirm()
	{

	}

	// Second confirmation before the account is deleted
	private void showLogoutDialog()
	{
		View customView = getLayoutInflater().inflate(R.layout.dialog_layout_2, null);
		new ConfirmDialog.Builder().setTitle(getString(R.string.dialog_delete_account_title)).setView(customView).setNegativeButton(getString(R.string.cancel), ActivityAccountPreferences::ignoreConfirm).setColoredPositiveButton(getString(R.string.dialog_delete_account_title), getResources().getColor(R.color.red_500), this::deleteAccount).show(this);
	}

	private void logout()
	{
		// A dialog already showing from an earlier tap is reused rather than stacked.
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this, R.style.Dialog_Theme_Transparent);
			progressDialog.setMessage(getString(R.string.progress_logging_out));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		request(Request.Method.GET, "panel/logout", null, logoutResponseListener, errorListener);
	}

	public ApiRequests.ResponseListener2 logoutResponseListener = new ApiRequests.ResponseListener2()
	{
		public void handleResponse(JSONObject response, boolean fromCache, boolean isFinalResponse)
		{
			// Runs on any response, whatever it contains. Analytics is reinitialised and the app's
			// logout runs before a session_id from the response, if present, is written, so that
			// value is stored after the logout step.
			AnalyticsLogger.init();
			CoreApplication.getInstance().logout();
			if (response.has("session_id"))
			{
				CoreApplication.getInstance().getUserAuthenticationData().putString("sessionID", response.optString("session_id"));
			}
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		public void onResponse(Object response, boolean fromCache, boolean isFinalResponse)
		{
			handleResponse((JSONObject) response, fromCache, isFinalResponse);
		}
	};

	/**
	 * A logout failure only closes the progress dialog; no message is shown and the app's logout
	 * is not run.
	 */
	public Response.ErrorListener errorListener = new Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	};

	public static void clearLocalData()
	{
		CoreApplication.getInstance().logout();
	}

	/**
	 * Error callback of the deletion request: any failure shows the generic unknown-error message.
	 */
	private void onLogoutError(VolleyError volleyError)
	{
		AppUtils.showMessage(this, getString(R.string.unknown_error_message));
	}

	// Keeps the loading dialog up until at least 10 seconds have passed since the deletion was confirmed
	private void showDelayedLoading(long startTimestamp)
	{
		// Example: if OK is tapped 3000 ms after startTimestamp, the dialog lasts max(1000, 10000
		// - 3000) = 7000 ms. After 12000 ms the difference is negative and the 1000 ms floor
		// applies. Dismissing the dialog calls clearLocalData, which logs the app out.
		long endTimestamp = DateUtils2.currentTime();
		long startDuration = 10000;
		long tempDuration = endTimestamp - startTimestamp;
		DialogFragment loadingDialog = new LoadingDialog.Builder().setDuration(Math.max(1000, startDuration - tempDuration)).setDescription(getString(R.string.deleting_account_loading_description)).setDismissListener(ActivityAccountPreferences::clearLocalData).build();
		// The dialog is shown only when getFragmentManager() returns non-null; otherwise
		// clearLocalData is not triggered from here.
		if (getFragmentManager() != null)
		{
			loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");
		}
	}

	/**
	 * Static bridge through which the deletion response lambda reaches the activity's instance
	 * method.
	 */
	private static void handleFlashResponse(ActivityAccountPreferences activity, JSONObject response, boolean fromCache, boolean isFinalResponse)
	{
		activity.showFlashMessage(response, fromCache, isFinalResponse);
	}

	private void showFlashMessage(JSONObject response, boolean fromCache, boolean isFinalResponse)
	{
		// Captured when the deletion response is handled, so the 10-second window counts from here
		// and includes the time the user spends reading the flash message.
		final long startTimestamp = DateUtils2.currentTime();
		// A response whose success is missing or false shows nothing and leaves local data in
		// place.
		if (response.optBoolean("success", false))
		{
			CoreApplication.getInstance().getUserAuthenticationData().remove("show_ugc_dialog");
			View customView = getLayoutInflater().inflate(R.layout.dialog_layout_message, null);
			((TextView) customView.findViewById(R.id.dialog_message_text)).setText(response.optString("flash"));
			// Failures while building or showing the dialog are reported to Crashlytics instead of
			// crashing; the loading dialog and local cleanup then do not run.
			try
			{
				new ConfirmDialog.Builder().setTitle(getString(R.string.dialog_delete_account_title)).setView(customView).setPositiveButton(getString(R.string.ok), () -> showDelayedLoading(startTimestamp)).show(this);
			} catch (Exception e)
			{
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}

	private void deleteAccount()
	{
		// The first argument is passed as null; the response is cast to JSONObject and routed
		// through handleFlashResponse.
		ProfileDeleteApi.deleteProfile(null, (response, fromCache, isFinalResponse) -> handleFlashResponse(ActivityAccountPreferences.this, (JSONObject) response, fromCache, isFinalResponse), this::onLogoutError);
	}
}
