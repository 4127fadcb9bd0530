package mobi.valremex.preferences.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import api.ProfileEmailApi;
import eventregistry.EventRegistry;
import mobi.valremex.R;
import mobi.valremex.preferences.fragment.NdFragmentChangeEmailPreferences;
import network.ApiRequests;

import org.json.JSONObject;

/**
 * Change-email screen. It hosts NdFragmentChangeEmailPreferences, and the toolbar back button acts
 * like the system back.
 */
public class NdActivityChangeEmailPreferences extends NdActivityBasePreferences {
	@Override
	public boolean hasBackButton() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container_nd_top_shadow);
		setToolbarLayout(R.layout.nd_toolbar_layout_regular);
		// No setTitle call here; the visible heading comes only from the toolbar text set in
		// onToolbarLayoutAdded.
		setContentFragment(new NdFragmentChangeEmailPreferences());
	}

	@Override
	public void onToolbarLayoutAdded(View toolbarLayout) {
		super.onToolbarLayoutAdded(toolbarLayout);
		((TextView) toolbarLayout.findViewById(R.id.toolbar_center_text)).setText(R.string.change_email_fragment_title);
		toolbarLayout.findViewById(R.id.toolbar_back_button)
				.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NdActivityChangeEmailPreferences.this.onBackPressed();
							}
						});
	}

	/**
	 * Back from the mail app: the address's confirmation state goes to the screens listening for it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!EventRegistry.listeners.isEmpty()) {
			ProfileEmailApi.changeEmail(this, (ApiRequests.ResponseListener2<JSONObject>) EventRegistry::dispatch);
		}
	}

	/**
	 * The address input shows the toolbar; the confirmation screen has its own close and cancel.
	 */
	public void setEmailInputMode(boolean inputMode) {
		if (toolbar != null) {
			toolbar.setVisibility(inputMode ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Shows a step of the change with its arguments; back returns to the step before.
	 */
	public void showFragment(Fragment fragment, Bundle args, String tag) {
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).addToBackStack(tag).commit();
	}

	/**
	 * Gives the change up: the screen closes, handing data back to its caller.
	 */
	public void close(Intent data) {
		setResult(RESULT_CANCELED, data);
		finish();
	}
}
