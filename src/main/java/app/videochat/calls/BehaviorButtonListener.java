/*
 * Adapter that passes the behavior warning dialog's shown and button-click callbacks straight to
 * one DialogListener, which lets the manager's listener type receive that dialog's events.
 */
package app.videochat.calls;

import mobi.valremex.nd.BehaviorWarningDialog;

import tr.com.pelmelin.videochat.dialogs.listeners.DialogListener;

final class BehaviorButtonListener implements BehaviorWarningDialog.Listener {
	private final DialogListener listener;

	public BehaviorButtonListener(DialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onShown() {
		this.listener.onShown();
	}

	@Override
	public void onButtonClicked() {
		this.listener.onButtonClicked();
	}
}
