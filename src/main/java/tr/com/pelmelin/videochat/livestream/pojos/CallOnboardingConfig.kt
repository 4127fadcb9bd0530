/*
 * Holds onboarding timing and text for calls, with every field defaulting to zero or an empty
 * string. It serializes with kotlinx.serialization and parcels as two longs followed by two
 * strings, a layout the creator reads back in the same order.
 */
package tr.com.pelmelin.videochat.livestream.pojos

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class CallOnboardingConfig(
    val showDuration: Long = 0L,

    val showInterval: Long = 0L,

    val title: String = "",

    val description: String = ""

) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(showDuration)
        out.writeLong(showInterval)
        out.writeString(title)
        out.writeString(description)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CallOnboardingConfig> =
            object : Parcelable.Creator<CallOnboardingConfig> {
                override fun createFromParcel(parcel: Parcel): CallOnboardingConfig {
                    // The non-null assertions hold for parcels written by writeToParcel, because
                    // title and description are never null. A parcel holding a null string in
                    // either slot would throw NullPointerException here.
                    return CallOnboardingConfig(
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readString()!!,
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<CallOnboardingConfig?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
