/*
 * Holds three focus floats for a photo so they can travel through kotlinx serialization and
 * between Android components as a Parcelable. writeToParcel and the Creator must handle the floats
 * in the same order: fcx, fcy, fcw.
 */
package tr.com.pelmelin.videochat.livestream.pojos

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class VideoChatFocusInfo(
    val fcx: Float,
    val fcy: Float,
    val fcw: Float
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeFloat(fcx)
            writeFloat(fcy)
            writeFloat(fcw)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoChatFocusInfo> = Creator()
    }

    class Creator : Parcelable.Creator<VideoChatFocusInfo> {
        override fun createFromParcel(parcel: Parcel): VideoChatFocusInfo {
            // Kotlin evaluates arguments left to right, so these reads follow the write order in
            // writeToParcel.
            return VideoChatFocusInfo(parcel.readFloat(), parcel.readFloat(), parcel.readFloat())
        }

        override fun newArray(size: Int): Array<VideoChatFocusInfo?> = arrayOfNulls(size)
    }
}
