/*
 * Immutable gift description that can travel in Android Bundles through Parcelable and be encoded
 * or decoded with kotlinx.serialization.
 */
package tr.com.pelmelin.videochat.pojos

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class Gift(
    val title: String,
    val longTitle: String,
    val price: String,
    val image: String,
    val type: GiftType,
    val id: String,
    val valuation: GiftValuation,
    val soundUrl: String?
) : Parcelable
