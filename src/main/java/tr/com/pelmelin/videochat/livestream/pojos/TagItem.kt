/*
 * A key-value tag that can be both JSON-decoded and parcelled. writeToParcel and CREATOR must keep
 * the same field order.
 */
package tr.com.pelmelin.videochat.livestream.pojos

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class TagItem (
    val key: String,
    val value: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(value)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TagItem> = object : Parcelable.Creator<TagItem> {
            override fun createFromParcel(parcel: Parcel): TagItem {
                // Arguments are evaluated left to right, so the first string read becomes key,
                // matching the write order, and !! throws on a null string.
                return TagItem(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<TagItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
