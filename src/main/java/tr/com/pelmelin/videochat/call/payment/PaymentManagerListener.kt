/*
 * Callback contract through which a payment component reports purchase outcomes, network and
 * grace-timeout failures, server events with optional string data, and granted coins.
 */
package tr.com.pelmelin.videochat.call.payment

import java.util.HashMap

import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent

internal interface PaymentManagerListener {

    fun onPaymentSuccess(productId: String)

    fun onPaymentFailed()

    fun onPaymentNetworkError()

    fun onPaymentException()

    fun preparePurchaseDialogs(unitsLeftForPurchase: Int)

    fun onPaymentGraceTimeoutFailed()

    fun onEvent(event: VideoChatServerEvent, data: HashMap<String, String>?)

    fun onGotPayment(coins: Int, price: Int, isFree: Boolean)
}
