/*
 * Lets the user change the account email and shows whether the current address has been confirmed.
 * On creation it passes confirmCallback to ProfileEmailApi.changeEmail, and replies to that
 * callback fill currentEmail and switch the title, subtitle and panels between the confirmed and
 * unconfirmed views. Typing into the email field schedules a debounced server check through
 * checkRunnable, requestEmailCheck and checkCallback. Only a reply with result 1 for text that is
 * still in the field enables the submit button. Submitting posts the trimmed address to the change
 * endpoint, and a separate button asks the server to resend the confirmation mail. The handler,
 * requestInFlight and checkedEmail are shared between the text watcher, the scheduled runnable and
 * the reply listeners.
 */
package mobi.valremex.preferences.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import api.ProfileEmailApi;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import mobi.valremex.R;
import mobi.valremex.app.CoreFragment;
import mobi.valremex.customviews.NdInputArea;

import org.json.JSONObject;

import androidx.core.content.res.ResourcesCompat;

import app.core2.AppUtils;

import network.ApiClient2;
import network.ApiRequests;

public class NdFragmentChangeEmailPreferences extends CoreFragment {
    public ProgressBar progressBar;
    public TextView subtitleText;
    public RelativeLayout confirmPanel;
    public TextView resendButton;
    public ConstraintLayout resultPanel;
    public TextView titleText;
    public ImageView iconView;
    public NdInputArea emailInput;
    public TextView errorText, submitButton;
    /**
     * Holds the last HTML-parsed title text, overwritten by showConfirmationTitle and
     * showUnconfirmedMessage.
     */
    public Spanned messageText;
    /**
     * Built in the constructor and handed to ProfileEmailApi.changeEmail in onCreateView.
     */
    public ApiRequests.ResponseListener2<JSONObject> confirmCallback ;
    /**
     * pendingEmail holds the trimmed address from the last submit and is shown when that submit's
     * reply arrives; currentEmail is the account address taken from the status reply.
     */
    public String pendingEmail, currentEmail;

    /**
     * Runs checkRunnable after the debounce delay; afterTextChanged removes any pending post
     * first, so only the check for the last edit survives.
     */
    public final Handler handler = new Handler();
    /**
     * Delay after the last edit before a check is sent: with edits at 0 ms and 1500 ms, the single
     * check goes out at 3500 ms.
     */
    public final long debounceMs = 2000L;

    /**
     * Set only in requestEmailCheck and cleared by both the success and the error listener. While
     * it is true, further checks are dropped; a reply for text that has changed since then sends
     * a check of the current text.
     */
    public boolean requestInFlight = false;

    /**
     * Text sent with the latest check; checkCallback compares it with the field so that a reply
     * for stale text is not applied.
     */
    private String checkedEmail;

    /**
     * Clears the in-flight flag before handling, so the next check can go out even if handling
     * returns early. A reply for text that has changed since it was sent is ignored.
     */
    public final ApiRequests.ResponseListener2<JSONObject> checkCallback = new ApiRequests.ResponseListener2<JSONObject>() {
        @Override
        public void onResponse(JSONObject applicants, boolean clear, boolean fromCache) {
            requestInFlight = false;
            String currentEmail = emailInput.getInputText();
            if (!TextUtils.equals(checkedEmail, currentEmail)) {
                // The text changed while this check was out: check the current text now.
                if (currentEmail != null && Patterns.EMAIL_ADDRESS.matcher(currentEmail).matches()) {
                    requestEmailCheck();
                }
                return;
            }
            // The spinner is hidden only when the reply matches the current text; during a
            // re-check it stays visible until that reply arrives.
            progressBar.setVisibility(View.GONE);
            handleCheckResponse(applicants);
        }
    };

    /**
     * Posted with a delay by the text watcher. If a check is still in flight when it fires,
     * requestEmailCheck drops it, and the pending reply re-checks the changed text.
     */
    public final Runnable checkRunnable = new Runnable() {
        @Override public void run() {
            requestEmailCheck();
        }
    };



