/*
 * Callbacks raised during a call: an RTM disconnect, chat, server and translated messages,
 * payments, screenshots, server events, friendship confirmation and gifts. Callers may leave out
 * the gift's free text, which then arrives as null.
 */
package tr.com.pelmelin.videochat.call.messaging

import tr.com.pelmelin.videochat.VideoChatMessage
import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent

interface MessagingManagerListener {
    fun onRtmDisconnected()
    fun onGotNewMessage(uuid: String?, message: VideoChatMessage)
    fun onGotNewTranslation(message: VideoChatMessage)
    fun onGotPayment(paymentType: Int, amount: Int, firstTime: Boolean)
    fun onOtherUserTookScreenshot()
    fun onGotNewServerMessage(uuid: String?, message: VideoChatMessage)
    fun onEvent(event: VideoChatServerEvent, params: HashMap<String, String>)
    fun onFriendshipConfirmed()
    fun onReceivedGift(tabId: Int, giftId: String, imageUrl: String, freeText: String? = null)
}
