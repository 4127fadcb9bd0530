/*
 * Builds a one-button dialog fragment in two stages. A BaseBuilder collects texts, images, flags
 * and listeners. build writes the values into the fragment arguments under fixed keys and puts the
 * listeners and cancelable straight onto the instance. onCreate reads the arguments back, and
 * onCreateDialog gives the window no title, a transparent background and a width taken from the
 * visible frame. onCreateView fills the layout, hiding views that have no value. Clicks on the
 * button and the close icon go to onClick, and a dismissal reaches onDismiss, which calls the
 * dismiss listener. Four empty subclasses offer the same builder under different names.
 */
package mobi.valremex.nd;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import mobi.valremex.R;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.app.CoreDialogFragment;
import mobi.valremex.core.view.NetworkImageView;

/**
 * Dialog with an optional top banner, image (resource or URL), title, description, one button, a
 * footer line and a close icon. Parts without a value are hidden. Texts go into the arguments;
 * listeners live only on the instance.
 */
public class NdOneButtonDialog extends CoreDialogFragment implements View.OnClickListener {

    public interface ButtonListener {
        void onButtonClicked();
    }

    public interface CloseListener {
        void onClose();
    }

    public interface DismissListener {
        void onDismissed();
    }

    public interface ShowListener {
        void onShown();
    }

    public String title;
    public CharSequence description;
    public String imageUrl;
    /**
     * -1 means no image for both resource fields; the builder leaves the key out and onCreate
     * restores -1.
     */
    public int imageRes = -1;
    public int topImageRes = -1;
    public String buttonText;
    public String footerText;
    /**
     * The close icon also shows when a close listener is set, even if this is false.
     */
    public boolean showCloseButton;
    /**
     * Matters only when there is a button listener; without one, the button always closes the
     * dialog.
     */
    public boolean dismissOnButtonClick;

    /**
     * Listeners aren't in the arguments, so they are null after the system recreates the dialog.
     * The button then only closes it, and the close icon shows only if showCloseButton was set.
     */
    public ButtonListener buttonListener;
    public CloseListener closeListener;
    public DismissListener dismissListener;
    public ShowListener showListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title", null);
            description = args.getCharSequence("description", null);
            imageUrl = args.getString("image_url", null);
            imageRes = args.getInt("image_ref", -1);
            topImageRes = args.getInt("top_image_ref", -1);
            buttonText = args.getString("button_text", null);
            footerText = args.getString("footer_text", null);
            // getBoolean gives false when a key is absent, but build always writes both flags.
            showCloseButton = args.getBoolean("close_button_enabled");
            dismissOnButtonClick = args.getBoolean("dismiss_on_button_click");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // For example, a visible frame 1080 pixels wide gives a dialog 972 pixels wide; its
            // height follows the content.
            Rect displayRectangle = new Rect();
            Window window = dialog.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            // 90% of the visible frame width, like the other Nd dialogs.
            window.setLayout((int) (displayRectangle.width() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The show listener is read at show time, so one set on the instance after build still
        // fires.
        dialog.setOnShowListener(this::onDialogShown);
        return dialog;
    }

    private void onDialogShown(DialogInterface dialog) {
        if (showListener != null) {
            showListener.onShown();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.nd_one_button_dialog, container, false);

        ImageView topImageView = rootView.findViewById(R.id.top_image);
        // A NetworkImageView, so a URL can load through the application's image loader.
        NetworkImageView imageView = rootView.findViewById(R.id.image);
        TextView titleView = rootView.findViewById(R.id.title);
        TextView descriptionView = rootView.findViewById(R.id.description);
        TextView button = rootView.findViewById(R.id.button);
        TextView footerView = rootView.findViewById(R.id.footer);
        ImageView closeButton = rootView.findViewById(R.id.close);

        if (topImageRes != -1) {
            topImageView.setVisibility(View.VISIBLE);
            topImageView.setImageResource(topImageRes);
        } else {
            topImageView.setVisibility(View.GONE);
        }

        // A URL wins over a resource image.
        if (!TextUtils.isEmpty(imageUrl)) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageUrl(imageUrl, CoreApplication.getInstance().getImageLoader());
        } else if (imageRes != -1) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(imageRes);
        } else {
            imageView.setVisibility(View.GONE);
        }

        showText(titleView, title);
        // A spannable description keeps its spans through setText.
        showText(descriptionView, description);
        // Links in a spannable description stay clickable.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

        // The button carries the footer text; a dialog given only a button text shows that one on
        // the button. The other text, when both are set, is the footer line below it.
        String buttonLabel = !TextUtils.isEmpty(footerText) ? footerText : buttonText;
        // For example, buttonText "OK" with footerText "Later" puts "Later" on the button and "OK"
        // on the footer line. "OK" alone shows on the button with the footer hidden. "Later" alone
        // shows on the button, and the footer line gets null and hides.
        String footerLine = !TextUtils.isEmpty(footerText) ? buttonText : null;
        // An empty label hides the button, though it still gets the click listener.
        showText(button, buttonLabel);
        button.setOnClickListener(this);
        showText(footerView, footerLine);

