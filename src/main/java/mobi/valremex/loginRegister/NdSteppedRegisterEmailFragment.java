/*
 * Registration step that asks for an email address and checks it against the server before the
 * flow may continue. Every edit resets the step through the host's listener. When the text matches
 * the platform email pattern, a check request is sent, and checkInProgress allows only one request
 * in flight at a time. A reply is applied only if the field still holds the address that was sent;
 * otherwise a new check starts for the current text. An accepted address marks the step ready and
 * is saved in the fragment arguments under "email".
 */
package mobi.valremex.loginRegister;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import listeners.AboutFragmentListener;
import mobi.valremex.R;
import mobi.valremex.app.CoreFragment;
import mobi.valremex.customviews.NdInputArea;

import org.json.JSONObject;

import androidx.core.content.res.ResourcesCompat;

import app.core2.AppUtils;

import network.ApiRequests;

public class NdSteppedRegisterEmailFragment
    extends CoreFragment
{

    private final Handler  handler      = new Handler();
    private final Runnable checkEmailRunnable;
    private final long     delayMillis  = 2000;
    /**
     * True from sending a check until its reply or error arrives; edits made in the meantime do
     * not start another request.
     */
    private boolean        checkInProgress = false;
    /**
     * Address sent with the latest check. It is set before the request goes out, so it is non-null
     * whenever a reply arrives, and it is compared with the field to detect stale replies.
     */
    private String         checkedEmail;

    private TextView       errorText;
    private AboutFragmentListener listener;
    private ProgressBar      progressBar;
    private NdInputArea      emailInput;
    private final ApiRequests.ResponseListener2<JSONObject> validationCallback = this::onValidationResponse;

    private void onValidationResponse(JSONObject response, boolean isFresh, boolean isComplete) {
        checkInProgress = false;
        String currentEmail = emailInput.getInputText();
        if (!checkedEmail.equals(currentEmail)) {
            if (currentEmail != null && Patterns.EMAIL_ADDRESS.matcher(currentEmail).matches()) {
                triggerEmailCheck();
            }
            return;
        }
        progressBar.setVisibility(View.GONE);
        handleValidationResult(response);
    }

    public static NdSteppedRegisterEmailFragment newInstance() {
        return new NdSteppedRegisterEmailFragment();
    }

    public NdSteppedRegisterEmailFragment() {
        checkEmailRunnable = this::triggerEmailCheck;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement AboutFragmentListener; a failed cast is rethrown with the host
        // named in the message.
        try {
            listener = (AboutFragmentListener) context;
        } catch (ClassCastException exception) {
            throw new ClassCastException(context + " must implement NdSteppedRegisterContinueButtonListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent,
                             Bundle savedInstanceState) {
        View     layout = inflater.inflate(R.layout.fragment_registration_step_email, parent, false);

        progressBar = layout.findViewById(R.id.email_progress_indicator);
        emailInput  = layout.findViewById(R.id.email_input);
        errorText   = layout.findViewById(R.id.error_text_view);
        // Email address text without suggestions
        emailInput.setEditTextInputType(524321);
        emailInput.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputText = emailInput.getInputText();

                handler.removeCallbacks(checkEmailRunnable);

                // Any edit withdraws readiness before the new text is checked, so readiness only
                // ever follows a successful check of the text currently in the field.
                if (listener != null)
                    listener.onStepReset();
                progressBar.setVisibility(View.GONE);

                boolean isRegularEmailFormat = inputText != null && inputText.length() != 0 && Patterns.EMAIL_ADDRESS.matcher(inputText).matches();

                // The spinner is shown even when a check is already running; that check's reply
                // will then see the changed text and start the next one.
                if (isRegularEmailFormat) {
                    progressBar.setVisibility(View.VISIBLE);
                    triggerEmailCheck();
                }
            }
        });

        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so replies arriving after detach do not call into the old host; each use checks
        // for null.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.hideKeyboard(this.getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        emailInput.requestFocus();
        AppUtils.showKeyboard(this.getActivity());
    }

    /**
     * Single entry point for sending a check; it returns at once while a request is outstanding.
     */
    private void triggerEmailCheck() {
        if (checkInProgress) {
            return;
        }

        checkInProgress = true;
        requestEmailCheck();
    }

    private void requestEmailCheck() {
        Map<String, String> params = new HashMap<>(2);
        params.put("action", "check_email");
        checkedEmail = emailInput.getInputText();
        params.put("email", checkedEmail);

        // Replies go to onValidationResponse and failures to onEmailCheckError.
        sendRequest(0, "ajax/validation/email", params, validationCallback, this::onEmailCheckError);
    }

    /**
     * On failure the flag is cleared and the spinner hidden, with no retry; the next edit that
     * forms a valid address sends a new check.
     */
    private void onEmailCheckError(VolleyError error) {
        checkInProgress = false;
        progressBar.setVisibility(View.GONE);
    }

    private void handleValidationResult(JSONObject response) {
        // Skipped when the fragment is no longer attached, since getResources below needs an
        // attached fragment.
        if (getActivity() == null) {
            return;
        }

        if (response.has("result")) {
            // Only a result of 1 accepts the address; any other value, or a non-number that optInt
            // reads as 0, counts as rejected.
            boolean isValidated = response.optInt("result") == 1;

            if (isValidated) {
                emailInput.setBackground(ResourcesCompat.getDrawable(this.getResources(), R.drawable.layout_bordered_gray_dark_5, null));
                if (listener != null)
                    listener.onStepReady();
                errorText.setVisibility(View.INVISIBLE);

                // Arguments are left alone once state is saved, since Fragment.setArguments throws
                // at that point.
                if (!this.isStateSaved()) {
                    Bundle args = getArguments();

                    if (args == null) {
                        args = new Bundle();
                    } else {
                        args.remove("email");
                    }

                    args.putString("email", emailInput.getInputText());
                    this.setArguments(args);
                }
            } else if (response.has("flash")) {
                emailInput.setBackground(ResourcesCompat.getDrawable(this.getResources(), R.drawable.layout_bordered_red_4, null));
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(response.optString( "flash" ));
            }
        }
    }

}
