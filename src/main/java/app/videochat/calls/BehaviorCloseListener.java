/*
 * Adapter that turns the behavior warning dialog's confirm callback into onClose on the wrapped
 * DialogListener, and does nothing else.
 */
package app.videochat.calls;

import mobi.valremex.nd.BehaviorWarningDialog;

import tr.com.pelmelin.videochat.dialogs.listeners.DialogListener;

final class BehaviorCloseListener implements BehaviorWarningDialog.ConfirmListener {
	private final DialogListener listener;

	BehaviorCloseListener(DialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onConfirmed() {
		this.listener.onClose();
	}
}
