package tr.com.pelmelin.videochat.dialogs.listeners

/**
 * Listener of the dialog shown when changing the searched gender needs coins.
 */
interface GenderChangeCoinDialogListener : DialogListener {

    fun onBuyCoinsButtonClicked()

    fun onContinueWithBothOptionClicked()
}
