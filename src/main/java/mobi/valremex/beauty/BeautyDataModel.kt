/*
 * Describes serialized beauty settings: flat and nested lists of model names keyed by name, plus
 * menu texts, each defaulting to empty when its key is absent.
 */
package mobi.valremex.beauty

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * It also implements java.io.Serializable, so the nested BeautyMenuTextModel must stay
 * java.io.Serializable too.
 */
@Serializable
data class BeautyDataModel(

    @SerialName("simple_models")
    val simpleModels: Map<String, List<String>> = emptyMap(),

    @SerialName("advanced_models")
    val advancedModels: Map<String, Map<String, List<String>>> = emptyMap(),

    @SerialName("menu_texts")
    val menuTexts: BeautyMenuTextModel = BeautyMenuTextModel(),

): java.io.Serializable {
    companion object {
    }
}
