/*
 * Kotlinx-serializable record pairing an integer id with a sample URL string.
 */
package mobi.valremex.verification.gesture

import kotlinx.serialization.Serializable

@Serializable
data class GestureSample(
    val id: Int,
    val sampleUrl: String
)
