/*
 * Holds one gift's titles, price, points, image and sound URLs and ordering, serializable with
 * kotlinx.serialization and parcelable for passing between Android components.
 */
package tr.com.pelmelin.videochat.livestream.pojos

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding tolerates any missing field: absent strings become
 * null and order becomes 0.
 */
@Serializable
@Parcelize
data class Gift(
    val title: String? = null,
    val longTitle: String? = null,
    val price: String? = null,
    val points: String? = null,
    val image: String? = null,
    val fadedImage: String? = null,
    val jpgImage: String? = null,
    val newAcceptImage: String? = null,
    val tier: String? = null,
    val order: Int=0,
    val valuation: String? = null,
    val soundUrl: String? = null,
    val id: String? = null,
) : Parcelable
