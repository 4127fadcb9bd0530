/*
 * Shows a dialog with cancel and submit buttons that reports to a FeedbackListener: onShown when
 * the view is built, onCancel or onSubmit on button taps, and onDismissed when the dialog closes.
 * An outside tap closes it, and the window wraps its content.
 */
package mobi.valremex.videochat.dialogs.nd;

import mobi.valremex.R;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import mobi.valremex.app.CoreDialogFragment;

public class NdVideoChatCallFeedbackDialog extends CoreDialogFragment implements View.OnClickListener {

    /**
     * Set only by the one-argument constructor. A fragment rebuilt through the no-argument
     * constructor has no listener, so every callback is skipped.
     */
    public FeedbackListener listener;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Neither button dismisses the dialog itself; closing it is left to the listener.
        if (id == R.id.btn_cancel) {
            if (this.listener != null) {
                this.listener.onCancel();
            }

        } else if (id == R.id.btn_submit) {
            if (this.listener != null) {
                this.listener.onSubmit();
            }
        }
    }

    public NdVideoChatCallFeedbackDialog() {
    }

    @SuppressLint("ValidFragment")
    public NdVideoChatCallFeedbackDialog(FeedbackListener listener) {
        super();
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // An outside tap cancels the dialog, which then reaches onDismiss and reports onDismissed.
        dialog.setCanceledOnTouchOutside(true);

        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            Rect displayRectangle = new Rect();
            dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.connection_verification_nd, container, false);

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);

        if(this.listener!=null){
            // Fires each time the view is inflated, not once per dialog instance.
            this.listener.onShown();
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first, and the callback then fires for every kind of dismissal, including an
        // outside tap.
        super.onDismiss(dialog);
        if(this.listener!=null){
            this.listener.onDismissed();
        }
    }

    public interface FeedbackListener {
        void onCancel();

        void onSubmit();

        void onShown();

        void onDismissed();
    }

}
