/*
 * Holds one user record that kotlinx.serialization can encode and Android can carry as a
 * Parcelable.
 */
package mobi.valremex.nd.message.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * isRemoved defaults to false, whether it is left out of a constructor call or missing from
 * decoded input.
 */
@Serializable
@Parcelize
data class User(var userId : Int,
                var displayName : String,
                var profileImage : String,
                var isRemoved : Boolean = false
) : Parcelable
