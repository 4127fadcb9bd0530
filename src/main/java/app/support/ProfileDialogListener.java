package app.support;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import mobi.valremex.app.CoreApplication;

/**
 * Root of the app's bottom sheets. A sheet can be opened in place of another one, which it keeps
 * as its parent; it also offers show and dismiss listeners and a context that is never null.
 */
public abstract class ProfileDialogListener extends BottomSheetDialogFragment {

    public ProfileDialogListener parentDialog;

    /**
     * Each is told when the dialog shows; subclasses may add to it before the dialog is created.
     */
    public final List<DialogInterface.OnShowListener> showListeners = new ArrayList<>();

    public DialogInterface.OnDismissListener dismissListener;

    public void setParentDialog(ProfileDialogListener parentDialog) {
        this.parentDialog = parentDialog;
    }

    public void setProfileListener(ProfileDialogListener parentDialog) {
        setParentDialog(parentDialog);
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        showListeners.add(listener);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * The attached context, or the application while detached.
     */
    public Context getNonNullContext() {
        Context context = getContext();
        return context != null ? context : CoreApplication.getInstance();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(shown -> {
            for (DialogInterface.OnShowListener listener : new ArrayList<>(showListeners)) {
                listener.onShow(shown);
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
