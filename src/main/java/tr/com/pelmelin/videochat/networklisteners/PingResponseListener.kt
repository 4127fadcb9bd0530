/*
 * Ping callbacks: either keep looking for a call, or a call is waiting.
 */
package tr.com.pelmelin.videochat.networklisteners

interface PingResponseListener : ResponseListener {
    fun onLookForACall()

    fun onHasWaitingCall()
}
