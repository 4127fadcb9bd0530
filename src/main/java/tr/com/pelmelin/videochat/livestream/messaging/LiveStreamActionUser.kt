/*
 * Serializable user record; userId and image default to null when absent.
 */
package tr.com.pelmelin.videochat.livestream.messaging

import kotlinx.serialization.Serializable

@Serializable
data class LiveStreamActionUser(val displayName: String, val userId: String? = null, val image: String? = null)
