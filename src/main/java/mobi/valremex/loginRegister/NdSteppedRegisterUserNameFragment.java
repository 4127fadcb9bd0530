/*
 * A registration step that collects a user name and keeps the host activity informed of whether
 * the step is complete. Each edit first reports the step incomplete, then, if the trimmed text is
 * non-empty, stores it under "name" in the fragment arguments and reports it complete. The field
 * takes focus and the keyboard opens on resume, and the keyboard is hidden on pause.
 */
package mobi.valremex.loginRegister;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import mobi.valremex.R;
import mobi.valremex.app.CoreFragment;

import listeners.AboutFragmentListener;

import app.core2.AppUtils;

public class NdSteppedRegisterUserNameFragment extends CoreFragment {
    public EditText nameField;
    public AboutFragmentListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement AboutFragmentListener.
        listener = (AboutFragmentListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stepper_name, container, false);

        nameField = v.findViewById(R.id.nameField);
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming makes whitespace-only input count as empty: "  " gives length 0 and the
                // step stays incomplete.
                String s = nameField.getText().toString().trim();
                // Reporting incomplete first means an emptied field leaves the step incomplete,
                // while a valid edit produces incomplete followed by complete.
                if (listener != null)
                    listener.onStepIncomplete();
                if (s.length() > 0) {
                    Bundle args = getArguments();
                    // Created on demand because newInstance sets no arguments.
                    if (args == null) {
                        args = new Bundle();
                        setArguments(args);
                    }

                    // Clearing the field later does not remove this value; only the step state
                    // changes.
                    args.putString("name", nameField.getText().toString().trim());
                    if (listener != null)
                        listener.onStepCompleted();
                }
            }
        });

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        nameField.requestFocus();
        AppUtils.showKeyboard(getActivity());
    }

    public static NdSteppedRegisterUserNameFragment newInstance() {
        NdSteppedRegisterUserNameFragment fragment = new NdSteppedRegisterUserNameFragment();

        return fragment;
    }

}
