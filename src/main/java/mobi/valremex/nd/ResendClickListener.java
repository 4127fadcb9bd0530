/*
 * Click handler for the resend button in VerifyEmailDialog. It requests a new confirmation e-mail
 * with a GET that has no parameters and closes the dialog at once. When the request completes, it
 * shows the server's "flash" text or a generic error using the dialog's context.
 */
package mobi.valremex.nd;

import mobi.valremex.R;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;

import org.json.JSONObject;

import listeners.ClickListener;
import network.ApiClient2;
import app.core2.AppUtils;

public class ResendClickListener extends ClickListener {

	private final VerifyEmailDialog dialog;

	public ResendClickListener(VerifyEmailDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClicked(View view) {
		// request a new confirmation e-mail
		ApiClient2.getInstance().request(com.android.volley.Request.Method.GET, "valremex/mail/resend_confirmation", null, this::onResendResponse, this::onResendError);

		// The dialog is dismissed right away, before the response arrives, so the callbacks below
		// run after dismissal.
		dialog.dismiss();
	}

	private void onResendResponse(JSONObject response, boolean fresh, boolean cancelable) {
		// optString returns an empty string when "flash" is absent, and then nothing is shown.
		String message = response.optString("flash");
		if (!TextUtils.isEmpty(message)) {
			AppUtils.showMessage(dialog.getNonNullContext(), message);
		}
	}

	private void onResendError(VolleyError error) {
		AppUtils.showMessage(dialog.getContext(), dialog.getResources().getString(R.string.error_default));
	}
}
