/*
 * Edits the display name in a full-screen bottom sheet and hands the trimmed name to a listener on
 * Save. newInstance passes the current name through the arguments, onCreate reads it into
 * initialName, and onContentCreated fills the input with it. A text watcher enables Save and hides
 * the error only while the trimmed name is 1 to 30 characters long; otherwise it disables Save and
 * shows the error. The listener is cleared on detach, and the keyboard is hidden on dismissal.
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

public class NdChangeNameBottomSheetDialog extends NdCoreBottomSheetDialogFragment {

    public String initialName;

    public OnNameSavedListener listener;

    public TextView errorView;
    public EditText nameInput;

    /**
     * Save can only be clicked while the watcher last judged the name valid, so the trimmed text
     * passed here has 1 to 30 characters.
     */
    private void onSaveClick(View view) {
        if (listener != null) {
            listener.onNameSaved(nameInput.getText().toString().trim());
        }
        dismissSafely();
    }

    public static NdChangeNameBottomSheetDialog newInstance(String name) {
        NdChangeNameBottomSheetDialog dialog = new NdChangeNameBottomSheetDialog();
        Bundle arguments = new Bundle();
        arguments.putString("name", name);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key gives an empty string; without any arguments initialName stays null.
            initialName = getArguments().getString("name", "");
        }
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached sheet keeps no reference to its host's callback.
        listener = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        AppUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onContentCreated(View contentView) {
        TextView titleView = contentView.findViewById(R.id.title);
        titleView.setText(R.string.label_edit_name);

        View headerView = contentView.findViewById(R.id.header);
        headerView.setVisibility(View.VISIBLE);

        // Declared final so the anonymous watcher below can reach it.
        final TextView saveButton = contentView.findViewById(R.id.action);
        saveButton.setTextColor(getResources().getColor(R.color.textColorActive));
        // Save starts disabled. The watcher is added after setText below, so filling in
        // initialName never runs it, and the user must edit before Save becomes enabled.
        saveButton.setBackgroundResource(R.drawable.nd_btn_solid_bg_purple_disabled);
        saveButton.setEnabled(false);
        saveButton.setText(R.string.action_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(v -> onSaveClick(v));

        View divider = contentView.findViewById(R.id.divider);
        divider.setVisibility(View.VISIBLE);

        LinearLayout controlLayout = contentView.findViewById(R.id.controlLayout);
        View controlContent = View.inflate(getContext(), R.layout.nd_dialog_edit_name_content, null);
        nameInput = controlContent.findViewById(R.id.nameInput);
        nameInput.setText(initialName);
        nameInput.setSelection(nameInput.length());
        nameInput.requestFocus();
        errorView = controlContent.findViewById(R.id.error);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Names must be 1 to 30 characters long
                String name = nameInput.getText().toString().trim();
                // Example: "  abc " trims to length 3 and is valid, input of only spaces trims to
                // length 0, and a 31-character name fails the upper bound.
                if (name.length() < 1 || name.length() > 30 || name.trim().length() == 0) {
                    saveButton.setEnabled(false);
                    saveButton.setBackgroundResource(R.drawable.nd_btn_solid_bg_purple_disabled);
                    errorView.setVisibility(View.VISIBLE);
                    nameInput.setBackgroundResource(R.drawable.nd_edit_text_bg_blue_outline);
                } else {
                    saveButton.setEnabled(true);
                    saveButton.setBackgroundResource(R.drawable.nd_btn_solid_bg_purple);
                    // INVISIBLE rather than GONE keeps the error's space reserved, so the layout
                    // does not shift as validity changes.
                    errorView.setVisibility(View.INVISIBLE);
                    nameInput.setBackgroundResource(R.drawable.nd_edit_text_bg_gray_outline);
                }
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

    public void setListener(OnNameSavedListener listener) {
        this.listener = listener;
    }

    public interface OnNameSavedListener {

        void onNameSaved(String name);

    }
}
