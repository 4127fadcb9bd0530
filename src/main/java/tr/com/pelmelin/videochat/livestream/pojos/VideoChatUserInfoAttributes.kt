/*
 * Holds per-user flags for video chat, serializable with kotlinx.serialization and parcelable for
 * Android.
 */
package tr.com.pelmelin.videochat.livestream.pojos

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * Every constructor parameter has a default, so callers can leave any of them out.
 */
@Serializable
@Parcelize
data class VideoChatUserInfoAttributes constructor(
        var isBlocked: Boolean = false,
        var isFollowing: Boolean = false,
        val isOnline: Boolean = false,
        val canBeCalled: Boolean = false,
        val isSystemUser: Boolean = false,
        var hasStory: Boolean = false,
        var liveStreamChannelName: String? = null,
        var hasUnwatchedStory: Boolean = false,
        var isMuted: Boolean = false
) : Parcelable {

    /**
     * Computed on each read, so it is true only while liveStreamChannelName is non-null and
     * non-empty.
     */
    val hasLiveStream: Boolean
        get() = !liveStreamChannelName.isNullOrEmpty()
}
