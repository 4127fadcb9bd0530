/*
 * One onboarding entry of nullable strings; only defaultImage is mutable and defaults to null.
 */
package mobi.valremex.verification.onboarding

import kotlinx.serialization.Serializable

@Serializable
data class OnboardingModel(
    val step: String?,
    val text: String?,
    val buttonText: String?,
    val action: String?,
    val key: String?,
    var defaultImage: String? = null,
) : java.io.Serializable
