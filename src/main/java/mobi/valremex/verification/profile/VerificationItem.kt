/*
 * Serializable verification entry whose two image key and URL pairs may be absent and then default
 * to null.
 */
package mobi.valremex.verification.profile

import kotlinx.serialization.Serializable

@Serializable
data class VerificationItem(
    val type: String,
    val status: String,
    val statusDescription: String,
    val firstImageKey: Int? = null,
    val firstImageUrl: String? = null,
    val secondImageKey: Int? = null,
    val secondImageUrl: String? = null,
) {

    /**
     * True only when all four image fields are non-null, so a missing secondImageKey alone makes
     * it false.
     */
    fun isValid() = firstImageUrl != null
            && firstImageKey != null
            && secondImageUrl != null
            && secondImageKey != null

    companion object
}
