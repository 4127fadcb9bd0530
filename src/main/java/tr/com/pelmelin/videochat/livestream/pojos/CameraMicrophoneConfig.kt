/*
 * Carries the host's camera and microphone permissions between Android components as a Parcelable,
 * and from JSON through kotlinx.serialization, where a missing key takes the default true.
 */
package tr.com.pelmelin.videochat.livestream.pojos

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * Whether the host may turn the microphone and the camera off in one kind of stream.
 */
@Serializable
data class CameraMicrophoneConfig(
    val canTurnOffMicrophone: Boolean = true,
    val canTurnOffCamera: Boolean = true
) : Parcelable {

    /**
     * Each flag goes out as one byte, 1 for true and 0 for false, microphone first.
     * createFromParcel reads them back in that same order, so reordering either side would swap
     * the two flags.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte(if (canTurnOffMicrophone) 1 else 0)
        dest.writeByte(if (canTurnOffCamera) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CameraMicrophoneConfig> = object : Parcelable.Creator<CameraMicrophoneConfig> {
            override fun createFromParcel(parcel: Parcel): CameraMicrophoneConfig {
                return CameraMicrophoneConfig(parcel.readByte() != 0.toByte(), parcel.readByte() != 0.toByte())
            }

            override fun newArray(size: Int): Array<CameraMicrophoneConfig?> = arrayOfNulls(size)
        }
    }
}