        if (showCloseButton || closeListener != null) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(this);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Null or empty text hides the view with GONE, so it takes no space.
     */
    private static void showText(TextView view, CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button) {
            // A button without a listener only closes the dialog.
            if (buttonListener != null) {
                buttonListener.onButtonClicked();
            }
            // With a listener and dismissOnButtonClick false, the dialog stays open and closing it
            // is up to the listener.
            if (dismissOnButtonClick || buttonListener == null) {
                dismiss();
            }
        } else if (view.getId() == R.id.close) {
            // A tap on the close icon dismisses first and then calls onClose; the dismiss listener
            // is also called for this close.
            dismiss();
            if (closeListener != null) {
                closeListener.onClose();
            }
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for each dismissal: the button, the close icon, and a back press or outside tap
        // when the dialog is cancelable.
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    /**
     * One builder under the names the callers use; every setter returns the builder's own type.
     */
    @SuppressWarnings("unchecked")
    public abstract static class BaseBuilder<B extends BaseBuilder<B>> {
        public String title;
        public CharSequence description;
        public String imageUrl;
        public int imageRes = -1;
        public int topImageRes = -1;
        public String buttonText;
        public String footerText;
        public boolean showCloseButton;
        public boolean dismissOnButtonClick;
        /**
         * A Boolean, so null leaves the fragment's own cancelable setting untouched.
         */
        public Boolean cancelable;
        public ButtonListener buttonListener;
        public CloseListener closeListener;
        public DismissListener dismissListener;
        public ShowListener showListener;

        public B setTitle(String title) {
            this.title = title;
            // The unchecked cast holds as long as each subclass passes itself as B, as the four
            // below do.
            return (B) this;
        }

        public B setDescription(String description) {
            this.description = description;
            return (B) this;
        }

        /**
         * Stored with putCharSequence in build, so the value stays a CharSequence rather than
         * becoming a String.
         */
        public B setSpannableDescription(CharSequence description) {
            this.description = description;
            return (B) this;
        }

        public B setSubtitle(String subtitle) {
            return setDescription(subtitle);
        }

        public B setMessage(String message) {
            return setDescription(message);
        }

        public B setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return (B) this;
        }

        public B setImageRes(int imageRes) {
            this.imageRes = imageRes;
            return (B) this;
        }

        public B setIcon(int iconRes) {
            return setImageRes(iconRes);
        }

        public B setTopImage(int topImageRes) {
            this.topImageRes = topImageRes;
            return (B) this;
        }

        public B setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return (B) this;
        }

        /**
         * Sets buttonText, not footerText. When setFooterText is also used, this text ends up on
         * the footer line.
         */
        public B setFooter(String footer) {
            return setButtonText(footer);
        }

        public B setFooterText(String footerText) {
            this.footerText = footerText;
            return (B) this;
        }

        /**
         * Sets footerText, which onCreateView puts on the button whenever it is non-empty.
         */
        public B setButtonTitle(String buttonTitle) {
            return setFooterText(buttonTitle);
        }

        public B setShowCloseButton(boolean showCloseButton) {
            this.showCloseButton = showCloseButton;
            return (B) this;
        }

        public B setDismissOnButtonClick(boolean dismissOnButtonClick) {
            this.dismissOnButtonClick = dismissOnButtonClick;
            return (B) this;
        }

        public B setAutoDismiss(boolean autoDismiss) {
            return setDismissOnButtonClick(autoDismiss);
        }

        public B setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return (B) this;
        }

        public B setButtonListener(ButtonListener listener) {
            this.buttonListener = listener;
            return (B) this;
        }

        public B setOnButtonClickListener(ButtonListener listener) {
            return setButtonListener(listener);
        }

        public B setOnButtonClick(ButtonListener listener) {
            return setButtonListener(listener);
        }

        public B setCloseListener(CloseListener listener) {
            this.closeListener = listener;
            return (B) this;
        }

        public B setOnCloseClickListener(CloseListener listener) {
            return setCloseListener(listener);
        }

        public B setOnCloseListener(CloseListener listener) {
            return setCloseListener(listener);
        }

        public B setDismissListener(DismissListener listener) {
            this.dismissListener = listener;
            return (B) this;
        }

        public B setOnDismissListener(DismissListener listener) {
            return setDismissListener(listener);
        }

        public B setShowListener(ShowListener listener) {
            this.showListener = listener;
            return (B) this;
        }

        public B setOnShownListener(ShowListener listener) {
            return setShowListener(listener);
        }

        public NdOneButtonDialog build() {
            NdOneButtonDialog dialog = new NdOneButtonDialog();
            Bundle args = new Bundle();
            // Null texts and -1 images are left out, so onCreate's defaults come back unchanged.
            if (title != null) args.putString("title", title);
            if (description != null) args.putCharSequence("description", description);
            if (imageUrl != null) args.putString("image_url", imageUrl);
            if (imageRes != -1) args.putInt("image_ref", imageRes);
            if (topImageRes != -1) args.putInt("top_image_ref", topImageRes);
            if (buttonText != null) args.putString("button_text", buttonText);
            if (footerText != null) args.putString("footer_text", footerText);
            // The flags are always written, so their keys are always present.
            args.putBoolean("close_button_enabled", showCloseButton);
            args.putBoolean("dismiss_on_button_click", dismissOnButtonClick);
            dialog.setArguments(args);

            dialog.buttonListener = buttonListener;
            dialog.closeListener = closeListener;
            dialog.dismissListener = dismissListener;
            dialog.showListener = showListener;
            // Applied only when setCancelable was called on the builder.
            if (cancelable != null) {
                dialog.setCancelable(cancelable);
            }
            return dialog;
        }
    }

    /**
     * Each name binds B to itself, so chained setters keep returning that type.
     */
    public static class DialogBuilder extends BaseBuilder<DialogBuilder> {
    }

    public static class NdOneButtonDialogBuilder extends BaseBuilder<NdOneButtonDialogBuilder> {
    }

    public static class Builder extends BaseBuilder<Builder> {
    }

    public static class AlertDialogBuilder extends BaseBuilder<AlertDialogBuilder> {
    }
}
