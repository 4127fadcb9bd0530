package tr.com.pelmelin.videochat.ws

import kotlin.reflect.KClass

/**
 * A message kept until the messenger of class [target] starts listening.
 */
data class SocketBufferedMessage(
    val target: KClass<out SocketMessenger>,
    val message: SocketMessage
)
