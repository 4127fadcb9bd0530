package mobi.valremex.preferences.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import mobi.valremex.R;
import mobi.valremex.preferences.fragment.NdFragmentChangeEmailPreferences;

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
}
