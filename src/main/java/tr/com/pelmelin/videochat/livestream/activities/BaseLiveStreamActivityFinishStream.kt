/*
 * Exposes the internal finish-stream routine under another name, passing its flag, reason and
 * callback unchanged.
 */
package tr.com.pelmelin.videochat.livestream.activities

import tr.com.pelmelin.videochat.livestream.enumerations.LiveStreamChannelLeaveType

internal fun BaseLiveStreamActivity.finishStreamAfterLeave(
    leavingForDirectCall: Boolean,
    reason: LiveStreamChannelLeaveType,
    onFinish: () -> Unit
) = doInternalFinishStream(leavingForDirectCall, reason, onFinish)
