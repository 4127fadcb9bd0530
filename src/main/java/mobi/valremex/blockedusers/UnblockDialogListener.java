/*
 * Listens to the unblock confirmation sheet and keeps a reference to the UnblockClickListener that
 * created it. Both callbacks are empty, so dismissing the sheet or pressing its button triggers no
 * further work here.
 */
package mobi.valremex.blockedusers;

import mobi.valremex.nd.NdOneButtonBottomSheetDialog;

public class UnblockDialogListener implements NdOneButtonBottomSheetDialog.BottomSheetListener {
	public final UnblockClickListener clickListener;

	public UnblockDialogListener(UnblockClickListener clcikListener) {
		this.clickListener = clcikListener;
	}

	@Override
	public void onDismissed() {

	}

	@Override
	public void onButtonClicked() {
	}
}
