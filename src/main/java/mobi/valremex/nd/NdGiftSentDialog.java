/*
 * Shows a modal card with an optional title, description, circular user photo and action button,
 * plus a close icon. GiftSentBuilder puts the texts into the fragment's arguments bundle and hands
 * the three listeners straight to the new instance. onCreate reads the texts back, onCreateDialog
 * shapes the window, and onCreateView binds the texts to the inflated layout. Clicking the button
 * or the close icon dismisses the dialog and then calls the button listener or the action
 * listener. onDismiss forwards each dismissal to the dismiss listener when one is set.
 */
package mobi.valremex.nd;

import mobi.valremex.R;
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

import mobi.valremex.app.CoreApplication;
import mobi.valremex.app.CoreDialogFragment;

public class NdGiftSentDialog extends CoreDialogFragment implements View.OnClickListener {
    /**
     * Assigned only in onCreateView, so it is null until the view has been created.
     */
    public View contentView;
    public String title;
    public String description;
    public String userImageUrl;
    public String buttonText;

    /**
     * The three listeners are held on this instance and not in the arguments, so an instance the
     * framework recreates from its arguments starts with all three null, and clicks then only
     * dismiss.
     */
    public ActionListener actionListener;
    public ButtonClickListener buttonClickListener;
    public DismissListener dismissListener;

    public interface DismissListener {
        void onDismissed();
    }

    public interface ActionListener {
        void onActionClicked();
    }

    public interface ButtonClickListener {
        void onButtonClicked();
    }

    @Override
    public void onClick(View v) {
        // The close icon reports to actionListener, not to buttonClickListener. Each case
        // dismisses before calling out, and a null listener is skipped.
        switch (v.getId()) {
            case R.id.close_button:
                dismiss();
                if (actionListener != null)
                    actionListener.onActionClicked();
                break;
            case R.id.button:
                dismiss();
                if (buttonClickListener != null)
                    buttonClickListener.onButtonClicked();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys missing from the bundle read as null, which onCreateView treats as hiding the title
        // or description.
        if (getArguments() != null) {
            title = getArguments().getString("title", null);
            description = getArguments().getString("description", null);
            userImageUrl = getArguments().getString("userImageUrl", null);
            buttonText = getArguments().getString("buttonText", null);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside the card do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // The no-title feature must be requested before content is attached to the window,
            // which is why it happens here and not in onCreateView; the transparent background
            // lets the layout draw its own card shape.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            Rect displayRectangle = new Rect();
            Window window = dialog.getWindow();
            // The width is 90% of the visible display frame, e.g. a 1080-pixel frame gives
            // (int)(1080 * 0.9) = 972 pixels; the height follows the content.
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            window.setLayout((int) (displayRectangle.width() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.dialog_root_nd_gift_sent,
                container, false);
        TextView title = (TextView) contentView.findViewById(R.id.title);
        TextView description = (TextView) contentView.findViewById(R.id.description);
        TextView btnClose = (TextView) contentView.findViewById(R.id.button);

        // Title and description are tested against null only, so an empty string keeps the view
        // visible with no text.
        if (this.title != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(this.title);
        } else {
            title.setVisibility(View.GONE);
        }

        if (this.description != null) {
            description.setVisibility(View.VISIBLE);
            description.setText(this.description);
        } else {
            description.setVisibility(View.GONE);
        }

        // The photo is loaded only for a non-empty URL; otherwise the view keeps the visibility
        // the layout gives it.
        if (!TextUtils.isEmpty(userImageUrl)) {
            CircularNetworkImageView imageView = (CircularNetworkImageView) contentView.findViewById(R.id.user_image);
            imageView.setImageUrl(userImageUrl, CoreApplication.getInstance().getImageLoader());
            imageView.setVisibility(View.VISIBLE);
        }

        // Unlike the title, the button is hidden for an empty string as well, and it only gets a
        // click listener when it is shown.
        if (!TextUtils.isEmpty(buttonText)) {
            btnClose.setOnClickListener(this);
            btnClose.setText(buttonText);
        } else {
            btnClose.setVisibility(View.GONE);
        }

        // The close icon is wired in every case, so the dialog can be closed even when there is no
        // button.
        ImageView imageView = (ImageView) contentView.findViewById(R.id.close_button);
        imageView.setOnClickListener(this);

        return contentView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Calls super first, so the fragment's own dismissal handling runs before the listener is
        // told.
        super.onDismiss(dialog);
        if (dismissListener != null)
            dismissListener.onDismissed();
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setButtonClickListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    /**
     * Collects texts and listeners. Texts default to null, and null ones are left out of the
     * bundle, which onCreate reads back as null anyway.
     */
    public static class GiftSentBuilder {
        public String title = null;
        public String description = null;
        public String userImageUrl = null;
        public String buttonText;

        public ActionListener actionListener;
        public ButtonClickListener buttonClickListener;
        public DismissListener dismissListener;

        public GiftSentBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public GiftSentBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public GiftSentBuilder setUserImageUrl(String userImageUrl) {
            this.userImageUrl = userImageUrl;
            return this;
        }

        public GiftSentBuilder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public GiftSentBuilder setActionListener(ActionListener actionListener) {
            this.actionListener = actionListener;
            return this;
        }

        public GiftSentBuilder setButtonClickListener(ButtonClickListener buttonClickListener) {
            this.buttonClickListener = buttonClickListener;
            return this;
        }

        public GiftSentBuilder setDismissListener(DismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        /**
         * Listeners go onto the instance through its setters, while texts go into the arguments so
         * they survive fragment recreation.
         */
        public NdGiftSentDialog build() {
            NdGiftSentDialog dialog = new NdGiftSentDialog();
            Bundle args = new Bundle();

            if (title != null)
                args.putString("title", title);

            if (description != null)
                args.putString("description", description);

            if (userImageUrl != null)
                args.putString("userImageUrl", userImageUrl);

            if (buttonText != null)
                args.putString("buttonText", buttonText);

            if (buttonClickListener != null)
                dialog.setButtonClickListener(buttonClickListener);

            if (actionListener != null)
                dialog.setActionListener(actionListener);

            if (dismissListener != null)
                dialog.setDismissListener(dismissListener);

            dialog.setArguments(args);
            return dialog;
        }
    }

}
