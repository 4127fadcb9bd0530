/*
 * Packs everything needed to open a direct call into a no-argument function object, so it can be
 * handed on as a callback and run later. Invoking it prints a line to standard output, then starts
 * DirectCallActivity from the stored activity with the captured call info, configuration, token,
 * coin and point values and channel settings.
 */
package tr.com.pelmelin.videochat.livestream.activities

import tr.com.pelmelin.videochat.activities.DirectCallActivity
import tr.com.pelmelin.videochat.pojos.VideoChatCallConfiguration
import tr.com.pelmelin.videochat.pojos.VideoChatCallInfo

internal class DirectCallStartAction(
    private val activity: BaseLiveStreamActivity,
    private val callInfo: VideoChatCallInfo,
    private val mVideoChatCallConfiguration: VideoChatCallConfiguration,
    private val signalingToken: String,
    private val userCoins: Int,
    private val showType: String,
    private val userPoints: String,
    private val mRtmChannelCode: String,
    private val mShouldUseRtmChannelCode: Boolean
) : () -> Unit {
    override fun invoke() {
        println("DebugDirect: finished stream, starting direct call")
        DirectCallActivity.startWithConfiguration(
            activity,
            callInfo,
            mVideoChatCallConfiguration,
            signalingToken,
            userCoins,
            showType,
            userPoints,
            mRtmChannelCode,
            mShouldUseRtmChannelCode
        )
    }
}
