/*
 * Shows a modal with an optional title, image, description, positive and negative buttons and
 * footer, and each view appears only when its value was supplied. HorizontalTwoButtonsBuilder
 * stores the values in the arguments bundle, with the image as a drawable resource id, and sets
 * the single ButtonListener on the new instance. onCreate reads the values back, onCreateDialog
 * sizes the window, and onCreateView shows or hides each view. Either button dismisses the dialog
 * and then calls the matching listener method. show is overridden so the fragment transaction is
 * committed even after the host has saved its state.
 */
package mobi.valremex.nd;

import mobi.valremex.R;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import mobi.valremex.app.CoreDialogFragment;

public class NdHorizontalTwoButtonsDialog extends CoreDialogFragment implements View.OnClickListener {
    public String title;
    /**
     * Holds a drawable resource id, with -1 meaning no image; both the builder and onCreate use
     * that sentinel.
     */
    public int imageRes;
    public String description;
    public String posButton;
    public String negButton;
    public String footer;

    /**
     * Set only on this instance and not saved in the arguments, so a dialog the framework
     * recreates has no listener and its buttons only dismiss.
     */
    public ButtonListener listener;

    public interface ButtonListener {
        void onPositiveClicked();
        void onNegativeClicked();
    }

    @Override
    public void onClick(View v) {
        // Dismisses before calling out, so the listener runs while the dialog is already closing;
        // a null listener is skipped.
        switch (v.getId()) {
            case R.id.positiveButton:
                dismiss();
                if (listener != null)
                    listener.onPositiveClicked();
                break;
            case R.id.negativeButton:
                dismiss();
                if (listener != null)
                    listener.onNegativeClicked();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title", null);
            description = getArguments().getString("description", null);
            // A missing key yields -1, so the image view is hidden.
            imageRes = getArguments().getInt("image_ref", -1);
            posButton = getArguments().getString("posButton", null);
            negButton = getArguments().getString("negButton", null);
            footer = getArguments().getString("footer", null);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // The no-title feature has to be requested before content is set on the window, so it
            // belongs here rather than in onCreateView.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            Rect displayRectangle = new Rect();
            Window window = dialog.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            // 90% of the visible frame width, e.g. a 720-pixel frame gives 648 pixels; the height
            // wraps the content.
            window.setLayout((int) (displayRectangle.width() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_root_nd_horizontal_two_buttons,
                container, false);
        TextView title = (TextView) contentView.findViewById(R.id.title);
        TextView description = (TextView) contentView.findViewById(R.id.description);
        ImageView imageView = (ImageView) contentView.findViewById(R.id.image_button);
        TextView btnPositive = (TextView) contentView.findViewById(R.id.positiveButton);
        TextView btnNegative = (TextView) contentView.findViewById(R.id.negativeButton);
        TextView footer = (TextView) contentView.findViewById(R.id.footer);

        // Each optional view is checked against null only, so an empty string still shows the
        // view, with no text.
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

        if (this.imageRes != -1) {
            imageView.setVisibility(View.VISIBLE);
            // imageRes must name a drawable resource; any other id makes getDrawable throw
            // Resources.NotFoundException.
            imageView.setImageDrawable(getResources().getDrawable(this.imageRes));
        } else {
            imageView.setVisibility(View.GONE);
        }

        // A button gets a click listener only when it is shown, so a hidden button never reaches
        // onClick.
        if (this.posButton != null) {
            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setText(this.posButton);
            btnPositive.setOnClickListener(this);
        } else {
            btnPositive.setVisibility(View.GONE);
        }

        if (this.negButton != null) {
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setText(this.negButton);
            btnNegative.setOnClickListener(this);
        } else {
            btnNegative.setVisibility(View.GONE);
        }

        if (this.footer != null) {
            footer.setVisibility(View.VISIBLE);
            footer.setText(this.footer);
        } else {
            footer.setVisibility(View.GONE);
        }

        return contentView;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // commitAllowingStateLoss lets the dialog be added after the host has saved its state
        // without an IllegalStateException, but the addition is then not kept if that saved state
        // is later restored.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Public fields whose defaults match the values onCreate falls back to: null for the texts and
     * -1 for imageRes.
     */
    public static class HorizontalTwoButtonsBuilder {
        public String title = null;
        public int imageRes = -1;
        public String description = null;
        public String posButton = null;
        public String negButton = null;
        public String footer = null;

        public ButtonListener buttonListener = null;

        public HorizontalTwoButtonsBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public HorizontalTwoButtonsBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public HorizontalTwoButtonsBuilder setPosButton(String posButton) {
            this.posButton = posButton;
            return this;
        }

        public HorizontalTwoButtonsBuilder setNegButton(String negButton) {
            this.negButton = negButton;
            return this;
        }

        public HorizontalTwoButtonsBuilder setListener(ButtonListener buttonListener) {
            this.buttonListener = buttonListener;
            return this;
        }

        /**
         * Only set values go into the bundle, so unset ones read back as the same defaults; the
         * listener bypasses the bundle.
         */
        public NdHorizontalTwoButtonsDialog build() {
            NdHorizontalTwoButtonsDialog dialog = new NdHorizontalTwoButtonsDialog();
            Bundle args = new Bundle();

            if (title != null)
                args.putString("title", title);

            if (imageRes != -1)
                args.putInt("image_ref", imageRes);

            if (description != null)
                args.putString("description", description);

            if (posButton != null)
                args.putString("posButton", posButton);

            if (negButton != null)
                args.putString("negButton", negButton);

            if (footer != null)
                args.putString("footer", footer);

            if (buttonListener != null)
                dialog.setListener(buttonListener);

            dialog.setArguments(args);
            return dialog;
        }
    }
}
