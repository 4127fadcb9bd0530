package tr.com.pelmelin.videochat.ws

import kotlin.reflect.KClass

/**
 * In-process event registry behind SocketMessenger: the event handlers registered by name and the
 * messages buffered for messengers that are not listening yet. There is no outside socket, so the
 * connection is always up.
 */
object SocketManager {

    private val handlers = HashMap<String, (String, Array<Any?>?) -> Unit>()
    private val bufferMessages = ArrayList<SocketBufferedMessage>()

    @Synchronized
    fun checkSocketConnection(): Boolean = true

    fun restartSocketConnection(onRestarted: () -> Unit) {
        onRestarted()
    }

    @Synchronized
    fun registerSocketEvents(events: List<String>, handler: (String, Array<Any?>?) -> Unit) {
        for (event in events) {
            handlers[event] = handler
        }
    }

    @Synchronized
    fun clearSocketEvents() {
        handlers.clear()
    }

    @Synchronized
    fun clearSocketEvents(events: List<String>) {
        for (event in events) {
            handlers.remove(event)
        }
    }

    /**
     * Removes every registered event whose name is not in [events].
     */
    @Synchronized
    fun clearIgnoringCurrentEvents(events: List<String>) {
        handlers.keys.retainAll(events.toSet())
    }

    @Synchronized
    fun addBufferMessage(message: SocketBufferedMessage) {
        bufferMessages.add(message)
    }

    /**
     * Hands back and forgets the messages buffered for [target].
     */
    @Synchronized
    fun checkAndRemoveBufferMessages(target: KClass<out SocketMessenger>): List<SocketBufferedMessage> {
        val found = bufferMessages.filter { it.target == target }
        bufferMessages.removeAll(found)
        return found
    }
}
