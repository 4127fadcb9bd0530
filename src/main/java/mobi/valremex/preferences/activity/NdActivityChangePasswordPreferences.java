package mobi.valremex.preferences.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import mobi.valremex.R;
import mobi.valremex.preferences.fragment.NdFragmentChangePasswordPreferences;
import viewmodels.ChangePasswordViewModel;

/**
 * Change-password screen. It hosts NdFragmentChangePasswordPreferences, and the toolbar back
 * button acts like the system back.
 */
public class NdActivityChangePasswordPreferences extends NdActivityBasePreferences {
	private final MutableLiveData<Boolean> passwordChanged = new MutableLiveData<>();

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
		setContentFragment(new NdFragmentChangePasswordPreferences());
	}

	@Override
	public void onToolbarLayoutAdded(View toolbarLayout) {
		super.onToolbarLayoutAdded(toolbarLayout);
		((TextView) toolbarLayout.findViewById(R.id.toolbar_center_text))
				.setText(R.string.change_password_fragment_title);
		toolbarLayout.findViewById(R.id.toolbar_back_button)
				.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NdActivityChangePasswordPreferences.this.onBackPressed();
							}
						});
	}

	/**
	 * Back from the mail app: a change waiting for its mailed link is asked after, and reported
	 * through getPasswordChangedEvent once the link was opened.
	 */
	@Override
	public void onResume() {
		super.onResume();
		new ViewModelProvider(this).get(ChangePasswordViewModel.class).checkEmailConfirmation(() -> passwordChanged.setValue(true));
	}

	public LiveData<Boolean> getPasswordChangedEvent() {
		return passwordChanged;
	}

	/**
	 * Shows a step of the change with its arguments; back returns to the step before.
	 */
	public void showFragment(Fragment fragment, Bundle args, String tag) {
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).addToBackStack(tag).commit();
	}

	/**
	 * Returns to the step shown under tag, or to the one before when tag is null.
	 */
	public void navigateBack(String tag) {
		getSupportFragmentManager().popBackStack(tag, 0);
	}

	public void setToolbarVisible(boolean visible) {
		if (toolbar != null) {
			toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setFragmentShown(boolean shown) {
		findViewById(R.id.container).setVisibility(shown ? View.VISIBLE : View.GONE);
	}
}
