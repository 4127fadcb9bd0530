/*
 * Feedback screen: the user types a message and taps send. A non-empty message is POSTed to
 * msg/feedback, and the screen closes at once without waiting for the reply. The response's flash
 * text, or a generic error on failure, is then shown through AppUtils.showMessage. The keyboard is
 * opened on creation and hidden on pause and on send.
 */
package mobi.valremex.preferences.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import mobi.valremex.R;

import org.json.JSONObject;

import app.core2.AppUtils;
import network.ApiClient2;

public class NdActivityFeedbackPreferences extends NdActivityBasePreferences implements View.OnClickListener {
	/**
	 * Bound in onCreate and read on each send.
	 */
	public EditText messageInput;

	@Override
	public boolean hasBackButton() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_send_button:
			String message = messageInput.getText().toString();
			// An empty message sends nothing, but the steps below still hide the keyboard and
			// close the screen, so a tap on send always finishes the activity.
			if (!message.equals("")) {
				// body carries the typed text; send is always "1".
				Map<String, String> map = new HashMap<>(2);
				map.put("body", message);
				map.put("send", "1");
				ApiClient2.getInstance()
						.sendRequest(
								Request.Method.POST,
								"msg/feedback",
								map,
								(response, fromCache, isFinalResponse) -> handleFeedbackResponse(this, (JSONObject) response, fromCache, isFinalResponse),
								NdActivityFeedbackPreferences.this::onFeedbackError);
			}
			AppUtils.hideKeyboard(this);
			finish();
			return;
		default:
			return;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setToolbarLayout(R.layout.nd_toolbar_layout_regular);
		messageInput = findViewById(R.id.feedback_message_input);
		findViewById(R.id.feedback_send_button).setOnClickListener(this);
		AppUtils.showKeyboard(getApplicationContext());
	}

	@Override
	public void onPause() {
		super.onPause();
		AppUtils.hideKeyboard(this);
	}

	@Override
	public void onToolbarLayoutAdded(View toolbarLayout) {
		super.onToolbarLayoutAdded(toolbarLayout);
		((TextView) toolbarLayout.findViewById(R.id.toolbar_center_text)).setText(R.string.feedback_fragment_name);
		toolbarLayout.findViewById(R.id.toolbar_back_button).setOnClickListener(v -> onBackPressed());
	}

	/**
	 * Static bridge from the request lambda to the instance method.
	 */
	private static void handleFeedbackResponse(
			NdActivityFeedbackPreferences activity, JSONObject response, boolean fromCache, boolean isFinalResponse) {
		activity.onFeedbackResponse(response, fromCache, isFinalResponse);
	}

	private void onFeedbackResponse(JSONObject response, boolean fromCache, boolean isFinalResponse) {
		AppUtils.showMessage(this, response.optString("flash"));
	}

	private void onFeedbackError(VolleyError error) {
		AppUtils.showMessage(this, getResources().getString(R.string.unknown_error_message));
	}
}
