/*
 * Builds an AlertDialog from the values a Builder collects and shows it as a dialog fragment. The
 * Builder stores the title, message, view, the two buttons with their listeners and an ordered
 * list of actions. build attaches the builder itself to a new fragment and applies cancelable, and
 * onCreateDialog sets each part that is non-null. Button and action clicks go through notify,
 * which skips null listeners. The builder is a plain field, so a fragment recreated by the system
 * has none. onStart colours the positive button once the dialog exists.
 */
package mobi.valremex.nd;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import app.core2.AppUtils;
import mobi.valremex.app.CoreDialogFragment;

/**
 * Confirmation dialog with an optional title, message or custom view, a positive and a negative
 * button and a list of actions. Every choice closes it; the listeners live only on the instance.
 */
public class ConfirmDialog extends CoreDialogFragment {

    /**
     * Called when the user picks the button or action it is attached to.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * The same contract under a second name; it can be passed wherever a ConfirmListener is
     * expected.
     */
    public interface OnConfirmListener extends ConfirmListener {
    }

    /**
     * Set by Builder.build; it is not stored in the arguments, so it is null after the system
     * recreates the fragment.
     */
    public Builder builder;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (builder == null) {
            // Recreated by the system without its content; the base class dismisses it.
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());
        if (builder.title != null) alert.setTitle(builder.title);
        if (builder.message != null) alert.setMessage(builder.message);
        if (builder.view != null) {
            // A view inflated for an earlier showing is taken off its old parent first.
            if (builder.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.view.getParent()).removeView(builder.view);
            }
            alert.setView(builder.view);
        }
        if (builder.positiveText != null) {
            // The lambda reads builder.positiveListener at click time, not when the dialog is
            // created.
            alert.setPositiveButton(builder.positiveText, (dialog, which) -> notify(builder.positiveListener));
        }
        if (builder.negativeText != null) {
            alert.setNegativeButton(builder.negativeText, (dialog, which) -> notify(builder.negativeListener));
        }
        if (!builder.actionTexts.isEmpty()) {
            // which is the tapped item's position. actionListeners matches actionTexts by index
            // because addAction appends to both together.
            alert.setItems(builder.actionTexts.toArray(new CharSequence[0]),
                    (dialog, which) -> notify(builder.actionListeners.get(which)));
        }
        return alert.create();
    }

    /**
     * A null listener means the choice only closes the dialog.
     */
    private static void notify(ConfirmListener listener) {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because getButton returns the button only after the dialog has been
        // shown by super.onStart.
        if (builder != null && builder.positiveColor != null && getDialog() instanceof AlertDialog) {
            Button positive = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
            if (positive != null) {
                positive.setTextColor(builder.positiveColor);
            }
        }
    }

    public static class Builder {
        public String title;
        public String message;
        public View view;
        public String positiveText;
        public ConfirmListener positiveListener;
        /**
         * Integer, so null keeps the default button colour.
         */
        public Integer positiveColor;
        public String negativeText;
        public ConfirmListener negativeListener;
        /**
         * Applied to the fragment only in build.
         */
        public boolean cancelable = true;
        public final List<CharSequence> actionTexts = new ArrayList<>();
        public final List<ConfirmListener> actionListeners = new ArrayList<>();

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setContentView(View view) {
            return setView(view);
        }

        public Builder setCustomView(View view) {
            return setView(view);
        }

        public Builder setPositiveButton(String text, ConfirmListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * A positive button whose text has the given color value.
         */
        public Builder setColoredPositiveButton(String text, int color, ConfirmListener listener) {
            // The colour is kept on later setPositiveButton calls, which don't clear it.
            this.positiveColor = color;
            return setPositiveButton(text, listener);
        }

        public Builder setColoredButton(String text, int color, ConfirmListener listener) {
            return setColoredPositiveButton(text, color, listener);
        }

        public Builder setNegativeButton(String text, ConfirmListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Actions are listed in the order they are added.
         */
        public Builder addAction(String text, ConfirmListener listener) {
            // Text and listener are added together so their indices stay aligned; a null listener
            // makes the action only close the dialog.
            actionTexts.add(text);
            actionListeners.add(listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ConfirmDialog build() {
            ConfirmDialog dialog = new ConfirmDialog();
            // The fragment holds this builder by reference, so changes to it before the dialog is
            // created still take effect.
            dialog.builder = this;
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /**
         * Shows nothing when the context belongs to no fragment activity.
         */
        public ConfirmDialog show(Context context) {
            return show(AppUtils.getFragmentManager(context));
        }

        public ConfirmDialog show(FragmentManager fragmentManager) {
            ConfirmDialog dialog = build();
            // With a null manager the built dialog is still returned, unshown.
            if (fragmentManager != null) {
                // Every confirm dialog uses the same tag.
                dialog.show(fragmentManager, "ConfirmDialog");
            }
            return dialog;
        }
    }
}
