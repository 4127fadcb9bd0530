/*
 * Click handler for the continue button on the post-capture screen. It shows the overlay,
 * Base64-encodes both captured bitmaps, and POSTs them with the two image keys from the view
 * model. On success it sets the activity's submitted flag, shows the optional success message and
 * finishes, which triggers the broadcast in onDestroy. On failure it shows a generic error and
 * hides the overlay again.
 */
package mobi.valremex.nd;

import mobi.valremex.R;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

import listeners.ClickListener;
import network.ApiClient2;
import app.core2.AppUtils;

public class PhotoSubmitListener extends ClickListener {

	private final NdVerificationPostPhotoCaptureActivity activity;

	public PhotoSubmitListener(NdVerificationPostPhotoCaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClicked(View view) {
		// The overlay goes up first so back is blocked during encoding and the request.
		NdVerificationPostPhotoCaptureActivity.showOverlayOf(activity);
		// Both images are encoded on the click's thread before the request is sent.
		final String firstPhoto = activity.encodeBitmap(NdVerificationPostPhotoCaptureActivity.getFirstBitmap(activity));
		final String secondPhoto = activity.encodeBitmap(NdVerificationPostPhotoCaptureActivity.getSecondBitmap(activity));

		HashMap<String, String> params = new HashMap<>();
		params.put("firstPhoto", firstPhoto);
		params.put("secondPhoto", secondPhoto);
		params.put("firstImageKey", NdVerificationPostPhotoCaptureActivity.getViewModel(activity).getFirstImageKey());
		params.put("secondImageKey", NdVerificationPostPhotoCaptureActivity.getViewModel(activity).getSecondImageKey());
		// Any response delivered to this callback is treated as success; the response body is not
		// inspected.
		ApiClient2.getInstance().request(Request.Method.POST, "valremex/profile/photo_verification", params, this::onSubmitResponse, this::onSubmitError);
	}

	private void onSubmitResponse(JSONObject response, boolean fresh, boolean cancelable) {
		// Must come before finish so onDestroy sees the flag and sends the broadcast.
		NdVerificationPostPhotoCaptureActivity.setSubmitted(activity, true);
		String flash = NdVerificationPostPhotoCaptureActivity.getViewModel(activity).getSuccessMessage();
		// An empty or null success message is skipped silently.
		if (!TextUtils.isEmpty(flash)) {
			AppUtils.showMessage(activity, flash);
		}
		// End the activity
		activity.finish();
	}

	private void onSubmitError(VolleyError error) {
		AppUtils.showMessage(activity, activity.getResources().getString(R.string.error_default));
		// Hiding the overlay re-enables back and leaves both buttons usable for another try.
		NdVerificationPostPhotoCaptureActivity.hideOverlayOf(activity);
	}
}
