/*
 * Registration step that collects a password of at most 20 characters and reports readiness to the
 * host once it is six or more characters long. Every edit first resets the step. A long enough
 * value is then stored under "password" in the fragment arguments, and the step is marked ready.
 * The input's end icon toggles between masked and plain text by swapping the transformation
 * method.
 */
package mobi.valremex.loginRegister;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import listeners.AboutFragmentListener;
import mobi.valremex.R;
import mobi.valremex.app.CoreFragment;
import mobi.valremex.customviews.NdInputArea;

import androidx.core.content.res.ResourcesCompat;

import app.core2.AppUtils;

public class NdSteppedRegisterPasswordFragment
    extends CoreFragment
{

    private NdInputArea            passwordInput;
    private AboutFragmentListener listener;
    /**
     * True means the next tap on the end icon reveals the text; it is set true in onCreate because
     * the field starts masked by its password input type.
     */
    private boolean                passwordVisible;

    public static NdSteppedRegisterPasswordFragment newInstance() {
        return new NdSteppedRegisterPasswordFragment();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordVisible = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_registration_step_password, parent, false);

        passwordInput = layout.findViewById(R.id.password_input);
        passwordInput.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setEditTextMaxLength(20);
        passwordInput.setDrawableEnd(ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_password_visibility, null));
        if (this.getResources().getBoolean(R.bool.is_rtl)) {
            passwordInput.setEditTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }

        passwordInput.setDrawableEndListener(v -> togglePasswordVisibility(v));
        passwordInput.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputText = passwordInput.getInputText();
                if (listener != null)
                    listener.onStepReset();

                // length > 5 means six characters or more: "abc123" is accepted and "abc12" is
                // not. Shorter text leaves the last accepted password in the arguments while the
                // step stays reset.
                if (inputText != null && inputText.length() > 5) {
                    Bundle args = getArguments();

                    // Without arguments nothing is stored, but the step is still marked ready.
                    if (args != null) {
                        args.putString("password", passwordInput.getInputText());
                    }

                    setArguments(args);

                    if (listener != null)
                        listener.onStepReady();
                }
            }
        });

        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that edits after detach make no listener calls; the watcher checks for null.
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
        passwordInput.requestFocus();
        AppUtils.showKeyboard(this.getActivity());
    }

    private void togglePasswordVisibility(View view) {
        // Trace: on the first tap passwordVisible is true, so the plain-text transformation is set
        // and the flag becomes false; the second tap restores masking and sets the flag true
        // again.
        if (passwordVisible) {
            passwordInput.setEditTextTransformationMethod(new PasswordVisibilityTransformation(this));
        } else {
            passwordInput.setEditTextTransformationMethod(new PasswordTransformationMethod());
        }

        passwordVisible = !passwordVisible;
    }

}
