/*
 * Describes a served photo and builds sized, optionally blurred image URLs from it, with
 * Parcelable support. Every public url method calls prepareUrl with a fixed
 * VideoChatPhotoResolution. The Blurred variants also pass a blur level that defaults to LOW.
 * prepareUrl turns these and the item's fields into query parameters. Placeholder items give null
 * from every url method. Serialized names b, q and p stand for blur, quality and isPlaceholder.
 */
package tr.com.pelmelin.videochat.livestream.pojos

import android.os.Parcel
import android.os.Parcelable
import kotlin.math.max
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VideoChatPhotoItem(
    val url: String,
    @SerialName("b")
    val blur: Int,
    @SerialName("q")
    val quality: Int,
    @SerialName("p")
    val isPlaceholder: Boolean = false,
    val focusInfo: VideoChatFocusInfo?
) : Parcelable {
    /**
     * Parameters come from an insertion-ordered map, so they appear as w, h, q, b, c and then the
     * focus keys. The map always holds w, so reduce never sees an empty list.
     */
    private fun prepareUrl(
        photoResolution: VideoChatPhotoResolution = VideoChatPhotoResolution.R720x0,
        blurLevel: VideoChatPhotoBlurLevel = VideoChatPhotoBlurLevel.NONE
    ): String? {
        if (isPlaceholder) {
            return null
        }

        val queryString = mutableMapOf(
            "w" to "${photoResolution.width}"
        ).apply {
            photoResolution.height?.let {
                put("h", "$it")
            }
            put("q", "$quality")
            // A caller can only raise blur above the item's own value, never lower it; for
            // example, blur 2 with NONE still gives b=2.
            put("b", "${max(
                blurLevel.value,
                blur
            )}")
            // A resolution whose height is null never counts as square here, so c=1 comes only
            // from a matching width and height or from focus info.
            if (photoResolution.width == photoResolution.height || focusInfo != null) {
                put("c", "1")
            }
            if (focusInfo != null) {
                val photoResolutionViewWidth = photoResolution.width
                if (photoResolution.height == null) {
                    // No height given: the width is sent as height too.
                    put("h", "${photoResolutionViewWidth}")
                }
                // Floats are written with Kotlin's toString, so very small values may appear in
                // exponent form such as 1.0E-4.
                put("fcx", "${focusInfo.fcx}")
                put("fcy", "${focusInfo.fcy}")
                put("fcw", "${focusInfo.fcw}")
            }
        }.entries
            .map { "${it.key}=${it.value}" }
            .reduce { acc, entry -> "$acc&$entry" }

        // For example, width 350, null height, quality 80, item blur 0, LOW level and no focus
        // give url?w=350&q=80&b=1.
        return "$url?$queryString"
    }

    /**
     * Blurred variants default to LOW, so b is at least 1 unless the caller passes NONE.
     */
    fun urlBigBlurred(blurLevel: VideoChatPhotoBlurLevel = VideoChatPhotoBlurLevel.LOW): String? {
        return prepareUrl(
            VideoChatPhotoResolution.R720x0,
            blurLevel
        )
    }

    fun urlBigSquareBlurred(blurLevel: VideoChatPhotoBlurLevel = VideoChatPhotoBlurLevel.LOW): String? {
        return prepareUrl(
            VideoChatPhotoResolution.R720x720,
            blurLevel
        )
    }

    fun urlMediumBlurred(blurLevel: VideoChatPhotoBlurLevel = VideoChatPhotoBlurLevel.LOW): String? {
        return prepareUrl(
            VideoChatPhotoResolution.R350x0,
            blurLevel
        )
    }

    fun urlMediumSquareBlurred(blurLevel: VideoChatPhotoBlurLevel = VideoChatPhotoBlurLevel.LOW): String? {
        return prepareUrl(
            VideoChatPhotoResolution.R350x350,
            blurLevel
        )
    }

    fun urlSmallSquareBlurred(blurLevel: VideoChatPhotoBlurLevel = VideoChatPhotoBlurLevel.LOW): String? {
        return prepareUrl(
            VideoChatPhotoResolution.R185x185,
            blurLevel
        )
    }

    fun urlTinySquareBlurred(blurLevel: VideoChatPhotoBlurLevel = VideoChatPhotoBlurLevel.LOW): String? {
        return prepareUrl(
            VideoChatPhotoResolution.R95x95,
            blurLevel
        )
    }

    /**
     * Unblurred variants use NONE, so b is exactly the item's own blur.
     */
    fun urlBig(): String? {
        return prepareUrl(
            VideoChatPhotoResolution.R720x0
        )
    }

    fun urlBigSquare(): String? {
        return prepareUrl(
            VideoChatPhotoResolution.R720x720
        )
    }

    fun urlMedium(): String? {
        return prepareUrl(
            VideoChatPhotoResolution.R350x0
        )
    }

    fun urlMediumSquare(): String? {
        return prepareUrl(
            VideoChatPhotoResolution.R350x350
        )
    }

    fun urlSmallSquare(): String? {
        return prepareUrl(
            VideoChatPhotoResolution.R185x185
        )
    }

    fun urlTinySquare(): String? {
        return prepareUrl(
            VideoChatPhotoResolution.R95x95
        )
    }

    /**
     * The order is url, blur, quality, placeholder as 0 or 1, then a presence flag ahead of the
     * nested focus floats; createFromParcel must read in exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(url)
            writeInt(blur)
            writeInt(quality)
            writeInt(if (isPlaceholder) 1 else 0)
            if (focusInfo == null) {
                writeInt(0)
            } else {
                writeInt(1)
                focusInfo.writeToParcel(this, flags)
            }
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoChatPhotoItem> = Creator()
    }

    class Creator : Parcelable.Creator<VideoChatPhotoItem> {
        override fun createFromParcel(parcel: Parcel): VideoChatPhotoItem {
            // The !! relies on writeToParcel having written the non-null url. The focus floats are
            // read only when the presence flag is non-zero.
            return VideoChatPhotoItem(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else VideoChatFocusInfo.CREATOR.createFromParcel(
                    parcel
                )
            )
        }

        /**
         * Android uses this to size arrays of parcelled items; each slot starts null.
         */
        override fun newArray(size: Int): Array<VideoChatPhotoItem?> = arrayOfNulls(size)
    }
}
