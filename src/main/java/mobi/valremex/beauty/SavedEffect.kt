/*
 * Stores one effect's id, category, intensity, and optional face id and RGBColor; both
 * serialization formats work because RGBColor supports both too.
 */
package mobi.valremex.beauty

import android.annotation.SuppressLint
import kotlinx.serialization.Serializable

@Serializable
@SuppressLint("UnsafeOptInUsageError")
data class SavedEffect(
    val effectId: String,

    val category: String,

    val faceId: String? = null,

    val color: RGBColor? = null,

    val intensity: Double
) : java.io.Serializable
