/*
 * Delivers a loaded live-stream profile model on top of the base response callbacks.
 */
package tr.com.pelmelin.videochat.networklisteners

import tr.com.pelmelin.videochat.livestream.pojos.VideoChatProfileModel

interface LiveStreamProfileListener : ResponseListener {
    fun onProfileReady(profile: VideoChatProfileModel)
}
