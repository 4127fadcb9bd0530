/*
 * Serializable result holding a success flag, true by default, and an optional flash string.
 */
package mobi.valremex.nd.message.model

import kotlinx.serialization.Serializable

@Serializable
class BaseResult {

    val success: Boolean = true

    var flash: String? = null
        private set

}
