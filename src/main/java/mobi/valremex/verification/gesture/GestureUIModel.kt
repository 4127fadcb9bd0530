/*
 * Kotlinx-serializable state holding gesture samples, a step index, total steps and a tutorial
 * flag.
 */
package mobi.valremex.verification.gesture

import kotlinx.serialization.Serializable

@Serializable
data class GestureUIModel(
    val sample: List<GestureSample>,
    val stepIndex: Int,
    val totalSteps: Int,
    val showTutorial: Boolean
)
