package tr.com.pelmelin.videochat.ws

/**
 * A message a SocketMessenger hands to its observers; each kind of message is its own class.
 */
interface SocketMessage
