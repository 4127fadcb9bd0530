/*
 * A full-screen update prompt built from intent extras, where each image, text and button view is
 * shown only when its extra is non-empty. The update button opens targetUrl when one is given and
 * the store otherwise. Skip button text makes the prompt soft, so skip or back closes it; without
 * that text it is hard, and back must be pressed twice, the first press only showing a warning.
 */
package mobi.valremex.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import mobi.valremex.R;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.core.view.NetworkImageView;
import mobi.valremex.nd.CoreFragmentActivity;

import listeners.ClickListener;

import app.core2.AppUtils;

public class UpdateForcerActivity extends CoreFragmentActivity {
	public enum UpdateMode {
		Soft, Hard
	}

	/**
	 * Decided only by whether skipButtonText is non-empty.
	 */
	public UpdateMode updateMode;
	/**
	 * Set by the first back press in hard mode, so the second press closes the activity.
	 */
	public boolean exitWarned;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_soft_update);

		if(getSupportActionBar() != null)
			getSupportActionBar().hide();

		String imageUrl = getIntent().getStringExtra("imageUrl");
		String title = getIntent().getStringExtra("title");
		String description = getIntent().getStringExtra("description");
		String updateButtonText = getIntent().getStringExtra("updateButtonText");
		// Final because the update button's click listener captures it.
		final String targetUrl = getIntent().getStringExtra("targetUrl");
		String skipButtonText = getIntent().getStringExtra("skipButtonText");

		NetworkImageView imageView = findViewById(R.id.imageView);
		TextView titleView = findViewById(R.id.titleView);
		TextView descriptionView = findViewById(R.id.descriptionView);
		TextView updateButton = findViewById(R.id.updateButton);
		TextView skipButton = findViewById(R.id.skipButton);

		if(!TextUtils.isEmpty(imageUrl)) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageUrl(imageUrl, CoreApplication.getInstance().getImageLoader());
		} else {
			imageView.setVisibility(View.GONE);
		}

		if(!TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}

		if(!TextUtils.isEmpty(description)) {
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(description);
		} else {
			descriptionView.setVisibility(View.GONE);
		}

		if(!TextUtils.isEmpty(updateButtonText)) {
			updateButton.setVisibility(View.VISIBLE);
			updateButton.setText(updateButtonText);
			updateButton.setOnClickListener(new ClickListener() {
				@Override
				public void onClicked(View v) {
					// An empty or missing targetUrl falls back to opening the app store.
					if(!TextUtils.isEmpty(targetUrl))
						AppUtils.openUrl(UpdateForcerActivity.this, targetUrl);
					else
						AppUtils.openStore(UpdateForcerActivity.this);
				}
			});
		} else {
			updateButton.setVisibility(View.GONE);
		}

		if(!TextUtils.isEmpty(skipButtonText)) {
			updateMode = UpdateMode.Soft;
			skipButton.setVisibility(View.VISIBLE);
			skipButton.setText(skipButtonText);
			skipButton.setOnClickListener(new ClickListener() {
				@Override
				public void onClicked(View v) {
					finish();
				}
			});
		} else {
			updateMode = UpdateMode.Hard;
			skipButton.setVisibility(View.GONE);
		}
	}

	/**
	 * super.onBackPressed is never called. Soft mode closes at once; hard mode shows a warning on
	 * the first press and finishes on the second.
	 */
	@Override
	public void onBackPressed() {
		if(updateMode == UpdateMode.Soft)
			finish();
		else if(exitWarned)
			finish();
		else {
			exitWarned = true;
			int messageResId = R.string.updateExitWarning;
			AppUtils.showToast(this, messageResId);
		}
	}
}
