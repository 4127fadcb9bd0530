/*
 * Shows a countdown dialog that the back key and outside taps cannot close, and that dismisses
 * itself when its timer reaches zero. newInstance stores a duration in seconds. onCreateView reads
 * it, runs a TimerView from duration × 1000 down to 0, and makes btn_yes report to the
 * FinishListener. The listener is cleared on detach.
 */
package mobi.valremex.videochat.dialogs.nd;

import mobi.valremex.R;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import mobi.valremex.app.CoreDialogFragment;

import tr.com.pelmelin.views.countdownview.TimerView;

public class NdForceRateHardDialog extends CoreDialogFragment {

    /**
     * Seconds, copied from the arguments in onCreateView; it is multiplied by 1000 for the timer,
     * so 30 counts down from 30000 to 0.
     */
    public long duration;
    public FinishListener listener;

    /**
     * Only notifies the listener; the dialog stays open unless the listener closes it.
     */
    private void onCloseClicked(View view) {
        if (this.listener != null) {
            this.listener.onFinished();
        }
    }

    public NdForceRateHardDialog() {
    }

    public static NdForceRateHardDialog newInstance(long duration) {
        NdForceRateHardDialog regopDialog = new NdForceRateHardDialog();
        Bundle args = new Bundle();
        args.putLong("duration", duration);
        regopDialog.setArguments(args);
        return regopDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Together with the back-key listener below, this leaves the timer or the listener as the
        // only ways to close the dialog.
        dialog.setCanceledOnTouchOutside(false);

        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            Rect displayRectangle = new Rect();
            dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            // Width is 90% of the visible display frame, truncated to an int: for a frame 1080 px
            // wide, the window becomes 972 px wide.
            dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // Returning true consumes the key, so back presses never reach the dialog's default
        // handling; other keys return false and pass through.
        dialog.setOnKeyListener(NdForceRateHardDialog::isBackKey);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.force_rate_hard_nd, container, false);

        // Without arguments, no timer starts and btn_yes has no click listener.
        if (getArguments() != null) {
            this.duration = getArguments().getLong("duration");
            TimerView timerView = view.findViewById(R.id.timerView);
            timerView.setFrom(this.duration * 1000);
            timerView.setTo(0L);
            // When the countdown reaches zero, the timer dismisses the dialog without calling the
            // listener.
            timerView.setFinishListener(this::dismiss);
            timerView.start();

            view.findViewById(R.id.btn_yes).setOnClickListener(this::onCloseClicked);
        }

        return view;
    }

    public static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so a later button click cannot call back into the detached host.
        this.listener = null;
    }

    public void setListener(FinishListener listener) {
        this.listener = listener;
    }

    public interface FinishListener {
        void onFinished();
    }
}
