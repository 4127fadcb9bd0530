/*
 * Holds a response with a success flag, optional flash text and an optional DataModel list,
 * serializable by kotlinx and Parcelable by hand. CREATOR must read exactly the sequence
 * writeToParcel writes: success as an int, flash, a presence int for data, then its size and the
 * elements. A change to one side needs the same change to the other.
 */
package mobi.valremex.nd.message.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class MessageBulkModel (
        var success: Boolean,
        var flash: String? = null,
        var data: List<DataModel>? = null
): Parcelable {

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<MessageBulkModel> = object : Parcelable.Creator<MessageBulkModel> {
                        override fun createFromParcel(parcel: Parcel): MessageBulkModel {
                                return MessageBulkModel(
                                        parcel.readInt() != 0,
                                        parcel.readString(),
                                        if (parcel.readInt() == 0) null else ArrayList<DataModel>().apply {
                                                // Reads the count, then DataModel's creator reads
                                                // each element in turn from the same parcel, so each
                                                // element read must consume what its write produced
                                                // or every later read shifts.
                                                repeat(parcel.readInt()) {
                                                        add(DataModel.CREATOR.createFromParcel(parcel))
                                                }
                                        }
                                )
                        }

                        override fun newArray(size: Int): Array<MessageBulkModel?> {
                                return arrayOfNulls(size)
                        }
                }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
                with (dest){
                        writeInt(if (success) 1 else 0)
                        writeString(flash)
                        // A null list writes only 0. For example, two items write 1, 2, then both
                        // elements, which the reader takes back as a present list of size two.
                        data?.also {
                                writeInt(1)
                                writeInt(it.size)
                                it.forEach { it.writeToParcel(dest, flags) }
                        } ?: dest.writeInt(0)
                }
        }

}
