/*
 * Callbacks for a live channel's messaging: joining or leaving, messages, gifts, stats, mute,
 * kick, stream end and screen capture.
 */
package tr.com.pelmelin.videochat.livestream.messaging

import tr.com.pelmelin.videochat.livestream.pojos.LiveStreamStats

interface ChannelMessagingListener {

    fun onJoinedChannel()

    fun onJoinedMessage(message: LiveStreamChannelMessageItem)

    fun onJoinChannelFailed()

    fun onLeftChannel()

    fun onLeaveChannelFailed()

    fun onIncomingPrivateCall()

    fun onKick()

    fun onNewMessage(message: LiveStreamChannelMessageItem)

    fun onStreamEnd(endedByCurrentHost: Boolean)

    fun onMute()

    fun onUnmute()

    fun onUpdateStats(stats: LiveStreamStats)

    /**
     * Tags arrive as a two-level map, from each outer string key to its own string-to-string map.
     */
    fun onTagsChanged(tags: Map<String, Map<String, String>>)

    fun onGift(gift: LiveStreamActionGift)

    fun onScreenCaptureStarted()
}
