package tr.com.pelmelin.videochat.networklisteners

/**
 * Result of sending a gift to a live stream (stream/gift).
 */
interface GiftResponseListener {

    fun onSuccess()

    fun onFailed()

    fun onGiftSendFailedNotEnoughCoins()
}
