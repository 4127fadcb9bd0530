/*
 * Bottom sheet that shows server-defined share content. onContentCreated inflates the share layout
 * into the base sheet's content container and keeps references to its views. Each onResume
 * requests the share data; a reply with success set goes to bindShareData, and any other outcome
 * shows a message if possible and dismisses the sheet. bindShareData fills or hides each view,
 * swaps the progress bar for the action area, and makes the share button open a system chooser
 * with the stored share text.
 */
package mobi.valremex.nd;

import mobi.valremex.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.volley.VolleyError;

import java.util.HashMap;

import mobi.valremex.app.CoreApplication;
import mobi.valremex.app.NdCoreBottomSheetDialogFragment;
import mobi.valremex.core.view.NetworkImageView;

import org.json.JSONObject;

import listeners.ClickListener;
import network.ApiClient2;
import app.core2.AppUtils;

public class ShareBottomSheet extends NdCoreBottomSheetDialogFragment {

	public NetworkImageView image;
	public TextView titleView, descriptionView, shareButton, footerView;
	public ViewGroup actionContainer;
	public ProgressBar progressBar;

	public String shareText;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onContentCreated(View view) {
		// contentContainer belongs to the base sheet's layout; this sheet's own views are added
		// inside it.
		final LinearLayout contentContainer = view.findViewById(R.id.contentContainer);

		// Add content and get some useful references
		final View content = View.inflate(getContext(), R.layout.bottom_sheet_share, null);
		contentContainer.addView(content);

		image = content.findViewById(R.id.image);
		titleView = content.findViewById(R.id.title);
		descriptionView = content.findViewById(R.id.description);
		shareButton = content.findViewById(R.id.share);
		footerView = content.findViewById(R.id.footer);
		actionContainer = content.findViewById(R.id.actionContainer);
		progressBar = content.findViewById(R.id.progressBar);
	}

	@Override
	public void onResume() {
		super.onResume();

		final HashMap<String, String> params = new HashMap<>();

		// Runs on every resume, so coming back from the chooser fetches and binds the data again.
		// The parameter map is empty.
		ApiClient2.getInstance().request(com.android.volley.Request.Method.GET, "valremex/payment/share_dialog", params, this::handleShareResponse, this::handleShareError);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	// region Callbacks / Listeners
	private void handleShareResponse(JSONObject response, boolean fromCache, boolean cancelled) {
		// A null reply closes the sheet without a message.
		if (response == null) {
			dismiss();
			return;
		}

		// If "success" is missing it counts as false, so the flash text is shown and the sheet
		// closes.
		if (response.optBoolean("success")) {
			bindShareData(response.optJSONObject("data"));
		} else {
			AppUtils.showMessage(getContext(), response.optString("flash"));
			dismiss();
		}
	}

	private void handleShareError(VolleyError error) {
		// getContext is null once the sheet is detached; the message is then skipped, but the
		// sheet is still dismissed.
		Context context = getContext();
		if (context != null)
			AppUtils.showMessage(getContext(), context.getString(R.string.error_default));
		dismiss();
	}

	/**
	 * Missing keys give empty strings from optString, and each empty value hides its view; for
	 * example, a reply without "footerText" leaves the footer GONE.
	 */
	public final void bindShareData(JSONObject data) {
		if (data == null) {
			dismiss();
			return;
		}

		final String imageUrl = data.optString("imageUrl");
		final String title = data.optString("title");
		final String description = data.optString("description");
		final String buttonText = data.optString("buttonText");
		final String footer = data.optString("footerText");

		// Kept in a field because the click listener below reads it when the button is tapped, not
		// when the data is bound.
		shareText = data.optString("shareText");

		if (!TextUtils.isEmpty(imageUrl)) {
			image.setImageUrl(imageUrl, CoreApplication.getInstance().getImageLoader());
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		} else
			titleView.setVisibility(View.GONE);


		if (!TextUtils.isEmpty(description)) {
			descriptionView.setText(description);
			descriptionView.setVisibility(View.VISIBLE);
		} else
			descriptionView.setVisibility(View.GONE);


		if (!TextUtils.isEmpty(buttonText)) {
			shareButton.setText(buttonText);
			shareButton.setVisibility(View.VISIBLE);
		} else
			shareButton.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(footer)) {
			footerView.setText(footer);
			footerView.setVisibility(View.VISIBLE);
		} else
			footerView.setVisibility(View.GONE);


		// The progress bar stays visible until data is bound; error paths dismiss the sheet
		// instead of hiding it.
		progressBar.setVisibility(View.GONE);
		actionContainer.setVisibility(View.VISIBLE);

		// The listener is set even when the button is hidden for lack of buttonText.
		shareButton.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View view) {
				final Intent sendIntent = new Intent(Intent.ACTION_SEND);
				// FLAG_ACTIVITY_NEW_DOCUMENT lets the chooser open as a separate recents entry;
				// the chooser is given a null title.
				sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(Intent.createChooser(sendIntent, null));
			}
		});
	}
	// endregion
}
