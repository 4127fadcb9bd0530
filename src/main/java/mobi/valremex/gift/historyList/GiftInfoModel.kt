/*
 * Holds one gift history entry's data. kotlinx.serialization can encode it, and
 * java.io.Serializable also lets it pass through Java serialization. Only senderProfileImageURL is
 * optional and defaults to null.
 */
package mobi.valremex.gift.historyList

import kotlinx.serialization.Serializable

@Serializable
data class GiftInfoModel(
    val uniqueId: Int,
    val message: String,
    val senderName: String,
    val senderProfileImageURL: String? = null,
    val giftImageURL: String,
    val isDeletedUser: Boolean,
    val date: String,
    val points: Int,
    val screenName: String,
    val screenNameText: String,
) : java.io.Serializable
