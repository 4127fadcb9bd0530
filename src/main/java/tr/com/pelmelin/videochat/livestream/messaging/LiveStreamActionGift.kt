/*
 * Serializable gift record holding a type string and a display name.
 */
package tr.com.pelmelin.videochat.livestream.messaging

import kotlinx.serialization.Serializable

@Serializable
data class LiveStreamActionGift(val type: String, val displayName: String)
