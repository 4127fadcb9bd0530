/*
 * Shows a two-choice gender dialog whose male and female buttons only set selectedGender and
 * redraw the pair of check boxes. The confirm button hands selectedGender to
 * GenderSelectionCallback and dismisses, while cancel restores previousGender and dismisses
 * without reporting a choice. When a callback is set it also hears once the view is built and on
 * each dismissal, whichever button caused it.
 */
package mobi.valremex.videochat.dialogs.nd;

import mobi.valremex.R;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import mobi.valremex.app.CoreDialogFragment;

public class NdVideoChatGenderSelectionDialog extends CoreDialogFragment implements View.OnClickListener {
    /**
     * Both are looked up in onCreateView, and updateSelection dereferences them, so
     * updateSelection must not run before the view exists; previousGender starts at 0 until
     * setPreviousGender is called.
     */
    public CheckBox maleCheckBox, femaleCheckBox;
    // 1 checks the female box, any other value the male box
    public int previousGender, selectedGender = 1;

    /**
     * Optional: every call through it is null-checked, so without one the dialog still works but
     * reports nothing.
     */
    public GenderSelectionCallback callback;

    @Override
    public void onClick(View v) {
        // Gender buttons change state only; confirm and cancel end the dialog, and dismiss leads
        // to onDismiss, so on confirm the callback gets onGenderChosen then onDismissed, and on
        // cancel only onDismissed.
        switch (v.getId()) {
            case R.id.video_chat_male_button:
                selectedGender = 0;
                updateSelection();
                break;
            case R.id.video_chat_female_button:
                selectedGender = 1;
                updateSelection();
                break;
            case R.id.dialog_button_confirm:
                if (callback != null) {
                    callback.onGenderChosen(selectedGender);
                }
                dismiss();
                break;
            case R.id.dialog_button_cancel:
                // Rolls back the discarded pick so a later read of selectedGender, or a reshow of
                // this instance, gives the value passed to setPreviousGender.
                selectedGender = previousGender;
                dismiss();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Only outside taps are ignored; the back key can still cancel, which also reaches
        // onDismiss.
        dialog.setCanceledOnTouchOutside(false);

        if (dialog.getWindow() != null) {
            // A window feature must be requested before content is set, which is why this is done
            // while the dialog is being built.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            Rect displayRectangle = new Rect();
            Window window = dialog.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            // The width is 90% of the visible frame, truncated to whole pixels, e.g. 1080 px gives
            // 972; the height follows the content.
            dialog.getWindow().setLayout((int) (displayRectangle.width() * .9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video_chat_gender_selection, container, false);

        maleCheckBox = view.findViewById(R.id.video_chat_gender_selection_male_check_box);
        femaleCheckBox = view.findViewById(R.id.video_chat_gender_selection_female_check_box);

        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.video_chat_male_button).setOnClickListener(this);
        view.findViewById(R.id.video_chat_female_button).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_confirm).setOnClickListener(this);

        // Draws the starting state from selectedGender, whose default 1 shows the female box
        // checked unless the public field was changed first.
        updateSelection();

        if (callback != null) {
            callback.onViewCreated();
        }

        return view;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        if (callback != null) {
            callback.onDismissed();
        }

        super.onDismiss(dialog);
    }

    public void setCallback(GenderSelectionCallback callback) {
        this.callback = callback;
    }

    /**
     * Read only by the cancel branch; it does not change which box is checked when the dialog
     * opens.
     */
    public void setPreviousGender(int previousGender) {
        this.previousGender = previousGender;
    }

    public final void updateSelection() {
        if (selectedGender == 1) {
            femaleCheckBox.setChecked(true);
            maleCheckBox.setChecked(false);
        } else {
            femaleCheckBox.setChecked(false);
            maleCheckBox.setChecked(true);
        }
    }

    public interface GenderSelectionCallback {
        void onViewCreated();

        void onDismissed();

        void onGenderChosen(int gender);
    }
}
