/*
 * Lets the user change the account password using three masked fields: current, new and repeated.
 * FieldWatcher instances, one per field, keep three filled flags in this fragment and enable the
 * submit button only while all three fields are non-empty. Submitting posts the three values to
 * the change endpoint. The reply's flash text is shown in the status text, coloured by the success
 * flag, and each field the reply lists in wrong_fields gets the error background. On success the
 * repeated password is stored in the app's authentication data, a toast is shown and the hosting
 * activity is finished after 500 ms.
 */
package mobi.valremex.preferences.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import mobi.valremex.R;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.app.CoreFragment;
import mobi.valremex.customviews.NdInputArea;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core2.AppUtils;

import network.ApiClient2;
import network.ApiRequests;

public class NdFragmentChangePasswordPreferences extends CoreFragment implements View.OnClickListener {
    public NdInputArea oldPasswordInput,newPasswordInput, confirmPasswordInput;
    /**
     * These flags are written by FieldWatcher.onTextChanged and read together in afterTextChanged;
     * all start false, which matches submit starting disabled.
     */
    public boolean newPasswordFilled = false;
    public boolean oldPasswordFilled = false;
    public boolean confirmFilled = false;
    public TextView submitButton;
    public ImageView iconView;
    /**
     * Bound to the title view; it shows the server's status message for success as well as
     * failure.
     */
    public TextView errorText;
    /**
     * Static, so it is shared by all instances. It is overwritten on every submit.
     */
    public static String confirmPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(2131558475, container, false);
        iconView=  v.findViewById(R.id.icon);
        errorText = v.findViewById(R.id.title);
        oldPasswordInput = v.findViewById(R.id.field_oldpassword);
        newPasswordInput  = v.findViewById(R.id.field_password);
        confirmPasswordInput = v.findViewById(R.id.field_confirm);
        setPasswordMasked(true, oldPasswordInput);
        setPasswordMasked(true, newPasswordInput);
        setPasswordMasked(true, confirmPasswordInput);
        // Each field's end drawable toggles masking through the same listener, which finds its
        // field from the clicked view's parent.
        oldPasswordInput.setDrawableEndListener(toggleMaskListener);
        newPasswordInput.setDrawableEndListener(toggleMaskListener);
        confirmPasswordInput.setDrawableEndListener(toggleMaskListener);
        // Each watcher gets the id of the field it is attached to, and that id selects the flag it
        // updates in onTextChanged.
        newPasswordInput.addTextWatcher(new NewPasswordWatcher(this, newPasswordInput.getId()));
        oldPasswordInput.addTextWatcher(new OldPasswordWatcher(this, oldPasswordInput.getId()));
        confirmPasswordInput.addTextWatcher(new ConfirmPasswordWatcher(this, confirmPasswordInput.getId()));
        submitButton= v.findViewById(R.id.submit);
        // Starts with the same disabled background that FieldWatcher applies while any field is
        // empty.
        submitButton.setBackground( getResources( ).getDrawable(2131231319));
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
        return v;
    }

    /**
     * The clicked view must be a direct child of an NdInputArea, or the cast fails. The current
     * state is read from the transformation method, so a masked field becomes visible and a
     * visible one becomes masked.
     */
    public View.OnClickListener toggleMaskListener  = new View.OnClickListener() {
        public void onClick(View v) {
            NdInputArea input = (NdInputArea)v.getParent();
            boolean masked = input.getTransformationMethod() instanceof PasswordTransformationMethod;
            setPasswordMasked(!masked,input);
        }
    };

    /**
     * HideReturnsTransformationMethod shows the text as typed. After the switch, the cursor is
     * placed at the end of the text.
     */
    public final void setPasswordMasked(boolean masked, NdInputArea inputArea) {
        if (masked) {
            inputArea.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            inputArea.setTransformationMethod(
                    HideReturnsTransformationMethod.getInstance());
        }
        inputArea.setSelection(inputArea.getInputText().length());
    }

    public final TextWatcher errorResetWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            hideErrorMessage();
            resetFieldBackgrounds();
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void afterTextChanged(Editable s) {}
    };

    public final void hideErrorMessage() {
        errorText.setVisibility(View.GONE);
    }
    /**
     * Sets all three fields to one common background, undoing error marks left by markWrongFields.
     */
    public final void resetFieldBackgrounds() {
        newPasswordInput.setBackground(getResources().getDrawable(2131231314));
        oldPasswordInput.setBackground(getResources().getDrawable(2131231314));
        confirmPasswordInput.setBackground(getResources().getDrawable(2131231314));
    }


    @Override
    public void onClick(View view) {
        // Only the submit button is registered with this listener; other ids fall through and do
        // nothing.
        switch (view.getId()){
            case R.id.submit:
                submitPasswordChange();
                break;
        }
    }

    public final void submitPasswordChange(){
        final String oldPassword= oldPasswordInput.getInputText();
        final String newPassword= newPasswordInput.getInputText();
        final String passwordAgain= confirmPasswordInput.getInputText();
        confirmPassword= confirmPasswordInput.getInputText();

        // Backgrounds are reset before the empty check, so old error marks clear even when nothing
        // is sent.
        resetFieldBackgrounds();
        // A click with any field empty sends nothing; the watchers normally keep the button
        // disabled in that case.
        if(oldPassword.equals("") || newPassword.equals("") ||  passwordAgain.equals(""))
            return;

        Map<String, String> params = new HashMap<>(4);
        params.put("oldpassword", oldPassword);
        params.put("password", newPassword);
        params.put("passwordagain", passwordAgain);
        params.put("save", "1");
        ApiClient2.getInstance().sendRequest(Request.Method.POST, "profile/change_password",params, new ApiRequests.ResponseListener2<JSONObject>() {
            @Override
            public void onResponse(JSONObject applicants, boolean clear, boolean fromCache) {
                String flash= applicants.optString("flash");
                String success = applicants.optString("success");
                // Only the string 1 counts as success; any other value, or a missing key, is
                // treated as failure.
                boolean isSuccess = (success != null && success.equals("1"));
                // The status text and field marks are applied for both outcomes before the success
                // branch runs.
                showStatusMessage(flash, isSuccess);

                JSONArray wrongFields = applicants.optJSONArray("wrong_fields");
                markWrongFields(wrongFields);

                if (isSuccess) {
                    // Stores the "passwordagain" value submitted with this request.
                    CoreApplication.getInstance( ).getUserAuthenticationData().putString("password", passwordAgain);
                    AppUtils.showToast(getNonNullContext(), getNonNullContext().getString(2132017353));

                    // After 500 ms the host activity is finished, unless the fragment has been
                    // detached by then.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }, 500);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Returns without a toast once the fragment has no context.
                if (getContext() == null) return;
                AppUtils.showToast(getContext() , getContext().getResources().getString(2132017376));
            }
        });
    }

    /**
     * A null message leaves the status text unchanged; otherwise it is shown in one of two colours
     * depending on isSuccess.
     */
    public final void showStatusMessage(String message, boolean isSuccess) {
        if (message == null) return;

        errorText.setVisibility(View.VISIBLE);
        errorText.setText(message);

        if (isSuccess) {
            errorText.setTextColor(getResources().getColor(2131100476));
        } else {
            errorText.setTextColor(getResources().getColor(2131100465));
        }
    }

    /**
     * Example: for [oldpassword, passwordagain], the old and repeat fields get the error
     * background, while the new field keeps the background set by resetFieldBackgrounds. Unknown
     * names are ignored, and an entry that cannot be read as a string is logged and skipped.
     */
    public final void markWrongFields(JSONArray wrongFields) {
        if (wrongFields == null) return;
        if (wrongFields.length() == 0) return;

        for (int i = 0; i < wrongFields.length(); i++) {

            try {

                if (wrongFields.getString(i).equals("password")) {
                    newPasswordInput.setBackground(
                            getResources().getDrawable(2131231315));

                }
                else if (wrongFields.getString(i).equals("passwordagain")) {
                    confirmPasswordInput.setBackground(
                            getResources().getDrawable(2131231315));

                }
                else if (wrongFields.getString(i).equals("oldpassword")) {
                    oldPasswordInput.setBackground(
                            getResources().getDrawable(2131231315));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }




    /**
     * An inner class, so each watcher is tied to one fragment instance; subclasses in their own
     * files supply that instance through owner.super(...).
     */
    public abstract class FieldWatcher implements TextWatcher {
        /**
         * Id of the field this watcher is attached to; an id matching none of the three cases
         * changes no flag.
         */
        public int watchedInputId;

        public FieldWatcher(int watchedInputId) {

            this.watchedInputId = watchedInputId;
        }
        /**
         * Runs after onTextChanged for the same edit, so the flag just updated is already counted.
         * Example: with the old and new fields filled, typing the first character into the confirm
         * field sets confirmFilled and enables submit; deleting it disables submit again.
         */
        @Override
        public void afterTextChanged(Editable s) {

            if (oldPasswordFilled && newPasswordFilled && confirmFilled) {
                submitButton.setEnabled(true);
                submitButton.setBackground(getResources().getDrawable(2131231414));
            } else {
                submitButton.setEnabled(false);
                submitButton.setBackground(getResources().getDrawable(2131231319));
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // s is the field's whole text after this edit, so the flag is set while the field
            // is non-empty.
            switch (watchedInputId) {

                case R.id.field_oldpassword:
                    oldPasswordFilled = s.length()>0;
                    break;
                case R.id.field_password:

                    newPasswordFilled = s.length()>0;
                    break;
                case R.id.field_confirm:
                   confirmFilled = s.length()>0;
                    break;
            }
        }
    }
}
