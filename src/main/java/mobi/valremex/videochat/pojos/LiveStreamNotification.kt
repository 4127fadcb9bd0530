package mobi.valremex.videochat.pojos

import tr.com.pelmelin.videochat.livestream.pojos.VideoChatUserInfo
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCalleeInfo
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCallerInfo

/**
 * A notice shown over a live stream; timestamp is when it expires and is taken off the list.
 */
sealed class LiveStreamNotification(val timestamp: Long)

/**
 * A plain text notice, shown for five seconds.
 */
class LiveStreamTextNotification(val text: String) :
    LiveStreamNotification(System.currentTimeMillis() + 5000L)

/**
 * An incoming direct call, shown for as long as the caller waits.
 */
class LiveStreamCalleeNotification(val callInfo: VideoChatDirectCalleeInfo) :
    LiveStreamNotification(System.currentTimeMillis() + callInfo.wait * 1000L)

/**
 * The host's outgoing direct call to user, shown for as long as the call waits; userInfo is the
 * host's own info.
 */
class LiveStreamCallerNotification(val userInfo: VideoChatUserInfo, val user: VideoChatDirectCallerInfo) :
    LiveStreamNotification(System.currentTimeMillis() + user.wait * 1000L)
