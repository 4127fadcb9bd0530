/*
 * Help screen: shows the support preference fragment under the regular toolbar and fills a text
 * view with the app's version name, read from the PackageManager. handled is written to the saved
 * state under key_handle and read back from it, so its value survives recreation.
 */
package mobi.valremex.preferences.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import mobi.valremex.R;
import settings.SupportPreferencesFragment;

public class NdActivityHelpPreferences extends NdActivityBasePreferences {
	public boolean handled;

	@Override
	public boolean hasBackButton() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container_nd_top_shadow_help);
		setToolbarLayout(R.layout.nd_toolbar_layout_regular);
		setContentFragment(new SupportPreferencesFragment());
		setTitle(R.string.pref_help_title);
		TextView tvVersion = findViewById(R.id.tvVersionInfo);
		// Fallback shown only when the package lookup below throws NameNotFoundException.
		String versionName = "1.3.8";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The version name is formatted into the string resource's placeholder.
		String tvString = getResources().getString(R.string.support_fragment_version_info, versionName);
		tvVersion.setText(tvString);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("key_handle", handled);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		handled = savedInstanceState.getBoolean("key_handle");
	}

	@Override
	public void onToolbarLayoutAdded(View toolbarLayout) {
		super.onToolbarLayoutAdded(toolbarLayout);
		((TextView) toolbarLayout.findViewById(R.id.toolbar_center_text)).setText(R.string.pref_help_title);
		toolbarLayout.findViewById(R.id.toolbar_back_button).setOnClickListener(v -> onBackPressed());
	}
}