    /**
     * Creates confirmCallback here so that it exists before onCreateView passes it on.
     */
    public NdFragmentChangeEmailPreferences(){
        confirmCallback = new ApiRequests.ResponseListener2<JSONObject>() {
            @Override
            public void onResponse(JSONObject applicants, boolean clear, boolean fromCache) {

                // Replies without a non-null confirmed flag are ignored, leaving the panels and
                // currentEmail unchanged.
                if (!applicants.has("confirmed") || applicants.isNull("confirmed"))
                    return;


                // currentEmail must be set before handleConfirmation runs, because both of its
                // branches read it for the message text.
                currentEmail= applicants.optString("user_email");

                showConfirmPanels();
                handleConfirmation(applicants);
            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up once here; every other method assumes onCreateView has already run.
        View v = inflater.inflate(2131558474, container, false);
        titleText = v.findViewById(R.id.title);
        iconView = v.findViewById(R.id.icon);
        subtitleText = v.findViewById(R.id.subtitle);
        confirmPanel = v.findViewById(R.id.panel_confirmation);
        resultPanel= v.findViewById(R.id.panel_result);
        resendButton = v.findViewById(R.id.resend_confirmation);
        // Resend needs no input. The reply's flash text is toasted when present, and any failure
        // shows one generic error string.
        resendButton.setOnClickListener(view -> {

            ApiClient2.getInstance().sendRequest(Request.Method.GET, "valremex/mail/resend_confirmation",null, new ApiRequests.ResponseListener2<JSONObject>() {
                @Override
                public void onResponse(JSONObject applicants, boolean clear, boolean fromCache) {
                    String flash= applicants.optString("flash");
                    if(!TextUtils.isEmpty(flash))
                        AppUtils.showToast(getNonNullContext( ),flash);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.showToast(getNonNullContext( ),getNonNullContext( ).getResources( ).getString(2132017376));
                }
            });
        });
        emailInput = v.findViewById(R.id.field_email);
        errorText = v.findViewById(R.id.email_error);
        progressBar = v.findViewById(R.id.progressBar);
        emailInput.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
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

                // reset UI
                handler.removeCallbacks(checkRunnable);
                // Every edit disables submit first, so the button is re-enabled only by a matching
                // result 1 reply.
                disableSubmit();
                progressBar.setVisibility(View.GONE);

                // empty či zlý formát → skonči hneď
                if (email.length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    return;
                }

                // zobraz spinner
                progressBar.setVisibility(View.VISIBLE);

                // debounced request
                handler.postDelayed(checkRunnable, debounceMs);
            }
        });
        submitButton= v.findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit reads the field at click time, not the last checked text; an empty field
                // sends nothing.
                pendingEmail = emailInput.getInputText();

                if(pendingEmail==null || pendingEmail.equals(""))
                    return;

                // Surrounding spaces are removed before the address is sent and before it is kept
                // in pendingEmail for the reply message.
                pendingEmail=pendingEmail.trim();
                Map<String, String> params = new HashMap<>(2);
                params.put("email", pendingEmail);

