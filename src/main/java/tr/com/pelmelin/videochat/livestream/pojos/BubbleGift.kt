/*
 * Pairs a gift with a duration that defaults to 0, and can be serialized to JSON or passed as a
 * Parcelable. The gift writes itself into the parcel first and the duration follows as an int, so
 * reading must rebuild the gift before calling readInt.
 */
package tr.com.pelmelin.videochat.livestream.pojos

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.Serializable

@Serializable
data class BubbleGift(
    val gift: Gift,

    val duration: Int = 0
) : Parcelable {

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        gift.writeToParcel(out, flags);
        out.writeInt(duration);
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BubbleGift> =
            object : Parcelable.Creator<BubbleGift> {
                override fun createFromParcel(parcel: Parcel): BubbleGift {
                    // The Gift is rebuilt through the creator that kotlinx.parcelize supplies for
                    // it, which must consume exactly the bytes that gift.writeToParcel wrote.
                    return BubbleGift(
                        parcelableCreator<Gift>().createFromParcel(parcel),
                        parcel.readInt()
                    )
                }

                override fun newArray(size: Int): Array<BubbleGift?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
