/*
 * Serializable model of a verification page: success flag, tutorial link, phone number, title and
 * list of items.
 */
package mobi.valremex.verification.profile

import kotlinx.serialization.Serializable

@Serializable
data class VerificationResponse(
	val success: Boolean,
	val watchTutorialUrl: String,
	val phoneNumber: String,
	val items: List<VerificationItem>,
	val pageTitle: String,
)
