/*
 * Holds an effect id, its category and an optional face id, serializable by both kotlinx and Java.
 */
package mobi.valremex.beauty

import android.annotation.SuppressLint
import kotlinx.serialization.Serializable

@Serializable
@SuppressLint("UnsafeOptInUsageError")
data class SavedEffectSummary(
    val effectId: String,
    val category: String,
    val faceId: String? = null
) : java.io.Serializable
