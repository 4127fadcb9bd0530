/*
 * Holds onboarding entries for kotlinx and Java serialization; a missing list decodes as empty.
 */
package mobi.valremex.verification.onboarding

import kotlinx.serialization.Serializable

@Serializable
data class OnboardingListModel(
    val onboardingList: List<OnboardingModel> = emptyList()
) : java.io.Serializable
