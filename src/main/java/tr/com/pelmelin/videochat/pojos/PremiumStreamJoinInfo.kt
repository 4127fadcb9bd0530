/*
 * Holds what a client needs to join a premium stream (the streamer, their microphone and camera
 * state, the viewers and an optional gift) and can be decoded with kotlinx.serialization or passed
 * between Android components as a Parcelable.
 */
package tr.com.pelmelin.videochat.pojos

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatUserInfo
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatViewerUserInfo

/**
 * Only streamerUserInfo lacks a default, so decoding fails without it, while other missing keys
 * become false, 0, an empty list or null; gift is read from the key "premiumStreamGift".
 */
@Serializable
@Parcelize
data class PremiumStreamJoinInfo(
    val canJoinPremiumStreamForFree: Boolean = false,
    val streamerUserInfo: VideoChatUserInfo,
    val isMicrophoneEnabled: Boolean = false,
    val isCameraEnabled: Boolean = false,
    val viewerCount: Int = 0,
    val viewers: List<VideoChatViewerUserInfo> = emptyList(),
    @SerialName("premiumStreamGift") val gift: Gift? = null,
) : Parcelable
