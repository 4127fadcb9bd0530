/*
 * Holds live-stream tuning values and makes them both kotlinx-serializable and Parcelable by hand.
 * These values are ping and screenshot timing, screenshot size, quality and batch, optional
 * onboarding and gift settings, and one text. writeToParcel and Creator.createFromParcel must walk
 * the fields in the same order, so a field added to one needs the same slot in the other.
 */
package tr.com.pelmelin.videochat.livestream.pojos

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class LiveStreamConfig(
    val pingIntervalMs: Long = 0L,
    val screenshotIntervalMs: Long = 10000L,
    val screenshotBoxSize: Int = 600,
    val screenshotQuality: Int = 90,
    val screenshotBatchSize: Int = 0,
    val callOnboardingConfig: CallOnboardingConfig? = null,
    val bubbleGift: BubbleGift? = null,
    val screenCaptureStartedOtherSideText: String? = null
) : Parcelable {



    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(pingIntervalMs)
        parcel.writeLong(screenshotIntervalMs)
        parcel.writeInt(screenshotBoxSize)
        parcel.writeInt(screenshotQuality)
        parcel.writeInt(screenshotBatchSize)
        // Each nullable nested object is written as a flag int, 1 followed by that object's own
        // fields or a lone 0 when it is null.
        callOnboardingConfig?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel,flags)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        bubbleGift?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel,flags)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        // writeString accepts null, and readString hands the null back on the other side.
        parcel.writeString(screenCaptureStartedOtherSideText)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LiveStreamConfig> = Creator()
    }

    class Creator : Parcelable.Creator<LiveStreamConfig> {
        override fun createFromParcel(parcel: Parcel): LiveStreamConfig {

            // Reads in exactly the written order: two longs, three ints, a flag and object per
            // nested config, then the string.
            return LiveStreamConfig(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                if(parcel.readInt() == 0) null else CallOnboardingConfig.CREATOR.createFromParcel(parcel),
                if(parcel.readInt() == 0) null
                else BubbleGift.CREATOR.createFromParcel(parcel),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<LiveStreamConfig?> {
            return arrayOfNulls(size)
        }
    }
}
