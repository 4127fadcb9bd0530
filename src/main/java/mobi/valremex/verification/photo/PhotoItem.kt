/*
 * Holds one photo record decoded with kotlinx.serialization: its identifiers, file name, optional
 * metadata and file names for several size variants.
 */
package mobi.valremex.verification.photo

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding needs only id, objectId and fileName; every other field defaults to null, so an absent
 * key yields null. SerialName maps snake_case keys, so url50 reads file_name_50. Width and height
 * stay strings.
 */
@Serializable
data class PhotoItem(
    val id: String,
    @SerialName("object_id") val objectId: String,
    @SerialName("file_name") val fileName: String,
    val title: String? = null,
    val date: String? = null,
    @SerialName("from_id") val fromId: String? = null,
    val source: String? = null,
    val width: String? = null,
    val height: String? = null,
    @SerialName("file_name_50") val url50: String? = null,
    @SerialName("file_name_70") val url70: String? = null,
    @SerialName("file_name_185") val url185: String? = null,
    @SerialName("file_name_250") val url250: String? = null,
    @SerialName("file_name_350") val url350: String? = null,
    @SerialName("file_name_350_square") val url350Square: String? = null,
    @SerialName("is_owner_blocked") val isOwnerBlocked: Boolean? = null
)
