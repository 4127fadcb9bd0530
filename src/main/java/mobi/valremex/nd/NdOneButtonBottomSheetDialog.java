/*
 * Fills a bottom sheet's parent container with an inflated content layout, setting the
 * description, image and button only when each has a value. The builder stores these values in the
 * fragment arguments under fixed keys and sets the listener directly. onCreate reads the arguments
 * back, and onContentCreated then builds the content from them. The button reports onButtonClicked
 * and then dismisses, and onDismiss reports onDismissed, so a button press produces both callbacks
 * in that order.
 */
package mobi.valremex.nd;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import mobi.valremex.R;
import mobi.valremex.app.NdCoreBottomSheetDialogFragment;

/**
 * Bottom sheet with an optional image and description and one button. The button tells the
 * listener and closes the sheet; every way of closing it reports onDismissed.
 */
public class NdOneButtonBottomSheetDialog extends NdCoreBottomSheetDialogFragment implements View.OnClickListener {

    public interface BottomSheetListener {
        void onButtonClicked();

        void onDismissed();
    }

    public String description;
    /**
     * Drawable resource id; -1 means no image, both here and in the arguments.
     */
    public int imageRef;
    public String buttonText;

    /**
     * Kept on the instance only, so it is gone after the system recreates the sheet.
     */
    public BottomSheetListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            description = getArguments().getString("description", null);
            // The default of -1 matches the builder, which leaves the key out when no image is
            // set.
            imageRef = getArguments().getInt("image_ref", -1);
            buttonText = getArguments().getString("pos_button", null);
        }
    }

    @Override
    public void onContentCreated(View view) {
        ViewGroup parent = view.findViewById(R.id.nd_fragment_bottom_parent);
        // Cleared first so the content replaces whatever the parent held instead of being stacked
        // below it.
        parent.removeAllViews();

        @SuppressLint("InflateParams")
        View content = View.inflate(getContext(), R.layout.nd_dialog_dynamicdecoration_imageable, null);

        // A present value makes its view VISIBLE; otherwise the view keeps the visibility the
        // layout gives it.
        if (description != null) {
            content.findViewById(R.id.nd_dialog_dynamic_decoration_description).setVisibility(View.VISIBLE);
            ((TextView) content.findViewById(R.id.nd_dialog_dynamic_decoration_description)).setText(description);
        }

        if (imageRef != -1) {
            content.findViewById(R.id.nd_dialog_dynamic_decoration_image).setVisibility(View.VISIBLE);
            ((ImageView) content.findViewById(R.id.nd_dialog_dynamic_decoration_image)).setImageResource(imageRef);
        }

        if (buttonText != null) {
            // The single button uses this layout's positive-button id, which onClick checks.
            TextView button = content.findViewById(R.id.nd_dialog_two_buttons_bottom_positive);
            button.setVisibility(View.VISIBLE);
            button.setText(buttonText);
            button.setOnClickListener(this);
        }

        parent.addView(content);
    }

    @Override
    public void onClick(View v) {
        // Only this button gets the click listener, but the id check keeps any other view from
        // triggering the callbacks.
        if (v.getId() == R.id.nd_dialog_two_buttons_bottom_positive) {
            if (listener != null) {
                listener.onButtonClicked();
            }
            // Dismisses after notifying, so the listener runs while the sheet is still attached.
            dismiss();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Also runs after a button press, so a listener sees onButtonClicked, then onDismissed.
        if (listener != null) {
            listener.onDismissed();
        }
    }

    public void setListener(BottomSheetListener listener) {
        this.listener = listener;
    }

    public static class BottomSheetBuilder {
        public String description = null;
        /**
         * -1 keeps the image hidden.
         */
        public int imageRes = -1;
        public String buttonText = null;
        public BottomSheetListener listener = null;

        public BottomSheetBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public BottomSheetBuilder setImageRes(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        public BottomSheetBuilder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public BottomSheetBuilder setListener(BottomSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public NdOneButtonBottomSheetDialog build() {
            NdOneButtonBottomSheetDialog dialog = new NdOneButtonBottomSheetDialog();
            Bundle args = new Bundle();
            // Unset values are left out of the arguments, so the defaults in onCreate (null and
            // -1) apply.
            if (description != null)
                args.putString("description", description);
            if (imageRes != -1)
                args.putInt("image_ref", imageRes);
            if (buttonText != null)
                args.putString("pos_button", buttonText);
            dialog.setArguments(args);
            dialog.setListener(listener);
            return dialog;
        }
    }
}
