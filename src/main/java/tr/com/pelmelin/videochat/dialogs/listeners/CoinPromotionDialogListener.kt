/*
 * Dialog callback reporting a coin purchase of a chosen number of product units.
 */
package tr.com.pelmelin.videochat.dialogs.listeners

internal interface CoinPromotionDialogListener : DialogListener {

    fun onCoinPurchase(productUnits: Int)
}
