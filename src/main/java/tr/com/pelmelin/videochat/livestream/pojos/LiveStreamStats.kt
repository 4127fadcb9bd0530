/*
 * Holds live-stream counters and top gifters decoded with kotlinx.serialization. Several JSON keys
 * differ from the property names, and every field has a default, so absent keys decode as zero,
 * empty or null.
 */
package tr.com.pelmelin.videochat.livestream.pojos

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class LiveStreamStats {
    /**
     * The wire key viewerCount fills activeViewers, and totalViewerCount fills totalViewers.
     */
    @SerialName("viewerCount")
    var activeViewers: Int = 0
    @SerialName("totalViewerCount")
    var totalViewers: Int = 0
    @SerialName("inStreamDiamonds")
    var inStreamDiamonds: Int = 0
    @SerialName("totalDiamonds")
    var totalDiamonds: Int = 0
    @SerialName("inStreamFollowers")
    var inStreamFollowers: Int = 0
    @SerialName("totalFollowers")
    var totalFollowers: Int = 0
    @SerialName("topGiftersPhotos")
    var topGifters: List<VideoChatPhotoItem> = emptyList()
    /**
     * With no SerialName, its JSON key is streamTagList itself, and it stays null rather than
     * empty when absent.
     */
    var streamTagList: List<TagItem>? = null

    // streamTagList is left out of the text form
    override fun toString(): String {
        return "LiveStreamStats(activeViewers=$activeViewers, totalViewers=$totalViewers" +
            ", inStreamDiamonds=$inStreamDiamonds, totalDiamonds=$totalDiamonds, inStreamFollowers=" +
            "$inStreamFollowers, totalFollowers=$totalFollowers, topGifters=$topGifters)"
    }
}
