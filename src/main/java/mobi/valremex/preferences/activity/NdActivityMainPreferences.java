/*
 * Main settings screen, opened through start(context). onCreate sets the title and content view;
 * the first onResume adds the toolbar and a MainPreferencesFragment built from the intent's
 * optional key extra. handled is saved under key_handle, which keeps that key from being read
 * again after recreation.
 */
package mobi.valremex.preferences.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import mobi.valremex.R;
import settings.MainPreferencesFragment;

public class NdActivityMainPreferences extends NdActivityBasePreferences {
	public static void start(Context context) {
		context.startActivity(new Intent(context, NdActivityMainPreferences.class));
	}

	/**
	 * contentShown is not saved, so a recreated instance builds its fragment again; because
	 * handled is restored as true, that fragment gets a null key. Example: opened with a key and
	 * then rotated, the new instance calls MainPreferencesFragment.newInstance(null).
	 */
	public boolean handled;
	public boolean fromNotification;
	private boolean contentShown;

	@Override
	public boolean hasBackButton() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.pref_title);
		initContentView();
	}

	@Override
	public void onResume() {
		super.onResume();
		Intent intent = getIntent();
		String key = null;

		// The toolbar and the content fragment are set on the first resume of each activity instance.
		if (!contentShown) {
			setToolbarLayout(R.layout.nd_toolbar_layout_regular);
		}
		// The "key" extra is only consumed once per activity instance
		if (intent != null && !handled) {
			key = intent.getStringExtra("key");
			handled = true;
		}
		// Unlike key, this flag is read from the intent again on every resume.
		fromNotification = intent != null && intent.getBooleanExtra("from_notification", false);

		if (!contentShown) {
			setContentFragment(MainPreferencesFragment.newInstance(key));
			contentShown = true;
		}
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
		((TextView) toolbarLayout.findViewById(R.id.toolbar_center_text)).setText(R.string.pref_title);
		toolbarLayout.findViewById(R.id.toolbar_back_button).setOnClickListener(v -> onBackPressed());
	}
}
