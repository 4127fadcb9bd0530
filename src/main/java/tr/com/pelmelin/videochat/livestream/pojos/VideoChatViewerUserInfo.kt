/*
 * Holds one stream viewer's user info plus two coin totals, so it can pass between Android
 * components as a Parcelable and be read from JSON. writeToParcel writes the inherited user fields
 * first and then the two ints, and CREATOR reads them back in that same order, so any new field
 * has to go in the same position in both.
 */
package tr.com.pelmelin.videochat.livestream.pojos

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
class VideoChatViewerUserInfo: VideoChatUserInfo {
    var inStreamSpentCoins: Int = 0
    var totalSpentCoins: Int = 0

    /**
     * CREATOR builds an empty instance through this constructor, then fills its fields from the
     * parcel.
     */
    constructor()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The user fields go first, written by VideoChatUserInfo's Parceler, then both coin counts.
        with(VideoChatUserInfo) { this@VideoChatViewerUserInfo.write(parcel, flags) }
        parcel.writeInt(inStreamSpentCoins)
        parcel.writeInt(totalSpentCoins)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoChatViewerUserInfo> = object : Parcelable.Creator<VideoChatViewerUserInfo> {
            override fun createFromParcel(parcel: Parcel): VideoChatViewerUserInfo {
                // Reads back what writeToParcel writes, in the same order.
                return VideoChatViewerUserInfo().apply {
                    readUserFields(parcel)
                    inStreamSpentCoins = parcel.readInt()
                    totalSpentCoins = parcel.readInt()
                }
            }

            override fun newArray(size: Int): Array<VideoChatViewerUserInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