                params.put("change", "1");
                ApiClient2.getInstance().sendRequest(Request.Method.POST, "profile/change_email",params, new ApiRequests.ResponseListener2<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject applicants, boolean clear, boolean fromCache) {
                        String flash= applicants.optString("flash");
                        // The message switch and the clearing of the field happen only when the
                        // reply carries flash text; a reply without it changes nothing on screen.
                        if(!TextUtils.isEmpty(flash)) {
                            AppUtils.showToast(getNonNullContext( ),flash);

                            showUnconfirmedMessage(pendingEmail);
                            emailInput.clearInput();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.showToast(getNonNullContext( ),getNonNullContext( ).getResources( ).getString(2132017376));
                    }
                });
            }
        });
        // Submit starts disabled until a valid check reply arrives.
        disableSubmit();

        // The status request is issued last, after every view the callback touches has been bound.
        ProfileEmailApi.changeEmail(this,confirmCallback );
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the fragment pauses, including after handleConfirmation
        // has opened it.
        AppUtils.hideKeyboard(getActivity());
    }

    /**
     * Applies a check reply for the current text. result 1 marks the field valid, enables submit,
     * hides the error and stores the address under email in the fragment arguments. Any other
     * result shows the reply's flash text as an error if present. A reply without result leaves
     * submit disabled, as the text watcher left it.
     */
    public final void handleCheckResponse(JSONObject applicants) {
        // Skipped once the fragment is detached, since the resource lookups below need a context.
        if (getActivity() == null) return;
        if (applicants.has("result")) {
            int result = applicants.optInt("result");
            if (result == 1) {

                emailInput.setBackground(getNonNullContext( ).getResources().getDrawable(2131231314));
                enableSubmit();
                errorText.setVisibility(View.INVISIBLE);
                // setArguments is called only while the state is not saved, because a Fragment
                // rejects argument changes after that point.
                if(!isStateSaved()) {
                    Bundle b = getArguments();
                    if (b == null)
                        b = new Bundle();
                    else
                        b.remove("email");

                    b.putString("email", emailInput.getInputText());

                    setArguments(b);
                }

            } else {
                if (applicants.has("flash")) {
                    emailInput.setBackground(getNonNullContext( ).getResources().getDrawable(2131231315));
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(applicants.optString("flash"));
                }
            }
        }
    }

    /**
     * The enabled flag and the background change together, so the button's look always matches
     * whether it accepts clicks.
     */
    public final void enableSubmit() {
        submitButton.setEnabled(true);
        submitButton.setBackgroundResource(2131231365);
    }

    public final void disableSubmit() {
        submitButton.setEnabled(false);
        submitButton.setBackgroundResource(2131231364);
    }

    /**
     * Sends one check for the field's current text and records that text in checkedEmail; the
     * reply goes to checkCallback.
     */
    public final void requestEmailCheck() {
        if (requestInFlight) return;   // Prevent double-send; the reply re-checks changed text
        requestInFlight = true;

        Map<String, String> params = new HashMap<>(2);
        params.put("action", "check_email");
        checkedEmail = emailInput.getInputText();
        params.put("email", checkedEmail);

        sendRequest(
                Request.Method.GET,
                "ajax/validation/email",
                params,
                checkCallback,
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        // allow the next check after a failed request
                        requestInFlight = false;
                        progressBar.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * Shows both panels; handleConfirmation may hide the result panel again right afterwards.
     */
    public final void showConfirmPanels(){
        confirmPanel.setVisibility(View.VISIBLE);
        resultPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses the view from confirmed. True hides the result panel, subtitle and resend button and
     * puts the address into the title. False shows the unconfirmed message and focuses the email
     * field with the keyboard open.
     */
    public final void handleConfirmation(JSONObject response) {
        boolean confirmed = response.optBoolean("confirmed");

        if (confirmed) {
            hideResultPanel();
            hideSubtitle();
            hideResendButton();
            showConfirmationTitle();

        } else {
            showUnconfirmedMessage(currentEmail);
            emailInput.requestFocus();
            AppUtils.showKeyboard(getNonNullContext( ));
        }
    }


    public final void hideResultPanel() {
        resultPanel.setVisibility(View.GONE);
    }

    public final void hideResendButton() {
        resendButton.setVisibility(View.GONE);
    }

    public final void hideSubtitle() {
        subtitleText.setVisibility(View.GONE);
    }

    /**
     * Does nothing before confirmCallback has set currentEmail. The address is inserted into an
     * HTML string resource, so Html.fromHtml parses any markup it contains.
     */
    public final void showConfirmationTitle() {
        if (currentEmail == null) return;

        messageText=Html.fromHtml(getNonNullContext( ).getResources().getString(2132017360,currentEmail));
        titleText.setText(messageText, TextView.BufferType.SPANNABLE);
        iconView.setImageDrawable( ResourcesCompat.getDrawable(getNonNullContext( ).getResources(), 2131231200, null));
    }

    /**
     * Used both for the account address from the status reply and for the address just submitted.
     * The title gets the formatted HTML message and the subtitle a fixed HTML string.
     */
    public final void showUnconfirmedMessage(String email) {
       if (email==null) return;


        messageText= Html.fromHtml(getNonNullContext( ).getString(
            2132017361,
            email
        ));

        titleText.setText(messageText, TextView.BufferType.SPANNABLE);
        subtitleText.setText( Html.fromHtml(getNonNullContext( ).getString(2132017302)));
    }

}
