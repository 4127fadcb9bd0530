/*
 * Dialog callbacks for claiming coins or navigating to the coins page.
 */
package tr.com.pelmelin.videochat.dialogs.listeners

internal interface CoinClaimDialogListener : DialogListener {

    fun onNavigateToCoinsPage()

    fun onCoinClaimed(coinAmount: Int)
}
