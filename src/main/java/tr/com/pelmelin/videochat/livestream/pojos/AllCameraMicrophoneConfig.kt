/*
 * Holds two camera and microphone configs, one for public and one for premium, so both can travel
 * as JSON through kotlinx.serialization or between Android components as a Parcelable. Parceling
 * hands off to each nested config in turn, and the creator rebuilds them in that same sequence.
 */
package tr.com.pelmelin.videochat.livestream.pojos

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class AllCameraMicrophoneConfig(

    val `public`: CameraMicrophoneConfig,

    val premium: CameraMicrophoneConfig

) : Parcelable {

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Public is written before premium. The creator's two identical reads rely on this order,
        // so changing either side would swap the configs.
        `public`.writeToParcel(out, flags);
        premium.writeToParcel(out, flags);
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AllCameraMicrophoneConfig> =
            object : Parcelable.Creator<AllCameraMicrophoneConfig> {
                override fun createFromParcel(parcel: Parcel): AllCameraMicrophoneConfig {
                    return AllCameraMicrophoneConfig(
                        CameraMicrophoneConfig.CREATOR.createFromParcel(parcel),
                        CameraMicrophoneConfig.CREATOR.createFromParcel(parcel)
                    );
                }

                override fun newArray(size: Int): Array<AllCameraMicrophoneConfig?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
