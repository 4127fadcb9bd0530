/*
 * Delivers the live-stream viewers model alongside the base response callbacks.
 */
package tr.com.pelmelin.videochat.networklisteners

import tr.com.pelmelin.videochat.livestream.pojos.ViewersModel

interface LiveStreamViewersListener : ResponseListener {
    fun onViewersReady(viewers: ViewersModel)
}
