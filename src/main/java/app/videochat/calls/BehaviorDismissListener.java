/*
 * Adapter that turns the behavior warning dialog's dismiss callback into onDismiss on the wrapped
 * DialogListener, and does nothing else.
 */
package app.videochat.calls;

import mobi.valremex.nd.BehaviorWarningDialog;

import tr.com.pelmelin.videochat.dialogs.listeners.DialogListener;

final class BehaviorDismissListener implements BehaviorWarningDialog.DismissListener {
	private final DialogListener listener;

	BehaviorDismissListener(DialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDismissed() {
		this.listener.onDismiss();
	}
}
