/*
 * Shows a full-screen sheet for editing the about-me text, then hands the trimmed result to a
 * listener and closes. newInstance stores the starting text in the arguments, onCreate reads it
 * back into aboutMe, and onContentCreated fills the input from it, so the text only appears when
 * the sheet is created through newInstance. The input and the remaining-character counter are
 * built together, and a text watcher keeps the counter current as the user types. The host sets
 * the listener through setSaveListener, it is cleared on detach, and the keyboard is hidden
 * whenever the sheet is dismissed.
 */
package mobi.valremex.profile.edit.nd;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core2.AppUtils;

import mobi.valremex.R;
import mobi.valremex.app.NdCoreBottomSheetDialogFragment;

public class NdAboutMeBottomSheetDialog extends NdCoreBottomSheetDialogFragment {

    /**
     * Limit shown by the counter, which is clamped at 0: with 300 characters typed it shows 0 left
     * rather than a negative number.
     */
    public final int maxLength = 255;

    public String aboutMe;

    public OnAboutMeSavedListener saveListener;

    public EditText input;
    public TextView counter;

    /**
     * The saved text is trimmed, so leading and trailing spaces are dropped, and the sheet closes
     * even when no listener is set.
     */
    private void onSaveClick(View view) {
        if (saveListener != null) {
            saveListener.onSaved(input.getText().toString().trim());
        }
        dismissSafely();
    }

    public static NdAboutMeBottomSheetDialog newInstance(String aboutMe) {
        NdAboutMeBottomSheetDialog dialog = new NdAboutMeBottomSheetDialog();
        Bundle arguments = new Bundle();
        arguments.putString("about_me", aboutMe);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key gives an empty string; without any arguments aboutMe stays null.
            aboutMe = getArguments().getString("about_me", "");
        }
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached sheet keeps no reference to its host's callback.
        saveListener = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        AppUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onContentCreated(View contentView) {
        TextView titleView = contentView.findViewById(R.id.title);
        titleView.setText(R.string.label_edit_about_me);

        View headerView = contentView.findViewById(R.id.header);
        headerView.setVisibility(View.VISIBLE);

        TextView actionView = contentView.findViewById(R.id.action);
        actionView.setTextColor(getResources().getColor(R.color.textColorActive));
        actionView.setBackgroundResource(R.drawable.nd_btn_solid_bg_purple);
        actionView.setText(R.string.action_save);
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(v -> onSaveClick(v));

        View divider = contentView.findViewById(R.id.divider);
        divider.setVisibility(View.VISIBLE);

        LinearLayout controlLayout = contentView.findViewById(R.id.controlLayout);
        View controlContent = View.inflate(getContext(), R.layout.nd_dialog_about_me_content, null);
        input = controlContent.findViewById(R.id.input);
        input.setText(aboutMe);
        // Puts the cursor at the end of the existing text before focus is requested.
        input.setSelection(input.length());
        input.requestFocus();
        counter = controlContent.findViewById(R.id.counter);
        // Counts the untrimmed text, so trailing spaces still use up characters here even though
        // saving trims them.
        counter.setText(getString(R.string.label_characters_left, Math.max(maxLength - input.getText().toString().length(), 0)));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputed after every edit with the same clamped formula as the initial value.
                counter.setText(getString(R.string.label_characters_left, Math.max(maxLength - input.getText().toString().length(), 0)));
            }
        });
        controlLayout.addView(controlContent);
    }

    public void dismissSafely() {
        try {
            dismiss();
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void setSaveListener(OnAboutMeSavedListener saveListener) {
        this.saveListener = saveListener;
    }

    public interface OnAboutMeSavedListener {

        void onSaved(String aboutMe);

    }
}
