/*
 * Shows two newly captured photos, decoded from file paths, next to two reference images fetched
 * by URL, with every text taken from the view model passed in the launching intent. Retry finishes
 * this screen and opens the capture screen again with the same view model. Continue hands off to
 * PhotoSubmitListener, which uses the static helpers below to read the bitmaps and view model,
 * show the blocking overlay and set the submitted flag. When the activity is destroyed with
 * submitted set, it sends a local broadcast for the next verification step. onCreate reads
 * viewModel right after super.onCreate, so it must already be set from the intent by then.
 */
package mobi.valremex.nd;

import mobi.valremex.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import mobi.valremex.core.view.NetworkRoundedRectImageView;
import mobi.valremex.core.view.RoundedRectImageView;
import mobi.valremex.viewmodel.WhitelistedVerificationPhotoViewModel;

import listeners.ClickListener;

public class NdVerificationPostPhotoCaptureActivity extends CoreFragmentActivity {

	/**
	 * Read from the "viewModel" intent extra; supplies the texts, photo file paths, image URLs,
	 * image keys and success message.
	 */
	public WhitelistedVerificationPhotoViewModel viewModel;
	public TextView titleText, subtitleText, descriptionText, retryButton, continueButton, actionText;
	public NetworkRoundedRectImageView firstImageView, secondImageView;
	public RoundedRectImageView firstBitmapView, secondBitmapView;
	public View overlay;
	public Bitmap firstBitmap, secondBitmap;
	/**
	 * backEnabled is the gate that onBackPressed checks and is false while the overlay is visible;
	 * submitted becomes true only after a successful upload and is read in onDestroy.
	 */
	public boolean backEnabled = true, submitted = false;

	/**
	 * Puts the view model under the "viewModel" key, which is the key readIntentExtras reads back
	 * with getParcelableExtra.
	 */
	public static void start(Context context, WhitelistedVerificationPhotoViewModel viewModel) {
		Intent starter = new Intent(context, NdVerificationPostPhotoCaptureActivity.class);
		starter.putExtra("viewModel", viewModel);
		context.startActivity(starter);
	}

	/**
	 * Compresses as JPEG at quality 100 and returns Base64 text; Base64.DEFAULT wraps the output
	 * with line breaks. The bitmap must be non-null because compress is called on it directly.
	 */
	public String encodeBitmap(Bitmap bitmap) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
		return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Called just before the upload starts, so the user cannot leave while the request is pending.
	 */
	public final void showOverlay() {
		overlay.setVisibility(View.VISIBLE);
		backEnabled = false;
	}

	/**
	 * Called when the upload fails, which lets the user go back or retry.
	 */
	public final void hideOverlay() {
		overlay.setVisibility(View.GONE);
		backEnabled = true;
	}

	/**
	 * Decodes the whole file at full size as ARGB_8888, with no down-sampling.
	 * BitmapFactory.decodeFile returns null if the file is missing or cannot be decoded.
	 */
	public final Bitmap loadBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(filePath, options);
	}

	@Override
	public void readIntentExtras(Intent intent) {
		super.readIntentExtras(intent);
		// Same key that start uses.
		viewModel = intent.getParcelableExtra("viewModel");
	}

	@Override
	public void onBackPressed() {
		// While the overlay is visible, back presses are ignored.
		if (backEnabled)
			super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nd_verification_post_photo_capture);
		setToolbarLayout(R.layout._partial_toolbar_back);

		overlay = findViewById(R.id.overlay);

		// Both photos are decoded once here and kept in fields so that PhotoSubmitListener can
		// encode these same bitmaps later.
		firstBitmap = loadBitmap(viewModel.getContent().getFirstPhotoPath());
		secondBitmap = loadBitmap(viewModel.getContent().getSecondPhotoPath());

		titleText = findViewById(R.id.titleTxt);
		subtitleText = findViewById(R.id.subtitleTxt);
		descriptionText = findViewById(R.id.descriptionTxt);
		retryButton = findViewById(R.id.retryBtn);
		continueButton = findViewById(R.id.doneBtn);

		actionText = findViewById(R.id.actionTxt);

		firstImageView = findViewById(R.id.firstImage);
		firstBitmapView = findViewById(R.id.firstBitmap);

		secondImageView = findViewById(R.id.secondImage);
		secondBitmapView = findViewById(R.id.secondBitmap);

		titleText.setText(viewModel.getContent().getTitle());
		subtitleText.setText(viewModel.getContent().getSubtitle());
		descriptionText.setText(viewModel.getContent().getDescription());

		actionText.setText(viewModel.getContent().getActionText());

		retryButton.setText(viewModel.getContent().getRetryButtonText());
		// finish only marks this activity to close, so starting the capture screen with this as
		// the context still works. submitted stays false, so no broadcast is sent.
		retryButton.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View view) {
				finish();
				NdVerificationPhotoCaptureActivity.start(NdVerificationPostPhotoCaptureActivity.this, viewModel);
			}
		});

		continueButton.setText(viewModel.getContent().getContinueButtonText());
		// The listener keeps a reference to this activity and drives the overlay and submitted
		// state through the static helpers.
		continueButton.setOnClickListener(new PhotoSubmitListener(this));

		// Each reference image is fetched through the application's shared image loader and shown
		// beside its local bitmap.
		firstImageView.setImageUrl(viewModel.getFirstImageUrl(), mobi.valremex.app.CoreApplication.getInstance().getImageLoader());
		firstBitmapView.setImageBitmap(firstBitmap);

		secondImageView.setImageUrl(viewModel.getSecondImageUrl(), mobi.valremex.app.CoreApplication.getInstance().getImageLoader());
		secondBitmapView.setImageBitmap(secondBitmap);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a destroy after a successful submit broadcasts, so leaving with back or retry sends
		// nothing.
		if (submitted)
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("mobi.valremex.VERIFICATION_NEXT_STEP"));
	}

	@Override
	public void onToolbarLayoutAdded(View toolbarLayout) {
		ImageView backView = toolbarLayout.findViewById(R.id.backButton);
		if (backView != null) {
			// Routes the toolbar back button through onBackPressed so the same backEnabled gate
			// applies.
			backView.setOnClickListener(this::onBackClicked);
		}
	}

	private void onBackClicked(View view) {
		onBackPressed();
	}

	// local helpers
	public static Bitmap getFirstBitmap(NdVerificationPostPhotoCaptureActivity activity) {
		return activity.firstBitmap;
	}

	/**
	 * Static accessor PhotoSubmitListener uses to read the key and message fields.
	 */
	public static WhitelistedVerificationPhotoViewModel getViewModel(NdVerificationPostPhotoCaptureActivity activity) {
		return activity.viewModel;
	}

	public static Bitmap getSecondBitmap(NdVerificationPostPhotoCaptureActivity activity) {
		return activity.secondBitmap;
	}

	/**
	 * Set to true by PhotoSubmitListener on success and before finish, so onDestroy sees it.
	 */
	public static void setSubmitted(NdVerificationPostPhotoCaptureActivity activity, boolean submitted) {
		activity.submitted = submitted;
	}

	public static void showOverlayOf(NdVerificationPostPhotoCaptureActivity activity) {
		activity.showOverlay();
	}

	public static void hideOverlayOf(NdVerificationPostPhotoCaptureActivity activity) {
		activity.hideOverlay();
	}
}
