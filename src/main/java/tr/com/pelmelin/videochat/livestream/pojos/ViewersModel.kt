/*
 * Holds a viewer list with its count, built from a JSON string.
 */
package tr.com.pelmelin.videochat.livestream.pojos

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class ViewersModel (
    val viewers: List<VideoChatViewerUserInfo> = listOf(),
    val viewerCount: Int = 0
){
    companion object{
        fun decodeFromString(string:String):ViewersModel{
            // The default Json throws on unknown keys; missing keys take the defaults.
            return Json.decodeFromString<ViewersModel>(string)
        }
    }
}
