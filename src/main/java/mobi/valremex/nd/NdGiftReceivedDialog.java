/*
 * Shows a gift dialog with an optional title, description, info text, gift image and action
 * button, configured through the nested Builder. The Builder puts its strings and the accepted
 * flag into the arguments Bundle and sets the three listeners directly on the instance. onCreate
 * copies the arguments back into fields, and onCreateView shows or hides each view according to
 * which values are present. A close or button click dismisses the dialog first and then notifies
 * its own listener, while onDismiss notifies the dismiss listener whenever the dialog is
 * dismissed.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.view.CircularNetworkImageView;

import mobi.valremex.R;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.app.CoreDialogFragment;

public class NdGiftReceivedDialog extends CoreDialogFragment implements View.OnClickListener {
    public String title;
    public String description;
    public String info;
    public String giftImageUrl;
    public String buttonText;
    public String userImageUrl;
    public View view;
    public CloseListener closeListener;
    public DismissListener dismissListener;
    public boolean accepted;
    public ButtonClickListener buttonClickListener;

    @Override
    public void onClick(View view) {
        // Both branches call dismiss() before notifying, so listener code runs after dismissal has
        // been requested. Either path also leads to onDismiss, so a DismissListener is notified as
        // well as the close or button listener.
        switch (view.getId()) {
            case R.id.close_button:
                dismiss();
                if (closeListener != null)
                    closeListener.onClosed();
                break;
            case R.id.gray_aqua_button_view:
                dismiss();
                if (buttonClickListener != null)
                    buttonClickListener.onButtonClicked();
                break;
        }
    }

    public interface ButtonClickListener {
        void onButtonClicked();
    }

    public interface CloseListener {
        void onClosed();
    }

    public interface DismissListener {
        void onDismissed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title", null);
            description = getArguments().getString("description", null);
            info = getArguments().getString("info", null);
            userImageUrl = getArguments().getString("userImageUrl", null);
            giftImageUrl = getArguments().getString("giftImageUrl", null);
            // getBoolean with no default returns false when the key is missing, though build
            // always writes this key.
            accepted = getArguments().getBoolean("accepted");
            buttonText = getArguments().getString("buttonText", null);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            Rect displayRectangle = new Rect();
            Window window = dialog.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            // The width is 90 percent of the visible frame width, so a 720-pixel frame gives 648
            // pixels.
            window.setLayout((int) (displayRectangle.width() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.nd_dialog_gift_received, container, false);

        TextView titleTextView = view.findViewById(R.id.title);
        TextView descriptionTextView = view.findViewById(R.id.description);
        TextView infoTextView = view.findViewById(R.id.info);
        TextView buttonTextView = view.findViewById(R.id.gray_aqua_button_view);

        // These text views are hidden only for null; an empty string leaves a visible, blank view.
        // The image and button checks below treat empty the same as null.
        if (title != null) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.GONE);
        }


        if (description != null) {
            descriptionTextView.setVisibility(View.VISIBLE);
            descriptionTextView.setText(description);
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }

        if (info != null) {
            infoTextView.setVisibility(View.VISIBLE);
            infoTextView.setText(info);
        } else {
            infoTextView.setVisibility(View.GONE);
        }

        // The gift image is made visible only for a non-empty URL; otherwise it keeps the
        // visibility set in the layout.
        if (!TextUtils.isEmpty(giftImageUrl)) {
            CircularNetworkImageView circularNetworkImageView = view.findViewById(R.id.gift_image);
            circularNetworkImageView.setImageUrl(giftImageUrl, CoreApplication.getInstance().getImageLoader());
            circularNetworkImageView.setVisibility(View.VISIBLE);
        }

        // With no button text the button is hidden, so the user cannot reach its branch in
        // onClick.
        if (!TextUtils.isEmpty(buttonText)) {
            buttonTextView.setOnClickListener(this);
            buttonTextView.setText(buttonText);
        } else {
            buttonTextView.setVisibility(View.GONE);
        }

        ImageView closeButton = view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        view.findViewById(R.id.gray_aqua_button_view).setOnClickListener(this);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called after the base class handles the dismissal, for each way the dialog is closed.
        if (dismissListener != null)
            dismissListener.onDismissed();
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }


    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setButtonClickListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    /**
     * Fluent builder: each setter returns this, and the values take effect only when build is
     * called.
     */
    public static class Builder {
        public ButtonClickListener buttonClickListener;
        public CloseListener closeListener;
        public DismissListener dismissListener;
        public String buttonText;
        public String type = null;
        public String title = null;
        public String description = null;
        public String info = null;
        public String userImageUrl = null;
        public String giftImageUrl = null;
        public boolean accepted = false;

        /**
         * Null strings are left out of the Bundle and are read back as null in onCreate, while
         * accepted is always written. The three listeners go straight onto the instance and are
         * not part of the arguments.
         */
        public NdGiftReceivedDialog build() {
            NdGiftReceivedDialog dialog = new NdGiftReceivedDialog();
            Bundle args = new Bundle();

            if (title != null) {
                args.putString("title", title);
            }

            if (description != null) {
                args.putString("description", description);
            }

            if (info != null) {
                args.putString("info", info);
            }

            if (userImageUrl != null) {
                args.putString("userImageUrl", userImageUrl);
            }

            if (giftImageUrl != null) {
                args.putString("giftImageUrl", giftImageUrl);
            }

            if (buttonClickListener != null) {
                dialog.setButtonClickListener(buttonClickListener);
            }

            if (closeListener != null) {
                dialog.setCloseListener(closeListener);
            }


            if (dismissListener != null) {
                dialog.setDismissListener(dismissListener);
            }

            if (buttonText != null) {
                args.putString("buttonText", buttonText);
            }

            args.putBoolean("accepted", accepted);

            dialog.setArguments(args);
            return dialog;
        }

        public Builder accepted(boolean accepted) {
            this.accepted = accepted;
            return this;
        }

        public Builder buttonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder closeListener(CloseListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder dismissListener(DismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public Builder giftImageUrl(String giftImageUrl) {
            this.giftImageUrl = giftImageUrl;
            return this;
        }

        public Builder info(String info) {
            this.info = info;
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

        public Builder text(String text) {
            this.type = text;
            return this;
        }

        public Builder userImageUrl(String userImageUrl) {
            this.userImageUrl = userImageUrl;
            return this;
        }
    }
}
