/*
 * Notification settings screen: builds the preference container with the regular toolbar, places
 * NotificationPreferencesFragment in it and sets the title.
 */
package mobi.valremex.preferences.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import mobi.valremex.R;
import settings.NotificationPreferencesFragment;

public class ActivityNotificationPreferences extends NdActivityBasePreferences
{
	@Override
	public boolean hasBackButton()
	{
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container_nd_top_shadow);
		setToolbarLayout(R.layout.nd_toolbar_layout_regular);
		setContentFragment(new NotificationPreferencesFragment());
		setTitle(R.string.pref_notification_title);
	}

	@Override
	public void onToolbarLayoutAdded(View toolbarLayout)
	{
		super.onToolbarLayoutAdded(toolbarLayout);
		((TextView) toolbarLayout.findViewById(R.id.toolbar_center_text)).setText(R.string.notification_fragment_name);
		// The toolbar's own back button calls onBackPressed, so it behaves like the system back
		// key; the center text gets the screen's name.
		toolbarLayout.findViewById(R.id.toolbar_back_button).setOnClickListener(v -> onBackPressed());
	}
}
