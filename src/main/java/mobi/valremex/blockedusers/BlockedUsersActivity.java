/*
 * Hosts the blocked-users list. onCreate sets a simple layout with a custom toolbar, onResume puts
 * NdBlockedUsersFragmentCore into the container if it is empty, and the toolbar gets a title and a
 * back button that behaves like system back.
 */
package mobi.valremex.blockedusers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import mobi.valremex.R;

import mobi.valremex.nd.CoreFragmentActivity;

/**
 *
 * Activity launcher for NdBlockedUsersFragmentCore
 *
 */
public class BlockedUsersActivity extends CoreFragmentActivity{

	/**
	 * Starts this activity
	 */

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, BlockedUsersActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple);
		setToolbarLayout(R.layout.activity_toolbar_regular);
	}

	@Override
	public boolean isToolbarCustom() {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so the fragment is added only while the container is empty and
		// is not stacked again once it is there.
		if(getSupportFragmentManager().findFragmentById(R.id.container) == null){
			Fragment fragment = NdBlockedUsersFragmentCore.newInstance();
			getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		}
	}

	@Override
	public void onToolbarLayoutAdded(View view) {
		super.onToolbarLayoutAdded(view);
		TextView textView = (TextView) view.findViewById(R.id.titleView);
		textView.setText(R.string.str_blocked_blocked_users);
		// The toolbar's back button runs the same path as the system back key.
		view.findViewById(R.id.backButton).setOnClickListener(this::onBackClicked);

	}

	private void onBackClicked(View view) {
		onBackPressed();
	}
}
