/*
 * Registration step where the user writes a free-text "about" entry, with a remaining-character
 * counter. The text is saved in the fragment's arguments under "about_text", so it comes back when
 * the view is recreated. The host activity is used as an AboutFragmentListener. It is told to
 * enable or disable its next button and is asked to advance. The next button lives in the
 * activity's layout, so it is wired after the activity is created. The keyboard is shown on resume
 * and hidden on pause.
 */
package mobi.valremex.loginRegister;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import mobi.valremex.R;

import mobi.valremex.app.CoreFragment;

import app.core2.AppUtils;

import listeners.AboutFragmentListener;

public class NdSteppedRegisterAboutFragment extends CoreFragment {

    public TextView nextButton;
    public EditText aboutInput;
    public TextView counterText;
    public AboutFragmentListener listener;

    /**
     * In this class the limit only feeds the counter text; nothing here truncates input.
     */
    public final int maxLength = 280;

    public static NdSteppedRegisterAboutFragment newInstance() {
        return new NdSteppedRegisterAboutFragment();
    }

    private void onNextClicked(View view) {
        // The shared button is hidden before advancing; onActivityCreated makes it visible again
        // for this step.
        nextButton.setVisibility(View.INVISIBLE);
        if (listener != null)
            listener.goToNextStep();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The button belongs to the activity, so its click handler and visibility are reset each
        // time this fragment's activity is created.
        nextButton = getActivity().findViewById(R.id.register_next_button);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(this::onNextClicked);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement AboutFragmentListener.
        listener = (AboutFragmentListener) context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_ndregister_about, container, false);
        aboutInput = view.findViewById(R.id.edittext_about);
        counterText = view.findViewById(R.id.al_textview_counter);
        counterText.setText(getString(R.string.al_s_remaining_character_s, maxLength));
        aboutInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {}

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {}

            @Override
            public void afterTextChanged(final Editable editable) {
                try {
                    final String bio = aboutInput.getText().toString();
                    // The button is disabled on every edit and re-enabled only while the field is
                    // non-empty, so clearing the field leaves it disabled.
                    if (listener != null)
                        listener.disableNextButton();
                    if (bio.length() > 0) {
                        if (getArguments() != null)
                            getArguments().putString("about_text", aboutInput.getText().toString().trim());
                        if (listener != null)
                            listener.enableNextButton();
                    }
                    // Example: 30 characters gives 280 - 30 = 250 remaining; past 280 the count
                    // goes negative.
                    counterText.setText(getString(R.string.al_s_remaining_character_s, (maxLength - bio.length())));
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
        // Arguments are created if absent so the watcher above has a bundle to save into.
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            setArguments(arguments);
        }
        final String aboutText = arguments.getString("about_text");
        // The watcher is attached before this restore, so setText fires afterTextChanged, which
        // refreshes the counter and re-enables the next button.
        if (!TextUtils.isEmpty(aboutText))
            try {
                aboutInput.setText(aboutText);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus and keyboard are requested on every resume, matching the hide in onPause.
        aboutInput.requestFocus();
        AppUtils.showKeyboard(getActivity());
    }

}
