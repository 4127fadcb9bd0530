/*
 * Sink for caught exceptions and free-form diagnostic messages.
 */
package tr.com.pelmelin.videochat

interface VideoChatExceptionLogger {
    fun recordException(e: Throwable)
    fun log(message: String)
}
