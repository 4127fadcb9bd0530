package tr.com.pelmelin.videochat.ws

/**
 * Receives the messages of one SocketMessage class (see SocketMessenger.observeMessageState).
 */
fun interface SocketMessageObserver {
    fun onSocketMessageObserved(message: SocketMessage)
}
