/*
 * Bottom-sheet dialog that asks for an email address and sends a password reset request for it.
 * setupDialog builds the sheet from a container layout and the form, keeps the submit button
 * disabled while the field is empty, and wires up submit and cancel. Submitting posts the trimmed
 * address through the host activity. The reply then either shows an error under the field or shows
 * the server's message and closes the sheet.
 */
package mobi.valremex.loginRegister;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import mobi.valremex.R;
import mobi.valremex.app.CoreBottomSheetDialogFragment;
import mobi.valremex.customviews.NdInputArea;

import org.json.JSONObject;

import androidx.core.content.res.ResourcesCompat;

import app.core2.AppUtils;

public class NdSteppedRegisterForgotPasswordBottomSheet
    extends CoreBottomSheetDialogFragment
{
    private NdInputArea emailInput;
    private TextView    submitButton;
    private TextView    errorText;

    /**
     * There are three outcomes. An empty or missing flash always shows the generic forgot_error
     * text, even when success is true. A flash with success false is shown as the error. Only
     * success with a non-empty flash shows the flash as a message and dismisses the sheet.
     */
    private void handleForgotResponse(JSONObject response, boolean isFresh, boolean isComplete) {
        String flash = response.optString("flash");
        boolean success = response.optBoolean("success");

        if (TextUtils.isEmpty(flash)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getResources().getString(R.string.forgot_error));
            emailInput.setBackground(ResourcesCompat.getDrawable(this.getResources(), R.drawable.layout_bordered_red_4, null));
        } else if (!success) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(flash);
            emailInput.setBackground(ResourcesCompat.getDrawable(this.getResources(), R.drawable.layout_bordered_red_4, null));
        } else {
            errorText.setVisibility(View.INVISIBLE);
            emailInput.setBackground(ResourcesCompat.getDrawable(this.getResources(), R.drawable.layout_bordered_gray_dark_5, null));
            AppUtils.showMessage(getContext(), flash);
            dismiss();
        }
    }

    /**
     * A transport failure only shows a generic message; the sheet stays open and the field keeps
     * its state.
     */
    private void onForgotError(VolleyError error) {
        AppUtils.showMessage(getContext(), getResources().getString(R.string.something_wrong));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the custom bottom-sheet theme here, because setStyle must run before the dialog
        // is created.
        setStyle(STYLE_NORMAL, R.style.customBottomSheetDialog);
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    public static NdSteppedRegisterForgotPasswordBottomSheet newInstance() {
        return new NdSteppedRegisterForgotPasswordBottomSheet();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View dView = View.inflate(getContext(), R.layout.bottomsheet_container_layout, null);
        ViewGroup dContainer = dView.findViewById(R.id.bottomsheet_tabs);
        RelativeLayout dHeader;
        View dContent = View.inflate(getContext(), R.layout.bottomsheet_forgot_password_layout, null);


        // Clears whatever the container layout holds, so only the forgot-password form added below
        // is shown.
        dContainer.removeAllViews();
        dHeader = dView.findViewById(R.id.bottomsheet_title_layout);
        dHeader.setVisibility(View.VISIBLE);
        ((TextView)(dHeader.findViewById(R.id.bottomsheet_title))).setText(getResources().getString(R.string.forgot));
        dHeader.findViewById(R.id.bottomsheet_close).setVisibility(View.VISIBLE);
        emailInput = dContent.findViewById(R.id.forgotEmailInput);
        // Email address text without suggestions
        emailInput.setEditTextInputType(524321);

        submitButton = dContent.findViewById(R.id.forgotSubmitButton);
        TextView cancelButton = dContent.findViewById(R.id.cancel);
        errorText = dContent.findViewById(R.id.forgotErrorText);

        // Disabled at the start; the text watcher enables it once the field holds text.
        submitButton.setEnabled(false);
        emailInput.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String email = emailInput.getInputText();

                // Clearing the field also resets the red error border and hides any earlier error
                // message.
                if (email == null || email.length() <= 0) {
                    submitButton.setEnabled(false);
                    submitButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.button_rounded_gray, null));
                    emailInput.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.layout_bordered_gray_dark_5, null));
                    errorText.setVisibility(View.INVISIBLE);
                } else {
                    submitButton.setEnabled(true);
                    submitButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.button_rounded_red, null));
                }
            }
        });

        submitButton.setOnClickListener(this::onSubmitClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
        dContainer.addView(dContent);
        dialog.setContentView(dView);
        ((View)dView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    private void onSubmitClicked(View v) {
        String email = emailInput.getInputText().trim();

        if (!email.equals("")) {
            Map<String, String> params = new HashMap<>(2);

            params.put("email", email);
            params.put("forgot", "1");

            submitForgotRequest(params);
        }
    }

    /**
     * Takes any parameter map. The host activity must be mobi.valremex.nd.CoreActivity, or the
     * cast throws ClassCastException.
     */
    public void submitForgotRequest(Map<String, String> params) {
        // Sent through the host activity. The response is passed on to handleForgotResponse, and an
        // error to onForgotError, only while the sheet is still attached; once it is closed both are
        // dropped.
        ((mobi.valremex.nd.CoreActivity) getActivity()).sendRequest(1, "home/forgot", params, (response, isFresh, isComplete) -> {
            if (isAdded()) this.handleForgotResponse(response, isFresh, isComplete);
        }, error -> {
            if (isAdded()) onForgotError(error);
        });
    }

}
