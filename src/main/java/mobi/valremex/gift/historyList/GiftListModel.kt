/*
 * Holds one decoded page of gift history: a success flag, the gifts, and an optional next page
 * number.
 */
package mobi.valremex.gift.historyList

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let the JSON omit giftList or next_page, and java.io.Serializable allows Java
 * serialization too.
 */
@Serializable
data class GiftListModel(
    val success: Boolean,
    val giftList: List<GiftInfoModel> = listOf(),
    @SerialName("next_page")
    val nextPage: Int? = null,
) : java.io.Serializable
