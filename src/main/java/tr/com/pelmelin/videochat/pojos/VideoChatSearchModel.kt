/*
 * Carries a match-search result: signaling credentials for both users, the matched user's id, coin
 * and point balances, and a show type.
 */
package tr.com.pelmelin.videochat.pojos

import org.json.JSONObject

/**
 * dialogData is a raw org.json object and may be null; no field has a default.
 */
data class VideoChatSearchModel(
    val signalingToken: String,
    val signalingUsername: String,
    val matchedUserId: Int,
    val dialogData: JSONObject?,
    val matchedSignalingUsername: String,
    val userCoins: Int,
    val userPoints: Int,
    val showType: String,
)
