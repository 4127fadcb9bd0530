/*
 * Adapts one DialogListener to two dialog listener interfaces, so either dialog can report to the
 * same listener. Both onAction and onButtonClicked forward to the listener's onButtonClicked, so
 * the two clicks cannot be told apart.
 */
package callbacks;

import mobi.valremex.nd.CandidateVerificationDialog;
import mobi.valremex.nd.NdOneButtonDialog;

import tr.com.pelmelin.videochat.dialogs.listeners.DialogListener;

/**
 * Passes a dialog's button click on to the video-chat dialog listener.
 */
public class DialogListenerWrapper implements CandidateVerificationDialog.ActionListener, NdOneButtonDialog.ButtonListener {

    public final DialogListener listener;

    public DialogListenerWrapper(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAction() {
        listener.onButtonClicked();
    }

    @Override
    public void onButtonClicked() {
        listener.onButtonClicked();
    }
}
