/*
 * Shows an onboarding dialog with a title and one action button, configured through the nested
 * Builder. The Builder puts title and buttonText into the fragment's arguments Bundle and sets the
 * click listener directly on the new instance. onCreate reads the strings back, onCreateView puts
 * them into the inflated layout, and onResume closes the dialog unless both are present.
 * onCreateDialog sizes the window to most of the visible screen width.
 */
package mobi.valremex.nd;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import mobi.valremex.R;
import mobi.valremex.app.CoreDialogFragment;

public class NdEntryOnboardingDialog extends CoreDialogFragment implements View.OnClickListener {
    public String title;
    public String buttonText;
    public ButtonClickListener buttonClickListener;

    @Override
    public void onClick(View view) {
        // Only the close button id is handled; a click from any other view routed here does
        // nothing.
        switch (view.getId()) {
            case R.id.close_button:
                dismiss();
                break;
        }
    }

    public interface ButtonClickListener {
        void onButtonClicked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key comes back as null through the default, and the Builder leaves out
            // null fields, so an unset value and a null one look the same here.
            title = getArguments().getString("title", null);
            buttonText = getArguments().getString("buttonText", null);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside the window do not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // The no-title feature has to be requested before the dialog's content is set, which
            // is why it is done here while the Dialog is still being created.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            Rect displayRectangle = new Rect();
            Window window = dialog.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            // The width is 90 percent of the visible display frame, truncated to int, so a
            // 1080-pixel frame gives 972 pixels; the height follows the content.
            window.setLayout((int) (displayRectangle.width() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setOnShowListener(this::onDialogShow);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nd_dialog_entry_onboarding, container, false);
        TextView titleTextView = view.findViewById(R.id.onboarding_title);
        TextView buttonTextView = view.findViewById(R.id.action);
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
        // The button gets new text and a click handler only when buttonText is non-empty;
        // otherwise it keeps what the layout gives it.
        if (!TextUtils.isEmpty(buttonText)) {
            buttonTextView.setText(buttonText);
            buttonTextView.setOnClickListener(new listeners.ClickListener() {
                @Override
                public void onClicked(View v) {
                    // With no listener the click does nothing and the dialog stays open; with one,
                    // the listener runs and then dismiss() is called.
                    if (buttonClickListener != null) {
                        buttonClickListener.onButtonClicked();
                        dismiss();
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog stays visible only when both strings are non-empty. For example, a Builder
        // given a title but no buttonText leaves buttonText null here, so the dialog closes as
        // soon as it resumes.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(buttonText)) {
            dismiss();
        }
    }

    private void onDialogShow(DialogInterface dialogInterface) {
    }

    public void setButtonClickListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public static class Builder {
        public String title = null;
        public String buttonText = null;
        public ButtonClickListener buttonClickListener = null;

        public Builder() {
        }

        /**
         * Only the strings go into the arguments Bundle; the listener is stored straight on the
         * new instance and is not part of the arguments.
         */
        public NdEntryOnboardingDialog build() {
            NdEntryOnboardingDialog dialog = new NdEntryOnboardingDialog();
            Bundle args = new Bundle();
            if (title != null) {
                args.putString("title", title);
            }

            if (buttonText != null) {
                args.putString("buttonText", buttonText);
            }
            if (buttonClickListener != null) {
                dialog.setButtonClickListener(buttonClickListener);
            }
            dialog.setArguments(args);
            return dialog;
        }

        public Builder buttonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder buttonClickListener(ButtonClickListener buttonClickListener) {
            this.buttonClickListener = buttonClickListener;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }
    }
}
