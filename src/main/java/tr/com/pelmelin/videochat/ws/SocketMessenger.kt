/*
 * Base class for socket listeners that registers handlers with SocketManager for two lists of
 * event names, direct and buffered, and republishes messages through a shared flow. startListening
 * first drains messages SocketManager stored under this subclass's KClass, then registers both
 * callback sets, then replays the drained messages through handleBufferedEvent, which by default
 * emits them like live ones. checkConnection clears and re-registers, restarting the socket first
 * if it is down. Observers collect messageEvents in a lifecycle scope, with one callback or a map
 * keyed by message class.
 */
package tr.com.pelmelin.videochat.ws

import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import tr.com.pelmelin.videochat.logger.LogUtils
import tr.com.pelmelin.videochat.logger.activeLogger

abstract class SocketMessenger(
    private val acceptableMessageTypes: List<String> = emptyList(),
    private val acceptedBufferMessages: List<String> = emptyList()
) {
    /**
     * Emissions run on this instance's own scope, which nothing in this class cancels, so they do
     * not follow any observer's lifecycle.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default)

    /**
     * With no replay, a message emitted while no collector is active is dropped; the extra
     * capacity of 5 lets emit continue without waiting on slow collectors.
     */
    private val _messageEvents = MutableSharedFlow<SocketMessage>(
        extraBufferCapacity = 5
    )

    val messageEvents = _messageEvents.asSharedFlow()
    val bufferedEvents = ArrayDeque<SocketBufferedMessage>()

    internal fun addToBuffer(message: SocketBufferedMessage) {
        LogUtils.log(activeLogger, "Add to buffer $message ${this::class.java.name}")
        bufferedEvents.add(message)
        // The message is kept both locally and in SocketManager; startListening reads only the
        // SocketManager copy.
        SocketManager.addBufferMessage(message)
    }

    fun checkConnection() {
        if (!SocketManager.checkSocketConnection()) {
            LogUtils.log(activeLogger, "Socket status restarted")
            // Re-registration waits for the restart callback. In both branches, clearing comes
            // first so that handlers from an earlier call are removed before new ones are added.
            SocketManager.restartSocketConnection {
                clearSocket()
                startListening()
                clearNonRelatedEvents()
            }
        } else {
            LogUtils.log(activeLogger, "Socket status continues")
            clearSocket()
            startListening()
            clearNonRelatedEvents()
        }
    }

    fun clearAll() {
        LogUtils.log(activeLogger, "All Socket events cleared at ${this::class.java.name}")
        SocketManager.clearSocketEvents()
    }

    fun clearNonRelatedEvents() {
        LogUtils.log(activeLogger, "Clear other classes item ${this::class.java.name}")
        SocketManager.clearIgnoringCurrentEvents(
            acceptedBufferMessages.toMutableList().let {
                it.addAll(acceptableMessageTypes)
                it
            }
        )
    }

    fun clearSocket() {
        LogUtils.log(activeLogger, "Socket events cleared from ${this::class.java.name}")
        SocketManager.clearSocketEvents(acceptableMessageTypes)
        SocketManager.clearSocketEvents(acceptedBufferMessages)
    }

    open fun onMessageReceived(message: String, response: Array<Any?>?) {}

    open fun onBufferMessageReceived(message: String, response: Array<Any?>?) {}

    /**
     * Handle the actual buffered event.
     */
    open fun handleBufferedEvent(message: SocketMessage) {
        LogUtils.log(activeLogger, "Buffer Handled $message")
        transmitMessage(message)
    }

    fun messageIsAcceptable(message: String): Boolean {
        return acceptableMessageTypes.contains(message)
    }

    fun messageIsBuffered(message: String): Boolean {
        return acceptedBufferMessages.contains(message)
    }

    internal fun shouldClear(): Boolean {
        // True only when no buffered types were given, as with the default constructor.
        return acceptedBufferMessages.isEmpty()
    }

    fun startListening() {
        LogUtils.log(activeLogger, "Socket events start listening at ${this::class.java.name}")
        // Step 1: Check for buffered messages
        val bufMessages = SocketManager.checkAndRemoveBufferMessages(this::class)
        // Step 2: Register for new messages
        SocketManager.registerSocketEvents(acceptableMessageTypes, ::onMessageReceived)
        SocketManager.registerSocketEvents(acceptedBufferMessages, ::onBufferMessageReceived)
        // Step 3: If there were buffered messages, handle and send them
        for (buffMessage in bufMessages) {
            handleBufferedEvent(buffMessage.message)
        }
    }

    internal fun transmitMessage(message: SocketMessage) {
        LogUtils.log(activeLogger, "Transmit Socket Message ${message::class.java.name} ${this::class.java.name}}")
        // Each call launches its own coroutine on a multi-threaded dispatcher, so rapid calls may
        // emit out of order.
        coroutineScope.launch {
            _messageEvents.emit(message)
        }
    }

    fun observeMessageState(lifecycleScope: LifecycleCoroutineScope, callback: (SocketMessage) -> Unit) {
        lifecycleScope.launch {
            messageEvents.collect {
                callback.invoke(it)
            }
        }
    }

    fun observeMessageState(lifecycleScope: LifecycleCoroutineScope, callbacks: Map<Class<out SocketMessage>, SocketMessageObserver?>) {
        lifecycleScope.launch {
            messageEvents.collect {
                // The lookup matches the exact runtime class, so a subclass of a mapped type, or a
                // null entry, is skipped.
                val callback = callbacks[it::class.java]
                callback?.onSocketMessageObserved(it)
            }
        }
    }
}
