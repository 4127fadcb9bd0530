/*
 * Registration step where the user picks one of two gender options and one of two interest
 * options. Choices are kept as the strings "0" and "1" under "gender" and "interested" in the
 * fragment arguments, and onCreateView restores them from there when the view is rebuilt. Each
 * pair acts like a radio group, and the host listener is told the step is ready once both keys
 * hold a value.
 */
package mobi.valremex.loginRegister;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import listeners.AboutFragmentListener;
import mobi.valremex.R;
import mobi.valremex.app.CoreFragment;
import mobi.valremex.nd.NdGenderSelectionOption;

import app.core2.AppUtils;

public class NdSteppedRegisterGenderFragment
    extends CoreFragment
    implements View.OnClickListener
{

    private AboutFragmentListener          listener;
    private NdGenderSelectionOption genderOneOption;
    private NdGenderSelectionOption genderZeroOption;
    private NdGenderSelectionOption interestedOneOption;
    private NdGenderSelectionOption interestedZeroOption;

    public static NdSteppedRegisterGenderFragment newInstance() {
        return new NdSteppedRegisterGenderFragment();
    }

    /**
     * Treats a key as set when it is non-null, so an empty string also counts; onClick, by
     * contrast, treats an empty value as unset.
     */
    private void checkSelectionsComplete() {
        Bundle args = getArguments();

        if (args != null) {
            String currentGender = args.getString("gender");
            String currentInterested = args.getString("interested");

            if (currentGender != null && currentInterested != null) {
                if (listener != null)
                    listener.onStepReady();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Plain cast: a host that does not implement AboutFragmentListener fails here with
        // ClassCastException. This class never clears the reference.
        listener = (AboutFragmentListener) context;
    }

    @Override
    public void onClick(View sender) {
        // Without arguments, the clicked option is still highlighted, but nothing is stored and
        // the step never becomes ready.
        Bundle args = getArguments();

        switch (sender.getId()) {
            case R.id.genderZeroOption:
                genderZeroOption.setSelected(true);
                genderOneOption.setSelected(false);

                if (args != null) {
                    args.putString("gender", "0");
                }
                break;
            case R.id.genderOneOption:
                genderOneOption.setSelected(true);
                genderZeroOption.setSelected(false);

                if (args != null) {
                    args.putString("gender", "1");
                }
                break;
            case R.id.interestedZeroOption:
                interestedZeroOption.setSelected(true);
                interestedOneOption.setSelected(false);

                if (args != null) {
                    args.putString("interested", "0");
                }
                break;
            case R.id.interestedOneOption:
                interestedOneOption.setSelected(true);
                interestedZeroOption.setSelected(false);

                if (args != null) {
                    args.putString("interested", "1");
                }
                break;
        }

        // Example: gender "1" was stored earlier, then a click on interestedZeroOption stores "0".
        // Both values are non-empty, so onStepReady fires, and it fires again on every later click
        // while both stay set.
        if (args != null && !args.getString("gender", "").isEmpty() &&
                !args.getString("interested", "").isEmpty() && listener != null)
            listener.onStepReady();

        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_registration_step_gender, parent, false);

        genderOneOption = layout.findViewById(R.id.genderOneOption);
        genderZeroOption = layout.findViewById(R.id.genderZeroOption);
        interestedOneOption = layout.findViewById(R.id.interestedOneOption);
        interestedZeroOption = layout.findViewById(R.id.interestedZeroOption);
        genderOneOption.setOnClickListener(this);
        genderZeroOption.setOnClickListener(this);
        interestedOneOption.setOnClickListener(this);
        interestedZeroOption.setOnClickListener(this);

        Bundle args = getArguments();

        if (args != null) {
            String currentGender = args.getString("gender");
            String currentInterested = args.getString("interested");

            if (currentGender != null) {
                // Any stored value other than "1" selects the zero option, so "0" and unexpected
                // strings both restore to it.
                if (currentGender.equals("1")) {
                    genderOneOption.setSelected(true);
                } else {
                    genderZeroOption.setSelected(true);
                }
            }

            if (currentInterested != null) {
                if (currentInterested.equals("1")) {
                    interestedOneOption.setSelected(true);
                } else {
                    interestedZeroOption.setSelected(true);
                }
            }

            // When both values are restored, onStepReady is reached here and again through
            // checkSelectionsComplete just below.
            if (currentGender != null && currentInterested != null) {
                if (listener != null)
                    listener.onStepReady();
            }
        }

        checkSelectionsComplete();

        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.hideKeyboard(this.getActivity());
    }

}
