/*
 * Shows a dialog with an optional title, description, image, up to two buttons and a close icon,
 * each configured from the fragment's argument bundle. onCreate copies the arguments into fields.
 * onCreateDialog removes the title bar, makes the window background transparent and sizes the
 * window to 90% of the visible display width. onCreateView then inflates the layout and shows or
 * hides each view depending on whether its field was set. Each of the three clickable views
 * dismisses the dialog.
 */
package mobi.valremex.nd;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.valremex.R;
import mobi.valremex.app.CoreDialogFragment;

public class NdTwoButtonsDialog extends CoreDialogFragment implements View.OnClickListener {

    /**
     * Applied to the dialog at the end of onCreateView, so it must be set before the view is
     * created; false keeps a touch outside the window from cancelling the dialog.
     */
    public boolean cancelableOnTouchOutside = false;

    /**
     * When both this and spannableTitle are set, this plain string wins; description and
     * spannableDescription follow the same rule.
     */
    public String title;
    public SpannableString spannableTitle;
    public String description;
    public SpannableString spannableDescription;

    public String topButtonText;
    public String bottomButtonText;

    /**
     * -1 marks "no image" and hides the image view in onCreateView.
     */
    public int imageResId;

    public TextView titleView, topButton, bottomButton, descriptionView;
    public ImageView closeButton, imageView;

    public View rootView;

    /**
     * Read from "close_button_enabled" with a default of false, so the close icon is hidden unless
     * that argument is true.
     */
    public boolean closeButtonEnabled;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults, so the text fields stay null and their
        // views are hidden.
        if (getArguments() != null) {
            title = getArguments().getString("title", null);
            // The cast requires that the stored CharSequence be a SpannableString; the result is
            // null when the key is absent.
            spannableTitle = (SpannableString) getArguments().getCharSequence("spannable_title", null);
            description = getArguments().getString("description", null);
            spannableDescription = (SpannableString) getArguments().getCharSequence("spannable_description", null);
            imageResId = getArguments().getInt("image_ref", -1);
            topButtonText = getArguments().getString("topButton", null);
            bottomButtonText = getArguments().getString("bottomButton", null);
            closeButtonEnabled = getArguments().getBoolean("close_button_enabled");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // If the dialog has no window, it is returned with none of the styling below.
        if (dialog.getWindow() != null) {
            // Android requires requestFeature before content is set, and the fragment's view is
            // attached only after this method returns.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            Rect displayRectangle = new Rect();
            Window window = dialog.getWindow();
            // The visible frame leaves out system decorations; for example, a 1080 px wide frame
            // gives a window width of (int) (1080 * 0.9) = 972 px, with the height wrapping the
            // content.
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.nd_two_buttons_dialog, container, false);

        titleView = rootView.findViewById(R.id.title);
        descriptionView = rootView.findViewById(R.id.description);
        imageView = rootView.findViewById(R.id.image);
        topButton = rootView.findViewById(R.id.topButton);
        bottomButton = rootView.findViewById(R.id.bottomButton);

        // The plain title is checked first, so it takes precedence over spannableTitle; with
        // neither set, the title view is removed from layout.
        if (title != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else if (spannableTitle != null) {
            titleView.setText(spannableTitle);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (description != null) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        } else if (spannableDescription != null) {
            descriptionView.setText(spannableDescription);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // Only the -1 sentinel hides the image; any other value is loaded as a drawable resource.
        if (imageResId != -1) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(getResources().getDrawable(imageResId));
        } else {
            imageView.setVisibility(View.GONE);
        }

        // A button gets a click listener only when it has text, so hidden buttons never trigger
        // onClick.
        if (topButtonText != null) {
            topButton.setVisibility(View.VISIBLE);
            topButton.setText(topButtonText);
            topButton.setOnClickListener(this);
        } else {
            topButton.setVisibility(View.GONE);
        }

        if (bottomButtonText != null) {
            bottomButton.setVisibility(View.VISIBLE);
            bottomButton.setText(bottomButtonText);
            bottomButton.setOnClickListener(this);
        } else {
            bottomButton.setVisibility(View.GONE);
        }

        closeButton = rootView.findViewById(R.id.close);

        // When enabled, the close icon keeps the visibility from the layout and gets the click
        // listener.
        if (closeButtonEnabled) {
            closeButton.setOnClickListener(this);
        } else {
            closeButton.setVisibility(View.GONE);
        }

        // getDialog() is null when the fragment is shown as a plain fragment rather than as a
        // dialog, so the outside-touch setting is skipped in that case.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancelableOnTouchOutside);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The top button, bottom button and close icon all dismiss the dialog, and any other id
        // does nothing.
        switch (view.getId()) {
            case R.id.topButton:
                dismiss();
                break;
            case R.id.bottomButton:
                dismiss();
                break;
            case R.id.close:
                dismiss();
                break;
        }
    }
}
