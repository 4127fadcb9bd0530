/*
 * Decodes the photo_array JSON field into a photo list, empty when the field is missing.
 */
package mobi.valremex.verification.photo

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProfilePhotosResponse(
    @SerialName("photo_array")
    val photoArray: List<PhotoItem> = emptyList()
) {
    companion object
}
