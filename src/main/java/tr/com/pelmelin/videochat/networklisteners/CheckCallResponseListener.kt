/*
 * Adds one callback that hands callee info to the code that opens the callee activity.
 */
package tr.com.pelmelin.videochat.networklisteners

import tr.com.pelmelin.videochat.pojos.VideoChatDirectCalleeInfo

interface CheckCallResponseListener : ResponseListener {
    fun onStartCalleeActivity(calleeInfo: VideoChatDirectCalleeInfo)
}
