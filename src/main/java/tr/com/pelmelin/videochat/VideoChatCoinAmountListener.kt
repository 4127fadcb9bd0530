/*
 * Callback that receives a new coin amount as a whole number.
 */
package tr.com.pelmelin.videochat

interface VideoChatCoinAmountListener {
    fun update(amount: Int)
}
