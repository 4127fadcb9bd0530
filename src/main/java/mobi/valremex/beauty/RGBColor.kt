/*
 * Holds a color as red, green, blue and alpha Doubles plus optional extras, serializable through
 * both kotlinx.serialization and Java serialization.
 */
package mobi.valremex.beauty

import android.annotation.SuppressLint
import kotlinx.serialization.Serializable

@Serializable
@SuppressLint("UnsafeOptInUsageError")
data class RGBColor(
    val red: Double,

    val green: Double,

    val blue: Double,

    val alpha: Double,

    val extras: List<Double> = emptyList()
) : java.io.Serializable
