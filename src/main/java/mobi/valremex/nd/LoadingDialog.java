/*
 * Shows a loading layout in a title-less dialog fragment with a transparent window and dismisses
 * it after duration milliseconds. The Builder puts duration and description into the fragment
 * arguments, which onCreate reads back, and sets the dismiss listener directly on the instance.
 * onStart posts one delayed dismissAllowingStateLoss on a main-thread handler. onDismiss clears
 * that handler and calls the listener.
 */
package mobi.valremex.nd;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import mobi.valremex.R;
import mobi.valremex.app.CoreDialogFragment;

/**
 * Progress dialog with a description that closes itself after a set time and then tells its
 * dismiss listener. It can't be cancelled by the user.
 */
public class LoadingDialog extends CoreDialogFragment {

    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Delay in milliseconds before the dismissal. 0, the default when the argument is absent,
     * posts with no delay, so the dialog closes on the next pass of the main loop.
     */
    public long duration;
    public String description;
    public DismissListener dismissListener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keeps onStart from posting again when the fragment is started again.
     */
    public boolean scheduled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            duration = getArguments().getLong("duration", 0L);
            description = getArguments().getString("description", null);
        }
        // Set in onCreate, so it also holds for a recreated fragment that has no builder.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // requestFeature has to run before the dialog's content is set, which happens later
            // for a dialog fragment.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nd_loading_dialog, container, false);
        TextView descriptionView = view.findViewById(R.id.description);
        // isEmpty treats both null and "" as no description.
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The countdown starts the first time the dialog shows and is not restarted later.
        if (!scheduled) {
            scheduled = true;
            // dismissAllowingStateLoss is used because the post may run after the host has saved
            // its state.
            handler.postDelayed(this::dismissAllowingStateLoss, duration);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancels the pending dismissal when the dialog closes earlier.
        handler.removeCallbacksAndMessages(null);
        // The listener isn't in the arguments, so a recreated dialog closes without calling it.
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    public static class Builder {
        public long duration;
        public String description;
        public DismissListener dismissListener;

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setDismissListener(DismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public LoadingDialog build() {
            LoadingDialog dialog = new LoadingDialog();
            Bundle args = new Bundle();
            args.putLong("duration", duration);
            // A null description is left out, and onCreate reads null back.
            if (description != null) args.putString("description", description);
            dialog.setArguments(args);
            dialog.dismissListener = dismissListener;
            return dialog;
        }
    }
}
